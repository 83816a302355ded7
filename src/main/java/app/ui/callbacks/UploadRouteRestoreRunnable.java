/*
 * Defers the upload activity's sign-in check. When run, it passes the bundle captured at
 * construction to checkIfUserIsSignedInAndShowUiAccordingly.
 */
package app.ui.callbacks;

import android.os.Bundle;

import com.at.prironor.activity.UploadRouteActivity;

public final class UploadRouteRestoreRunnable implements Runnable {
    public final UploadRouteActivity activity;
    public final Bundle savedState;

    public UploadRouteRestoreRunnable(UploadRouteActivity activity, Bundle savedState){
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override public final void run() {
        activity.checkIfUserIsSignedInAndShowUiAccordingly(savedState);
    }
}
