/*
 * Refuses a route's publication, with the given reason, through the API away from the UI thread.
 * Whatever the outcome, it then posts RefuseRouteErrorRunnable to the UI thread with the result
 * holder.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserRoutesManagementActivity;

import app.prironor.api.PrironorApi;

public final class UserRoutesDeleteRunnable implements Runnable {
    public final UserRoutesManagementActivity activity;
    public final String routeId;
    public final String reason;

    public UserRoutesDeleteRunnable(UserRoutesManagementActivity activity, String routeId, String reason){
        this.activity = activity;
        this.routeId = routeId;
        this.reason = reason;
    }

    @Override public final void run() {
        // A new BooleanRef holds false, so any exception from the API call leaves the result
        // false, and the UI runnable still runs with it.
        kotlin.jvm.internal.Ref.BooleanRef result = new kotlin.jvm.internal.Ref.BooleanRef();
        try {
            result.element = PrironorApi.refuseRoutePublication(activity, routeId, reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new RefuseRouteErrorRunnable(activity, result));
    }
}
