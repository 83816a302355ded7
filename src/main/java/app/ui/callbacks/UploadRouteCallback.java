package app.ui.callbacks;

import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Route;
import com.at.msa.utils.BoundingBox;

import app.prironor.api.ResultCallback;

import kotlin.Pair;

/**
 * Callback receiving the processed route with its bounding box and sending the route for upload.
 */
public final class UploadRouteCallback extends ResultCallback<Pair<Route, BoundingBox>> {
    public final UploadRouteActivity activity;
    public final Runnable callback;

    public UploadRouteCallback(UploadRouteActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(Pair<Route, BoundingBox> object) {
        Pair result = (Pair) object;
        // A null result leaves the view model untouched and nothing is uploaded. In that case
        // callback is never passed on.
        if(result != null){
            activity.getUploadViewModel().setRoute((Route) result.getFirst());
            activity.getUploadViewModel().setBoundingBox((BoundingBox) result.getSecond());
            // The route is submitted for review
            activity.getUploadViewModel().getRoute().setPublicationState(Route.PublicationState.WAITING_FOR_REVIEW);
            // finally we send the route for upload
            new Thread(new RouteUploadRunnable(activity, callback)).start();
        }
    }
}
