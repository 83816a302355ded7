/*
 * Handles a tap on the clear-history control by asking for confirmation in a Material alert dialog
 * built on the owning search delegate's activity. Only the positive button hands off to
 * ClearSearchHistoryListener, which receives the same delegate.
 */
package app.map.ui;

import android.view.View;

import com.at.prironor.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ClearHistoryClickListener implements View.OnClickListener {
    public final SearchDelegate owner;

    public ClearHistoryClickListener(SearchDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        SearchDelegate owner = this.owner;
        MaterialAlertDialogBuilder thisBuilder = new MaterialAlertDialogBuilder(owner.activity, 0);
        thisBuilder.setTitle(R.string.main_activity_search_results_clear_history_alertdialog_title);
        thisBuilder.setMessage(R.string.main_activity_search_results_clear_history_alertdialog_message);
        thisBuilder.setIcon(R.drawable.ic_action_warning_dark);
        // A null listener means Cancel just dismisses the dialog and leaves the history as it was.
        thisBuilder.setNegativeButton(R.string.common_cancel, null);
        thisBuilder.setPositiveButton(R.string.main_activity_search_results_clear_history_alertdialog_positive_button_title,
                new ClearSearchHistoryListener(owner));
        thisBuilder.show();
    }
}
