/*
 * Runnable that asks the owner's map to load the icon of one marker, passing the controller's
 * activity and the given KmlWriter.BitmapCallback through unchanged.
 */
package app.map.ui;

import app.kml.icon.MarkerOverlay;
import app.map.overlay2.KmlWriter;

public final class MarkerListenerRegistrar implements Runnable {
    public final MapController owner;
    public final MarkerOverlay marker;
    public final KmlWriter.BitmapCallback listener;

    public MarkerListenerRegistrar(MapController owner, MarkerOverlay marker, KmlWriter.BitmapCallback listener) {
        this.owner = owner;
        this.marker = marker;
        this.listener = listener;
    }

    @Override
    public final void run() {
        owner.msaMap.loadMarkerIcon(owner.activity, marker, listener);
    }
}
