/*
 * Builds an UploadRouteRestoreRunnable from the activity and the saved bundle, then starts
 * RouteUploadRunnable on a new thread with it as the callback. The upload therefore runs off the
 * caller's thread.
 */
package app.ui.callbacks;

import android.os.Bundle;

import com.at.prironor.activity.UploadRouteActivity;

public final class UploadRouteTask implements Runnable {
    public final UploadRouteActivity activity;

    public final Bundle bundle;

    @Override
    public final void run() {
        UploadRouteRestoreRunnable callback = new UploadRouteRestoreRunnable(activity, bundle);
        new Thread(new RouteUploadRunnable(activity, callback)).start();
    }

    public UploadRouteTask(UploadRouteActivity activity, Bundle bundle) {
        super();
        this.activity = activity;
        this.bundle = bundle;
    }
}
