package app.trek.dialog;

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
        adapter.notifyDataSetChanged();
        dialog.recyclerView.setVisibility(0);
        dialog.progressBar.setVisibility(8);
    }

    public AddAppsTask(ShareTrekDialog activity, ArrayList apps) {
        super();
        this.activity = activity;
        this.apps = apps;
    }
}
