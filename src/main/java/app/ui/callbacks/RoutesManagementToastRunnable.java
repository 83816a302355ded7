/*
 * Reloads the activity's routes, then shows the given message resource as a long toast only when
 * the shared success flag is false. The flag is a Kotlin BooleanRef, so its value is read when run
 * executes, not when this object is built.
 */
package app.ui.callbacks;

import android.widget.Toast;

import com.at.prironor.activity.UserRoutesManagementActivity;

import kotlin.jvm.internal.Ref;

public final class RoutesManagementToastRunnable implements Runnable {
    public final UserRoutesManagementActivity activity;
    public final Ref.BooleanRef success;
    public final int messageId;
    public RoutesManagementToastRunnable(UserRoutesManagementActivity activity, Ref.BooleanRef success, int messageId) {
        this.activity = activity;
        this.success = success;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        UserRoutesManagementActivity activity = this.activity;
        Ref.BooleanRef success = this.success;
        int messageId = this.messageId;
        activity.reloadRoutes();

        if (!success.element) {
            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
        }
    }
}
