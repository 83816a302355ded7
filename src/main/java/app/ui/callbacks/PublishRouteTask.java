/*
 * Background job that changes one route's publication state on the server. It fetches the full
 * route by source and ID, sets the new state and sends the route back with updateRoute. The
 * outcome and the list position are then posted to the UI thread in RoutesManagementToastRunnable,
 * whether or not the calls succeeded.
 */
package app.ui.callbacks;

import kotlin.jvm.internal.Ref.BooleanRef;

import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RoutePreview;

import app.prironor.api.PrironorApi;

public final class PublishRouteTask implements Runnable {
    public final UserRoutesManagementActivity activity;
    public final RoutePreview routePreview;
    public final String routeId;
    public final Route.PublicationState publicationState;
    /**
     * Adapter position of the route, passed unchanged to the UI-thread runnable.
     */
    public final int position;

    public PublishRouteTask(UserRoutesManagementActivity userRoutesManagementActivity, RoutePreview routePreview, String routeId, Route.PublicationState publicationState, int position) {
        this.activity = userRoutesManagementActivity;
        this.routePreview = routePreview;
        this.routeId = routeId;
        this.publicationState = publicationState;
        this.position = position;
    }

    @Override
    public final void run() {
        UserRoutesManagementActivity activity = this.activity;
        RoutePreview routePreview = this.routePreview;
        String routeId = this.routeId;
        Route.PublicationState publicationState = this.publicationState;
        int position = this.position;
        // If getRoute or updateRoute throws, result.element is never assigned.
        BooleanRef result = new BooleanRef();
        // Any exception, including one from a null route, is printed and leaves element at
        // BooleanRef's default of false, which is the value the UI runnable then gets.
        try {
            PrironorApi.ApiClient apiClient = PrironorApi.ApiClient;
            Route route = apiClient.getRoute(activity, routePreview.getSource(), routeId);
            route.setPublicationState(publicationState);
            result.element = apiClient.updateRoute(activity, route);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting after the try means the UI is notified both on success and after any caught
        // exception.
        activity.runOnUiThread(new RoutesManagementToastRunnable(activity, result, position));
    }
}
