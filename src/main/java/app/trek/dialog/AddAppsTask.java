/*
 * Appends the given intents to the dialog adapter's list, notifies the adapter, then reveals the
 * recycler view and hides the progress bar. Its steps are the same as AddAppsRunnable's.
 */
package app.trek.dialog;

import android.view.View;
import java.util.ArrayList;

public final class AddAppsTask implements Runnable {
    public final ShareTrekDialog activity;
    public final ArrayList apps;

    @Override
    public final void run() {
        ShareTrekDialog dialog = this.activity;
        ArrayList newApps = this.apps;
        ArrayList intents = dialog.adapter.intents;
        intents.addAll(newApps);

        AppListAdapter adapter = dialog.adapter;
        // Without this notification the RecyclerView keeps the old item count and never shows the
        // new rows.
        adapter.notifyDataSetChanged();
        dialog.recyclerView.setVisibility(View.VISIBLE);
        dialog.progressBar.setVisibility(View.GONE);
    }

    public AddAppsTask(ShareTrekDialog activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }
}
