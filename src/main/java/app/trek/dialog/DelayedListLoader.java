/*
 * Runnable that waits 300 ms, builds the owner's GPX share intents, then posts AddAppsTask with
 * them to the UI thread if the fragment still has an activity.
 */
package app.trek.dialog;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class DelayedListLoader implements Runnable
{
    public final ShareTrekDialog owner;

    public DelayedListLoader(final ShareTrekDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final ShareTrekDialog owner = this.owner;
        try {
            // An interrupted sleep is swallowed, and loading goes on at once.
            Thread.sleep(300L);
        }
        catch (InterruptedException ex) {}
        final ArrayList<Intent> shareIntents = owner.gpxShareIntents();
        // getActivity() is null once the fragment is detached, and then the built intents are
        // dropped.
        final Activity activity = owner.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new AddAppsTask(this.owner, shareIntents));
        }
    }
}
