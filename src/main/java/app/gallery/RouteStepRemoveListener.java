/*
 * Click handler that forwards its fixed step position to the adapter listener's onStepClicked; the
 * clicked view is ignored, so one instance serves only the row it was made for.
 */
package app.gallery;

import android.view.View;

public final class RouteStepRemoveListener implements View.OnClickListener {
    public final RouteStepsAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        RouteStepsAdapter routeStepsAdapter = this.adapter;
        int position = this.position;
        routeStepsAdapter.listener.onStepClicked(position);
    }

    public RouteStepRemoveListener(RouteStepsAdapter routeStepsAdapter, int position) {
        this.adapter = routeStepsAdapter;
        this.position = position;
    }
}
