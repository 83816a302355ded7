/*
 * Handles the result of the route deletion confirmation dialog. It goes on only for a positive
 * click that carries extra data. It looks up the route preview at the stored adapter position. If
 * that preview has an id, the activity shows its loading state and DeleteRouteRunnable runs on a
 * new background thread.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.RoutePreview;

import app.ui.dialog.report.ButtonDialogFragment;

public final class RoutePreviewDeleteResultListener implements FragmentResultListener {
    public final UserRoutesManagementActivity activity;

    public RoutePreviewDeleteResultListener(UserRoutesManagementActivity activity){
        this.activity = activity;
    }

    @Override public final void onFragmentResult(String requestKey, Bundle bundle) {
        ButtonDialogFragment.ButtonType clickedButton =
                (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        Bundle extraData = bundle.getBundle("RESULT_EXTRA_DATA");
        if (clickedButton == ButtonDialogFragment.ButtonType.POSITIVE && extraData != null) {
            // getInt returns 0 when the key is missing. The position must still index the
            // adapter's current list when the result arrives. A preview with a null id is skipped
            // silently.
            int position = extraData.getInt("position");
            RoutePreview routePreview = (RoutePreview) activity.routePreviewsAdapter.routePreviews.get(position);
            String id = routePreview.getId();
            if (id != null) {
                activity.showLoadingState();
                new Thread(new DeleteRouteRunnable(activity, id)).start();
            }
        }
    }
}
