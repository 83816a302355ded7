/*
 * Checks a route and a destination file taken from the intent, then exports the route to that file
 * with a progress listener. Missing input or an existing destination is reported through
 * service.broadcastError. When the destination sits directly in the IGN Rando directory, the route
 * is first embarked for the signed-in user, and any failure there reports
 * UNABLE_TO_EMBARK_ROUTE_TO_IGN_RANDO. Every early exit and the normal end call stopSelf().
 */
package app.service.task;

import android.content.Intent;

import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.User;
import com.at.prironor.service.DownloadRouteService;

import app.prironor.api.PrironorApi;
import app.prironor.api.IgnRandoClient;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.util.Objects;

public final class DownloadRouteTask implements Runnable {

    public final DownloadRouteService service;
    public final Intent intent;

    public DownloadRouteTask(DownloadRouteService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The service's last error is cleared before this run starts.
        service.setLastError(null);
        DownloadRouteService.DownloadRouteError _error = DownloadRouteService.DownloadRouteError.UNABLE_TO_EMBARK_ROUTE_TO_IGN_RANDO;
        // A null intent gives a null route string and a null destination.
        final String _route_json_string = intent == null ? null : intent.getStringExtra("EXTRA_ROUTE");
        final Route _route = Route.Companion.fromJson(_route_json_string);
        final Object _dest_object = intent == null ? null : intent.getSerializableExtra("EXTRA_KMZ_FILE_SOURCE");
        // An extra that is not a File counts as no destination.
        final File _dest = _dest_object instanceof File ? (File) _dest_object : null;
        // The checks run in order: no route, then no destination, then an existing file, each
        // broadcasting its own error and then falling through to stopSelf() below.
        if (_route == null)
            service.broadcastError(DownloadRouteService.DownloadRouteError.NO_ROUTE_PROVIDED);
        else if (_dest == null)
            service.broadcastError(DownloadRouteService.DownloadRouteError.NO_DESTINATION_PROVIDED);
        else if (_dest.exists())
            service.broadcastError(DownloadRouteService.DownloadRouteError.DESTINATION_ALREADY_EXISTS);
        else {
            // Only a destination whose parent is exactly the IGN Rando directory needs the embark
            // step; Objects.equals also accepts a destination with no parent.
            if (Objects.equals(_dest.getParentFile(), WorkspaceFiles.ignRandoDirectory(service))) {
                final String _route_id = _route.getId();
                // Embarking needs a route id and a route whose source is IGN_RANDO.
                if (_route_id == null || _route.getSource() != Route.Source.IGN_RANDO) {
                    service.broadcastError(_error);
                    service.stopSelf();
                    return;
                }
                final User _user = AppPreferences.getSignedInUser(service);
                final String _token = _user == null ? null : _user.getIgnRandoCustomerToken();
                if (_token == null) {
                    service.broadcastError(_error);
                    service.stopSelf();
                    return;
                }
                try {
                    IgnRandoClient.helper.embarkRoute(service, _token, _route_id);
                } catch (Exception e) {
                    // An IgnRandoException with OBJECT_ALREADY_EMBARKED counts as success and the
                    // export goes on; any other exception ends the run.
                    if (!(e instanceof IgnRandoClient.IgnRandoException) || ((IgnRandoClient.IgnRandoException) e).getErrorCode() != IgnRandoClient.IgnRandoErrorCode.OBJECT_ALREADY_EMBARKED) {
                        service.broadcastError(_error);
                        service.stopSelf();
                        return;
                    }
                }
            }
            PrironorApi.ApiClient.exportRouteToKmz(service, _route, _dest, new DownloadRouteProgressListener(service));
        }
        service.stopSelf();
    }
}
