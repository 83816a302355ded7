/*
 * Turns a failed route retrieval into the error state of the routes management screen. It picks an
 * icon and a message from the exception, then shows the header and message and hides the progress
 * bar and list.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.UserRoutesManagementActivity;

import app.prironor.api.PrironorApi;

public final class RoutesErrorTask implements Runnable {
    public final UserRoutesManagementActivity activity;

    public final PrironorApi.ApiException exception;

    @Override
    public final void run() {
        // Only an unreachable server together with a false CommonUtils.isNetworkAvailable result
        // gets the no-internet message; every other error is logged and shown as unknown.
        if (exception.errorCode == PrironorApi.ErrorCode.SERVER_UNREACHABLE && !shared.utils.CommonUtils.isNetworkAvailable(activity)) {
            activity.ui.iconImage.setImageResource(R.drawable.ic_cactus_grey_big);
            activity.ui.titleText.setText(activity.getString(R.string.user_routes_management_activity_routes_retrieving_error_message_no_internet_access));
        } else {
            exception.printStackTrace();
            activity.ui.iconImage.setImageResource(R.drawable.ic_bug_grey_big);
            activity.ui.titleText.setText(activity.getString(R.string.user_routes_management_activity_routes_retrieving_error_message_unknown));
        }
        // These visibility changes run in both branches, so the error view replaces the list
        // whatever the cause.
        activity.ui.headerRow.setVisibility(View.VISIBLE);
        activity.ui.progressBar.setVisibility(View.GONE);
        activity.ui.messageText.setVisibility(View.VISIBLE);
        activity.ui.itemList.setVisibility(View.GONE);
    }

    /**
     * Both values are stored as given. run changes views, so it has to execute on the UI thread.
     */
    public RoutesErrorTask(UserRoutesManagementActivity activity, PrironorApi.ApiException exception) {
        super();
        this.activity = activity;
        this.exception = exception;
    }
}
