/*
 * Receives the result of a route upload. When the result is present, it starts the photo upload
 * for the same route on a new thread and passes along the service, the finish callback, the uri
 * and the file source.
 */
package app.service.task;

import app.prironor.api.ResultCallback;
import app.kml.source.FileSource;

import com.at.prironor.model.entity.Route;
import com.at.prironor.service.UploadRouteService;

public final class UploadRouteResultCallback extends ResultCallback {
    public final Route route;
    public final UploadRouteService service;
    public final Runnable onFinish;
    public final String uri;
    public final FileSource fileSource;

    public UploadRouteResultCallback(Route route, UploadRouteService uploadRouteService, Runnable onFinish, String uri, FileSource fileSource) {
        this.route = route;
        this.service = uploadRouteService;
        this.onFinish = onFinish;
        this.uri = uri;
        this.fileSource = fileSource;
    }

    @Override
    public void onResult(Object result) {
        // The result must be a kotlin Pair, or the cast throws; a null result starts no photo
        // upload thread.
        kotlin.Pair uploadResult = (kotlin.Pair) result;
        if (uploadResult != null) {
            // upload the route photos in the background
            new Thread(new UploadRoutePhotosTask(this.route, uploadResult, this.service, this.onFinish, this.uri, this.fileSource)).start();
        }
    }
}
