/*
 * Receives the delete-route dialog's result. On a positive answer it moves the chosen route back
 * to DRAFT through the activity, passing along the delete error toast string.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.R;
import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RoutePreview;

import app.ui.dialog.report.ButtonDialogFragment;

public final class RouteDeleteResultListener implements FragmentResultListener {
    public final UserRoutesManagementActivity activity;

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        ButtonDialogFragment.ButtonType clickedButton = (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        Bundle extraData = bundle.getBundle("RESULT_EXTRA_DATA");
        // Any other button, or a result with no extra data, does nothing.
        if (clickedButton == ButtonDialogFragment.ButtonType.POSITIVE && extraData != null) {
            // The dialog must have stored the adapter position under "position". A missing key
            // reads as 0 and would target the first route.
            int position = extraData.getInt("position");
            // The position is read against the adapter's current list, so that list must not
            // change between showing the dialog and this result.
            RoutePreview routePreview = activity.routePreviewsAdapter.routePreviews.get(position);
            activity.changeRouteState(routePreview, Route.PublicationState.DRAFT,
                    R.string.user_routes_management_activity_delete_route_error_toast);
        }
    }

    public RouteDeleteResultListener(UserRoutesManagementActivity activity) {
        super();
        this.activity = activity;
    }
}
