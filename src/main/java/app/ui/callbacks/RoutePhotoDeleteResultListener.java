/*
 * Listens for the result of a ButtonDialogFragment that confirms deleting a route step photo on
 * UploadRoutePageFragment. When the positive button was pressed and the extra bundle carries both
 * positions, it removes that photo URL from the step's list in the adapter's model. It then
 * redraws only that step's item.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.RouteStepsAdapter;
import app.ui.dialog.report.ButtonDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class RoutePhotoDeleteResultListener implements FragmentResultListener {
    public final UploadRoutePageFragment fragment;
    public RoutePhotoDeleteResultListener(UploadRoutePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        UploadRoutePageFragment fragment = this.fragment;

        // The clicked button and the extra data are read under fixed keys. Any button other than
        // POSITIVE, or a missing extra bundle, ends the call with no change.
        ButtonDialogFragment.ButtonType clickedButtonType = (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        Bundle extraData = bundle.getBundle("RESULT_EXTRA_DATA");

        if ((clickedButtonType == ButtonDialogFragment.ButtonType.POSITIVE) && (extraData != null)) {
            // -1 is the default returned for an absent key, so a bundle missing either position is
            // ignored instead of being used as an index.
            int stepPosition = extraData.getInt("route-step-position", -1);
            int photoPosition = extraData.getInt("photo-position", -1);
            if ((stepPosition == -1) || (photoPosition == -1)) {
                return;
            }

            // update model and then view
            RouteStepsAdapter routeStepsAdapter = fragment.routeStepsAdapter;
            if (routeStepsAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("routeStepsAdapter");
                throw null;
            }
            // photoPosition is an int, so this removes by index; for example, photoPosition 1
            // deletes the second URL of step stepPosition.
            routeStepsAdapter.steps.get(stepPosition).getPhotosUrls().remove(photoPosition);
            RecyclerView.Adapter adapter = fragment.routeStepsAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("routeStepsAdapter");
                throw null;
            }
            // Only the changed step is rebound, because only its photo list was modified.
            adapter.notifyItemChanged(stepPosition);
        }
    }
}
