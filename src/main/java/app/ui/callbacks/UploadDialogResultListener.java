/*
 * Handles the answer from the upload confirmation dialog for UploadRouteActivity. Only a POSITIVE
 * result acts: it builds an UploadRouteService intent from the activity's KMZ source, existing
 * route id and route JSON, shows an uploading message that matches the route's publication state,
 * and starts the service. Any other button, or a missing result, does nothing.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;

import app.ui.dialog.report.ButtonDialogFragment;
import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.service.UploadRouteService;
import androidx.fragment.app.FragmentResultListener;

/**
 * Callback called by the upload dialog fragment
 */
public final class UploadDialogResultListener implements FragmentResultListener {
    /**
     * The upload activity
     */
    public final UploadRouteActivity activity;

    /**
     * The default constructor
     *
     * @param activity The upload activity
     */
    public UploadDialogResultListener(UploadRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // A bundle without RESULT_CLICKED_BUTTON yields null, which fails the POSITIVE check
        // below.
        ButtonDialogFragment.ButtonType clickedButton =
                (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        if (clickedButton == ButtonDialogFragment.ButtonType.POSITIVE) {
            // The view model's route loses its points before toJson runs, so the serialized route
            // sent to the service carries none; the KMZ source travels as a separate extra.
            activity.getViewModel().getRoute().getPoints().clear();
            Intent intent = new Intent(activity, UploadRouteService.class);
            intent.putExtra("EXTRA_KMZ_FILE_SOURCE", activity.kmlFileSource);
            intent.putExtra("EXTRA_EXISTING_ROUTE_ID", activity.uploadedRouteId);
            intent.putExtra("EXTRA_ROUTE", activity.getViewModel().getRoute().toJson());
            // A DRAFT route shows DRAFT_UPLOADING; every other publication state shows
            // ROUTE_UPLOADING.
            if (activity.getViewModel().getRoute().getPublicationState() == Route.PublicationState.DRAFT) {
                activity.showMessage(UploadRouteActivity.MessageType.DRAFT_UPLOADING, null, null);
            } else {
                activity.showMessage(UploadRouteActivity.MessageType.ROUTE_UPLOADING, null, null);
            }
            // The uploading message is already showing when the service is asked to start.
            activity.startService(intent);
        }
    }
}
