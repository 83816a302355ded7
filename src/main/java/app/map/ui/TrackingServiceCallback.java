package app.map.ui;

import android.content.ServiceConnection;

import com.at.prironor.service.TrackingService;

/**
 * Once bound, reads the recorded track on its own thread, unbinds and redraws it
 * (ServiceUnbindRunnable).
 */
public final class TrackingServiceCallback implements TrackingService.Listener {
    public final MapPresenter host;

    public TrackingServiceCallback(MapPresenter host) {
        this.host = host;
    }

    @Override
    public final void onServiceBound(TrackingService service, ServiceConnection connection) {
        new Thread(new ServiceUnbindRunnable(service, host, connection)).start();
    }
}
