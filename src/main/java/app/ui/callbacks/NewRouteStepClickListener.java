/*
 * Handles the click that confirms a new route step. It takes the fragment's new-step marker
 * position and works out at which index among the route's existing steps the new step belongs. It
 * then opens a title/description dialog carrying that index and point as extra arguments.
 * RouteStepResultListener reads the same two keys back from RESULT_EXTRA_ARGUMENTS to insert the
 * step.
 */
package app.ui.callbacks;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.at.prironor.R;
import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteStep;
import com.at.msa.utils.LatLng;

import app.ui.dialog.TitleDescriptionDialogFragment;

public final class NewRouteStepClickListener implements View.OnClickListener
{
    @NonNull private final UploadRoutePageFragment fragment;

    public NewRouteStepClickListener(@NonNull UploadRoutePageFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        TitleDescriptionDialogFragment dialog;
        UploadRouteActivity activity;
        UploadRouteActivity.UploadRouteViewModel viewModel;
        UploadRoutePageFragment fragment = this.fragment;

        // Compute where to add the step
        LatLng newStepPoint = fragment.newStepMarker.position;
        @Nullable Route route;
        // Stays 0 when the host is not an UploadRouteActivity or when there is no view model or
        // route, so the step is then placed first.
        int newStepIndexInRoute = 0;

        // The marker and every existing step go through findNearestPointIndex, so their order is
        // decided only by comparing those indices.
        int newStepDistanceIndex = fragment.findNearestPointIndex(newStepPoint);

        Object hostActivity = fragment.getActivity();
        activity = hostActivity instanceof UploadRouteActivity ? (UploadRouteActivity)hostActivity : null;
        viewModel = activity == null ? null : activity.getUploadViewModel();

        if (viewModel != null)
        {
            route = viewModel.getRoute();

            if (route != null)
            {
                // Counts the steps whose index is not greater than the new one and stops at the
                // first larger one, so the steps must already be in route order. Example: step
                // indices 10, 40, 90 with a new index of 40 give position 2, because ties go
                // after. A new index of 5 gives 0.
                for (RouteStep step : route.getSteps())
                {
                    int stepDistanceIndex = fragment.findNearestPointIndex(step.getPoint().latLng);
                    if (newStepDistanceIndex < stepDistanceIndex)
                        break;
                    else
                        newStepIndexInRoute++;
                }
            }
        }

        String dialogTitle = fragment.getString(R.string.upload_route_activity_step_creation_dialog_title);
        // Title length limit handed to the dialog; the null check below would turn a missing limit
        // into -1.
        Integer dialogTitleMaxLength = 70;

        Bundle extras = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair[] {
            new kotlin.Pair<>("step-position", newStepIndexInRoute),
            new kotlin.Pair<>("step-point", newStepPoint)
        });

        dialog = new TitleDescriptionDialogFragment();
        Bundle dialogArguments = new Bundle(5);
        dialogArguments.putString("EXTRA_DIALOG_TITLE", dialogTitle);
        dialogArguments.putString("EXTRA_DIALOG_MESSAGE", null);
        dialogArguments.putString("EXTRA_TITLE", null);
        dialogArguments.putInt("EXTRA_TITLE_MAX_LENGTH", dialogTitleMaxLength == null ? -1 : dialogTitleMaxLength);
        dialogArguments.putString("EXTRA_DESCRIPTION", null);
        dialogArguments.putBundle("EXTRA_EXTRA_ARGUMENTS", extras);
        dialog.setArguments(dialogArguments);
        dialog.show(fragment.getParentFragmentManager(), "NEW_ROUTE_STEP_DIALOG");
    }
}
