/*
 * Applies the result of an edit dialog to an existing step. It reads the step index from the extra
 * arguments and overwrites that step's title and description, using empty strings for missing
 * values. It then refreshes the adapter, and does nothing when the extras bundle is absent.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class RouteStepUpdateListener implements FragmentResultListener
{
    @NonNull private final UploadRoutePageFragment fragment;

    public RouteStepUpdateListener(@NonNull UploadRoutePageFragment fragment)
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

        if (arguments != null)
        {
            // A missing step-position key reads as 0, so the first step gets edited. An index
            // outside the list throws IndexOutOfBoundsException.
            int position = arguments.getInt("step-position");
            fragment.routeStepsAdapter.steps.get(position).setTitle(title);
            fragment.routeStepsAdapter.steps.get(position).setDescription(description);
            fragment.routeStepsAdapter.notifyDataSetChanged();
        }
    }
}
