/*
 * On the UI thread, fills ShareTrekDialog's adapter with GPX share intents when convertCheckbox is
 * checked, or with trek share intents otherwise. It then shows the list and hides the progress
 * bar.
 */
package app.trek.dialog;

import android.view.View;

public final class TrekListRefresher implements Runnable
{
    public final ShareTrekDialog owner;

    public TrekListRefresher(final ShareTrekDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final ShareTrekDialog owner = this.owner;
        if (owner.convertCheckbox.isChecked()) {
            owner.adapter.intents.clear();
            owner.adapter.intents.addAll(owner.gpxShareIntents());
            owner.adapter.notifyDataSetChanged();
        }
        else {
            owner.adapter.intents.clear();
            owner.adapter.intents.addAll(owner.trekShareIntents());
            owner.adapter.notifyDataSetChanged();
        }
        // Both branches end here, so the spinner is hidden whichever list was loaded.
        owner.recyclerView.setVisibility(View.VISIBLE);
        owner.progressBar.setVisibility(View.GONE);
    }
}
