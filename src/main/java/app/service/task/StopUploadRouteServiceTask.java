/*
 * Wraps a call to stopSelf on the upload route service in a Runnable, so the service can be
 * stopped from any code that runs Runnables.
 */
package app.service.task;

import android.app.Service;

import com.at.prironor.service.UploadRouteService;

public final class StopUploadRouteServiceTask implements Runnable {
    public final UploadRouteService service;

    public StopUploadRouteServiceTask(UploadRouteService service) {
        this.service = service;
    }

    public final void run() {
        Service service = this.service;
        service.stopSelf();
    }
}
