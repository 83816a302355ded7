/*
 * Background refresh for the routes management screen. In moderation mode it loads the routes
 * awaiting moderation; otherwise it loads the current user's routes in the activity's selected
 * publication state. The new list replaces the adapter's routePreviews on this thread, and
 * RoutePreviewRefreshRunnable is then posted to the UI thread. An ApiException posts
 * RoutesErrorTask with the exception instead.
 */
package app.ui.callbacks;


import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RoutePreview;

import app.prironor.api.PrironorApi;
import app.gallery.RoutePreviewsAdapter;

import java.util.ArrayList;

public final class RefreshRoutesRunnable implements Runnable {
    public final UserRoutesManagementActivity activity;

    public RefreshRoutesRunnable(UserRoutesManagementActivity userRoutesManagementActivity) {
        this.activity = userRoutesManagementActivity;
    }

    @Override
    public final void run() {
        UserRoutesManagementActivity activity = this.activity;
        try {
            if (activity.isModerating) {
                RoutePreviewsAdapter routePreviewsAdapter = activity.routePreviewsAdapter;
                if (routePreviewsAdapter != null) {
                    ArrayList<RoutePreview> routesToModerate = PrironorApi.getRoutesToModerate(activity);
                    // The list is swapped before the UI runnable is posted, so by the time that
                    // runnable runs it sees the new routes.
                    routePreviewsAdapter.routePreviews = routesToModerate;
                    activity.runOnUiThread(new RoutePreviewRefreshRunnable(activity));
                    return;
                }
                // The adapter must be initialized before this runs. Only ApiException is caught,
                // so this uninitialized-property exception leaves run uncaught.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("routePreviewsAdapter");
                throw null;
            }
            RoutePreviewsAdapter routePreviewsAdapter2 = activity.routePreviewsAdapter;
            if (routePreviewsAdapter2 != null) {
                PrironorApi.ApiClient apiClient = PrironorApi.ApiClient;
                Route.PublicationState publicationState = activity.publicationState;
                // The selected publication state chooses which of the user's routes are fetched.
                // When it is null, this branch throws just like the adapter check does.
                if (publicationState != null) {
                    ArrayList<RoutePreview> routesOfUser = apiClient.getRoutesOfUser(activity, publicationState);
                    routePreviewsAdapter2.routePreviews = routesOfUser;
                    activity.runOnUiThread(new RoutePreviewRefreshRunnable(activity));
                    return;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("publicationState");
                throw null;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("routePreviewsAdapter");
            throw null;
        } catch (PrironorApi.ApiException e) {
            // The error is handed to the UI thread because only that thread may update the screen.
            activity.runOnUiThread(new RoutesErrorTask(activity, e));
        }
    }
}
