/*
 * Checks an upload request carried by an intent and starts loading its source. It reads the route
 * JSON, an optional KMZ file source and an optional existing route id. A missing route or a
 * missing source is reported through notifyError; otherwise progress is set to 2% and everything
 * is handed to loadRouteOrUrl with an UploadRouteResultCallback.
 */
package app.service.task;

import android.content.Intent;

import com.at.prironor.model.entity.Route;
import com.at.prironor.service.UploadRouteService;

import app.prironor.api.PrironorApi;
import app.kml.source.FileSource;

public final class UploadRouteTask implements Runnable {
    public final UploadRouteService service;
    public final Intent intent;

    public UploadRouteTask(UploadRouteService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        service.lastError = null;
        // The stop task serves as the callback on both error paths and is also passed into the
        // result callback.
        StopUploadRouteServiceTask stopServiceTask = new StopUploadRouteServiceTask(service);

        // A null intent yields null for all three extras.
        Route route = Route.Companion.fromJson(intent == null ? null : intent.getStringExtra("EXTRA_ROUTE"));
        FileSource source = intent == null ? null : intent.getParcelableExtra("EXTRA_KMZ_FILE_SOURCE");
        String existingRouteId = intent == null ? null : intent.getStringExtra("EXTRA_EXISTING_ROUTE_ID");

        // Either a KMZ source or an existing route id is enough for the request to go ahead.
        if(route == null) {
            // caller gave no route
            service.notifyError(UploadRouteService.UploadError.NO_ROUTE_PROVIDED, null, stopServiceTask);
        } else if(source == null && existingRouteId == null) {
            // caller gave neither a KMZ file nor the ID of an existing route on webservice
            service.notifyError(UploadRouteService.UploadError.NO_SOURCE_PROVIDED, null, stopServiceTask);
        } else {
            service.notifyProgress(0.02f);

            PrironorApi.ApiClient.loadRouteOrUrl(service, source, existingRouteId, new UploadRouteResultCallback(route, service, stopServiceTask, existingRouteId, source));
        }
    }
}
