package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;

import app.ui.dialog.report.ButtonDialogFragment;
import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.service.UploadRouteService;
import e.p.a.j0;

/**
 * Callback called by the upload dialog fragment
 */
public final class UploadDialogResultListener implements j0 {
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
    public final void a(String requestKey, Bundle bundle) {
        ButtonDialogFragment.ButtonType clickedButton =
                (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        if (clickedButton == ButtonDialogFragment.ButtonType.POSITIVE) {
            activity.getViewModel().route.getPoints().clear();
            Intent intent = new Intent(activity, UploadRouteService.class);
            intent.putExtra("EXTRA_KMZ_FILE_SOURCE", activity.kmzFileSource);
            intent.putExtra("EXTRA_EXISTING_ROUTE_ID", activity.existingRouteId);
            intent.putExtra("EXTRA_ROUTE", activity.getViewModel().route.duplicate());
            if (activity.getViewModel().route.getPublicationState() == Route.PublicationState.DRAFT) {
                UploadRouteActivity.updateState(activity, UploadRouteActivity.State.DRAFT_UPLOADING, null, null, 6);
            } else {
                UploadRouteActivity.updateState(activity, UploadRouteActivity.State.ROUTE_UPLOADING, null, null, 6);
            }
            activity.startService(intent);
        }
    }
}
