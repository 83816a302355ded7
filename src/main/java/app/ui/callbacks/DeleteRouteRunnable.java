/*
 * Deletes a user route through the API unless a maintenance is active. In every case it then posts
 * a ShowErrorToastRunnable to the UI thread, carrying whatever message was set.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Maintenance;

import app.prironor.api.PrironorApi;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public final class DeleteRouteRunnable implements Runnable
{
	public final UserRoutesManagementActivity activity;
	public final String routeId;

	public DeleteRouteRunnable(UserRoutesManagementActivity activity, String routeId)
	{
		this.activity = activity;
		this.routeId = routeId;
	}

	@Override
	public final void run()
	{
		// Holder for the message shown to the user; it stays null when no maintenance is active
		// and the deletion succeeds.
		Ref.ObjectRef<String> errorMessage = new Ref.ObjectRef<>();
		PrironorApi.ApiClient api = PrironorApi.ApiClient;
		Maintenance maintenance = api.getCurrentMaintenance(activity);
		Unit result;
		if (maintenance == null) {
			result = null;
		} else {
			// Maintenance type ordinal 0 selects the map-update message, 1 the API-update message,
			// and any other value the unknown message.
			int ordinal = maintenance.getType().ordinal();
			errorMessage.element = ordinal != 0
					? ordinal != 1 ? activity.getString(R.string.ui_message_maintenance_active_message_unknown)
					: activity.getString(R.string.ui_message_maintenance_active_message_api_update)
					: activity.getString(R.string.ui_message_maintenance_active_message_map_update);
			// A non-null result marks that a maintenance blocked the deletion, so the delete below
			// is skipped.
			result = Unit.INSTANCE;
		}
		// No maintenance in progress: try to delete the route
		if (result == null) {
			boolean deleted = false;
			// An exception from deleteRoute is printed and then treated like a false return, so it
			// produces the delete-error message.
			try {
				deleted = api.deleteRoute(activity, routeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!deleted) {
				errorMessage.element = activity.getString(R.string.user_routes_management_activity_delete_route_error_toast);
			}
		}
		activity.runOnUiThread(new ShowErrorToastRunnable(activity, errorMessage));
	}
}
