/*
 * Sets the fragment's sheet state to visible and collapsed, then loads the route source on a new
 * thread through RouteSourceLoader, which also receives onDone.
 */
package app.map.ui;

import app.kml.source.StreamSource;

public final class StartSourceLoadTask implements Runnable {
    public final MapFragment mapFragment;
    public final StreamSource source;
    public final Runnable onDone;

    public StartSourceLoadTask(MapFragment mapFragment, StreamSource source, Runnable onDone) {
        this.mapFragment = mapFragment;
        this.source = source;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        // The state is set before the thread starts, so it is already in place when the loading
        // work begins.
        mapFragment.sheetState = MapFragment.PanelState.VISIBLE_COLLAPSED;
        new Thread(new RouteSourceLoader(mapFragment, source, onDone)).start();
    }
}
