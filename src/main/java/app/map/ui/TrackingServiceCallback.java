package app.map.ui;

import com.at.prironor.service.TrackingService;

/**
 * Only stores host; this class declares no callback bodies.
 */
public final class TrackingServiceCallback implements TrackingService.Listener {
    public final UserLocationController host;

    public TrackingServiceCallback(UserLocationController host) {
        this.host = host;
    }
}
