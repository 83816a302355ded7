package app.ui.callbacks;

import com.at.prironor.activity.UserRoutesManagementActivity;

/**
 * Reloads the routes whenever the launched activity returns, whatever its result code or data.
 */
public final class RoutesResultCallback implements e.a.e.b_2 {
    public final UserRoutesManagementActivity activity;

    public final void a(Object obj) {
        UserRoutesManagementActivity userRoutesManagementActivity = this.activity;
        e.a.e.a activityResult = (e.a.e.a) obj;
        int i = UserRoutesManagementActivity.INITIAL_VALUE;
        b.v.d.j.f(userRoutesManagementActivity, "this$0");
        b.v.d.j.f(activityResult, "result");
        userRoutesManagementActivity.loadRoutes();
    }

    public RoutesResultCallback(UserRoutesManagementActivity userRoutesManagementActivity) {
        this.activity = userRoutesManagementActivity;
    }
}
