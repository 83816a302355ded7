/*
 * On a positive answer from the step-deletion dialog, removes the step at the stored position from
 * the upload page's adapter, refreshes the list and redraws the step markers.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.ui.dialog.report.ButtonDialogFragment;

public final class RouteStepDeleteResultListener implements FragmentResultListener {
    public final UploadRoutePageFragment fragment;

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        ButtonDialogFragment.ButtonType clickedButton = (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        Bundle extraData = bundle.getBundle("RESULT_EXTRA_DATA");
        if (clickedButton == ButtonDialogFragment.ButtonType.POSITIVE && extraData != null) {
            // Defaults to -1 so that a missing key is ignored rather than removing the first step.
            int position = extraData.getInt("route-step-position", -1);
            if (position != -1) {
                fragment.routeStepsAdapter.steps.remove(position);
                fragment.routeStepsAdapter.notifyDataSetChanged();
                // Markers are redrawn after the removal so that the map matches the shortened step
                // list.
                fragment.drawStepMarkers(null);
            }
        }
    }

    public RouteStepDeleteResultListener(UploadRoutePageFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
