/*
 * Resets the treks screen on click: it clears the explorer adapter's selection, refreshes the
 * folder view and calls hideIgnRandoSyncViews, in that order, so refreshFolderView runs after the
 * selection is cleared.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.TreksActivity;

/**
 * Click callback for the treks activity
 */
public final class TreksClickListener implements View.OnClickListener {
    public final TreksActivity activity;

    public TreksClickListener(TreksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.explorerAdapter.clearSelection();
        activity.refreshFolderView();
        activity.hideIgnRandoSyncViews();
    }
}
