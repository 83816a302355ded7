package app.ui.callbacks;

import android.view.View;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final BackupRestoreFragment fragment;

    @Override
    public final void onClick(View it) {
        // Resets to an empty search: the search box shows, and the results and no-results text
        // hide.
        fragment.searchLayout.setVisibility(View.VISIBLE);
        fragment.searchField.setText("");
        fragment.resultsList.setVisibility(View.GONE);
        fragment.noResultsText.setVisibility(View.GONE);
    }

    public ClearSearchClickListener(BackupRestoreFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
