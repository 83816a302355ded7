/*
 * Click handler for a route step's menu button: it opens the step popup menu in the adapter's
 * activity, anchored on that row's button, and attaches a RouteStepMenuItemListener bound to the
 * same adapter and position so the chosen item is reported for this step.
 */
package app.gallery;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.at.prironor.R;

import app.map.tile.AppUtils;

public final class RouteStepMenuClickListener implements View.OnClickListener {
    public final RouteStepsAdapter adapter;
    public final RouteStepsAdapter.RouteStepHolder holder;
    public final int position;

    @Override
    public final void onClick(View view) {
        RouteStepsAdapter routeStepsAdapter = this.adapter;
        RouteStepsAdapter.RouteStepHolder routeStepHolder = this.holder;
        int position = this.position;
        Activity activity = routeStepsAdapter.activity;
        int upload_route_activity_route_step_adapter_menu = R.menu.upload_route_activity_route_step_adapter_menu;
        ImageButton imageButton = routeStepHolder.binding.menuButton;
        // The holder is only used to find the anchor button; the item listener gets the position,
        // not the holder.
        AppUtils.showPopupMenu(activity, upload_route_activity_route_step_adapter_menu, imageButton, new RouteStepMenuItemListener(routeStepsAdapter, position));
    }

    public RouteStepMenuClickListener(RouteStepsAdapter routeStepsAdapter, RouteStepsAdapter.RouteStepHolder routeStepHolder, int position) {
        this.adapter = routeStepsAdapter;
        this.holder = routeStepHolder;
        this.position = position;
    }
}
