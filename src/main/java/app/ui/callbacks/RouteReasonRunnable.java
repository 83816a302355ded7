/*
 * Holds a route id and a reason; when run, it hands a UserRoutesDeleteRunnable carrying those same
 * values to the activity's checkMaintenance, which is left to decide when or whether that runnable
 * runs.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserRoutesManagementActivity;

/**
 * RUNNABLE For UserRoutesManagementActivity.
 */
public final class RouteReasonRunnable implements Runnable
{
	public final UserRoutesManagementActivity activity;
	public final String routeId;
	public final String reason;

	public RouteReasonRunnable(UserRoutesManagementActivity activity, String routeId, String reason)
	{
		this.activity = activity;
		this.routeId = routeId;
		this.reason = reason;
	}

	@Override // Runnable
	public final void run()
	{
		UserRoutesManagementActivity activity = this.activity;
		String routeId = this.routeId;
		String reason = this.reason;

		activity.checkMaintenance(new UserRoutesDeleteRunnable(activity, routeId, reason));
	}
}
