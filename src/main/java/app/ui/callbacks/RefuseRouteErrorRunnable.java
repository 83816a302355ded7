/*
 * Runs after an attempt to refuse a route. It reads the outcome from a Kotlin BooleanRef shared
 * with the code that created it. The value used is whatever element holds when run() executes, not
 * when the runnable was built.
 */
package app.ui.callbacks;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.at.prironor.R;
import com.at.prironor.activity.UserRoutesManagementActivity;

public final class RefuseRouteErrorRunnable implements Runnable
{
    @NonNull private final UserRoutesManagementActivity activity;
    @NonNull private final kotlin.jvm.internal.Ref.BooleanRef success;

    public RefuseRouteErrorRunnable(@NonNull UserRoutesManagementActivity activity, @NonNull kotlin.jvm.internal.Ref.BooleanRef success)
    {
        super();
        this.activity = activity;
        this.success = success;
    }

    @Override
    public final void run()
    {
        // Routes are reloaded even when the refusal failed; the error toast appears only when
        // success.element is false.
        activity.reloadRoutes();
        if (!success.element)
            Toast.makeText(activity, R.string.user_routes_management_activity_refuse_route_error_toast, Toast.LENGTH_LONG).show();
    }
}
