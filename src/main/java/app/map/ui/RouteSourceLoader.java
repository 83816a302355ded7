package app.map.ui;

import app.prironor.api.PrironorApi;
import app.kml.source.StreamSource;

// Loads routes from the given source through PrironorApi and hands the result to RouteLoadCallback
// Errors are only printed
public final class RouteSourceLoader implements Runnable {
    public final MapFragment mapFragment;
    public final StreamSource source;
    public final Runnable onDone;

    public RouteSourceLoader(MapFragment mapFragment, StreamSource source, Runnable onDone) {
        this.mapFragment = mapFragment;
        this.source = source;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        StreamSource source = this.source;
        Runnable onDone = this.onDone;
        // On failure this only logs. RouteLoadCallback is never created and onDone is not run on
        // this path.
        try {
            PrironorApi.ApiClient.loadRoute(mapFragment.activity, source, new RouteLoadCallback(mapFragment, source, onDone));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
