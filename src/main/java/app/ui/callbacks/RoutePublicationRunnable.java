/*
 * Deferred step of a route publication. When run, it builds a PublishRouteTask from the stored
 * activity, route preview, route id, target publication state and list position. It hands that
 * task to the activity's checkMaintenance instead of running it directly.
 */
package app.ui.callbacks;

import androidx.annotation.NonNull;

import com.at.prironor.activity.UserRoutesManagementActivity;
import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RoutePreview;

public final class RoutePublicationRunnable implements Runnable
{
    @NonNull private final UserRoutesManagementActivity activity;
    @NonNull private final RoutePreview routePreview;
    @NonNull private final String routeId;
    @NonNull private final Route.PublicationState publicationState;
    /**
     * Only forwarded to PublishRouteTask; nothing here checks it against the list size.
     */
    private final int position;

    public RoutePublicationRunnable(@NonNull UserRoutesManagementActivity activity, @NonNull RoutePreview routePreview, @NonNull String routeId, @NonNull Route.PublicationState publicationState, int position)
    {
        super();
        this.activity = activity;
        this.routePreview = routePreview;
        this.routeId = routeId;
        this.publicationState = publicationState;
        this.position = position;
    }

    @Override
    public final void run()
    {
        activity.checkMaintenance(new PublishRouteTask(activity, routePreview, routeId, publicationState, position));
    }
}
