/*
 * Receives the result of the new-step dialog and inserts the step into the upload fragment's steps
 * adapter. The insertion index and point come from the extra arguments that
 * NewRouteStepClickListener packed into the dialog. Title and description fall back to empty
 * strings when missing. After inserting, it refreshes the list, redraws the markers and leaves
 * new-step mode.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.at.prironor.model.entity.RouteStep;
import com.at.msa.utils.GeoPoint;
import com.at.msa.utils.LatLng;

import java.util.ArrayList;

public final class RouteStepResultListener implements FragmentResultListener
{
    @NonNull private final UploadRoutePageFragment fragment;

    public RouteStepResultListener(@NonNull UploadRoutePageFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(@NonNull String noName_0, @NonNull Bundle bundle)
    {
        UploadRoutePageFragment fragment = this.fragment;
        String rawTitle = bundle.getString("RESULT_TITLE");
        String title = rawTitle == null ? "" : rawTitle;
        String rawDescription = bundle.getString("RESULT_DESCRIPTION");
        String description = rawDescription == null ? "" : rawDescription;
        Bundle arguments = bundle.getBundle("RESULT_EXTRA_ARGUMENTS");
        // getInt returns 0 for a missing key, so position is null only when the whole extras
        // bundle is absent.
        Integer position = arguments == null ? null : arguments.getInt("step-position");
        LatLng point = arguments == null ? null : (LatLng)arguments.getParcelable("step-point");

        if ((position != null) && (point != null))
        {
            RouteStep newStep = new RouteStep(null, title, description, position, new GeoPoint(point), new ArrayList<>());
            // Inserting at position shifts later steps up by one. A position larger than the list
            // size throws IndexOutOfBoundsException.
            fragment.routeStepsAdapter.steps.add(position, newStep);
            fragment.routeStepsAdapter.notifyDataSetChanged();

            // Redraw the step markers now that the steps have changed
            fragment.drawStepMarkers(null);

            fragment.setNewStepMode(false);
        }

    }
}
