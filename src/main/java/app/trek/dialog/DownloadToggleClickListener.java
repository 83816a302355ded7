/*
 * Switches the share dialog's app list between two background loaders when the convert checkbox is
 * clicked.
 */
package app.trek.dialog;

import android.view.View;

public final class DownloadToggleClickListener implements View.OnClickListener {

    public final ShareTrekDialog fragment;

    public DownloadToggleClickListener(ShareTrekDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // Both branches empty the adapter's intents, notify it, hide the list and show the
        // progress bar on the click thread first; only the started runnable differs:
        // DelayedListLoader when checked, LoadAppsRunnable otherwise.
        if (fragment.convertCheckbox.isChecked()) {
            // converter is on
            fragment.adapter.intents.clear();
            fragment.adapter.notifyDataSetChanged();
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.VISIBLE);
            new Thread(new DelayedListLoader(fragment)).start();

        } else {
            // converter is off
            fragment.adapter.intents.clear();
            fragment.adapter.notifyDataSetChanged();
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.progressBar.setVisibility(View.VISIBLE);
            new Thread(new LoadAppsRunnable(fragment)).start();
        }
    }
}
