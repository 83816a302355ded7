package app.map.ui;

import com.at.prironor.service.TrackingService;

/**
 * Only stores host; this class declares no callback bodies.
 */
public final class TrackingServiceCallback implements TrackingService.Listener {
    public final MapPresenter host;

    public TrackingServiceCallback(MapPresenter host) {
        this.host = host;
    }
}
