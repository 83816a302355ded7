package app.map.ui;

import android.view.View;

import app.kml.icon.MarkerOverlay;

/**
 * A View.OnClickListener that looks up the marker shown in the info panel and selects it again.
 */
public final class MarkerInfoClickListener implements View.OnClickListener {
    public final MapFragment owner;

    public MarkerInfoClickListener(MapFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        MapFragment mapFragment = this.owner;
        // markerId is cast to String. If no marker with that id is still on the map, the click
        // does nothing.
        MarkerOverlay findMarker = mapFragment.activity.getMapDelegate().msaMap.findMarker(
(String) mapFragment.getMarkerInfo().markerId);
        if (findMarker != null) {
            // The map is invalidated before the marker is selected again by its id.
            mapFragment.activity.getMapDelegate().invalidateMap();
            String markerId = findMarker.id;
            MapFragment.showMarker$default(mapFragment, markerId, null, 2);
        }
    }
}
