/*
 * Shows the loaded map sources: it reveals the list, hides the progress bar and replaces the
 * adapter's items with the given list.
 */
package app.ui.dialog;

import android.view.View;

import java.util.ArrayList;

public final class UpdateListRunnable
        implements
        Runnable
{
    private final MapSourcePickerDialog fragment;
    private final ArrayList             items;

    public UpdateListRunnable(MapSourcePickerDialog argFragment,
                              ArrayList             argItems)
    {
        this.fragment = argFragment;
        this.items    = argItems;
    }

    @Override
    public final void run()
    {
        fragment.sourcesRecyclerView.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);

        // These calls touch views, so this must run on the UI thread; notifyDataSetChanged redraws
        // all rows after the swap.
        fragment.sourceAdapter.items.clear();
        fragment.sourceAdapter.items.addAll(items);
        fragment.sourceAdapter.notifyDataSetChanged();
    }
}
