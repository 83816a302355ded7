/*
 * Pauses for 300 ms, asks the dialog to build its share intents, and posts them to the UI thread
 * through AddAppsRunnable if the fragment still has an activity.
 */
package app.trek.dialog;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class LoadAppsRunnable implements Runnable {
    public final ShareTrekDialog activity;

    @Override
    public final void run() {
        try {
            // An interrupt only cuts the pause short; loading still proceeds.
            Thread.sleep(300L);
        } catch (InterruptedException e) {
        }

        final ArrayList<Intent> apps = this.activity.trekShareIntents();
        final Activity activity = this.activity.getActivity();
        // A null activity means the fragment is detached, so the built intents are dropped instead
        // of posted.
        if (activity != null) {
            activity.runOnUiThread(new AddAppsRunnable(this.activity, apps));
        }
    }

    public LoadAppsRunnable(ShareTrekDialog activity) {
        super();
        this.activity = activity;
    }
}
