/*
 * Makes one marker the selected one. It clears the previous selection, records the marker and
 * shows the info panel and indicator, then turns tracking mode on or off from the marker's id. The
 * map's own instance of the marker is found by id and made draggable, and the map animates to the
 * marker's position. Finally the bottom sheet is animated, and a MarkerThreadStarter carrying the
 * completion Runnable is passed to that animation.
 */
package app.map.ui;

import android.view.View;
import com.at.prironor.activity.MainActivity2;
import com.at.msa.utils.LatLng;

import app.kml.icon.MarkerOverlay;

import shared.utils.CommonUtils;

import java.util.Objects;

/**
 * Selects a map marker: shows its info panel, makes it draggable, moves the map to it
 * and animates the bottom sheet.
 */
public final class MarkerSelectRunnable implements Runnable {
    public final MapFragment owner;
    public final MarkerOverlay marker;
    public final Runnable onComplete;

    public MarkerSelectRunnable(MapFragment fragment, MarkerOverlay marker, Runnable onComplete) {
        this.owner = fragment;
        this.marker = marker;
        this.onComplete = onComplete;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.owner;
        MarkerOverlay markerOverlay = this.marker;
        Runnable runnable = this.onComplete;
        // The old selection is cleared first so its state is gone before selectedMarker is
        // replaced.
        mapFragment.clearSelection();
        mapFragment.selectedMarker = markerOverlay;
        mapFragment.binding.markerInfoPanel.setVisibility(View.VISIBLE);
        mapFragment.binding.markerSelectedIndicator.setVisibility(View.VISIBLE);
        String str = markerOverlay.id;
        // Tracking mode is on only for ids starting with "tracking-marker#"; a null id gives null,
        // which never equals TRUE, so it is off.
        mapFragment.setTrackingMode(Objects.equals(str == null ? null : Boolean.valueOf(str.startsWith("tracking-marker#")), Boolean.TRUE), false);
        MainActivity2 mainActivity2 = mapFragment.activity;
        mainActivity2.setBottomPanelVisible(mapFragment.isBottomPanelVisible(CommonUtils.dpToPx(mainActivity2, 171)));
        MapController mapDelegate = mapFragment.activity.getMapDelegate();
        String str2 = markerOverlay.id;
        // The marker is looked up on the map by id, and draggability is set on that result; with
        // no match, nothing is made draggable.
        MarkerOverlay findMarker = mapDelegate.msaMap.findMarker(str2);
        if (findMarker != null) {
            findMarker.setDraggable(true);
        }
        LatLng latLng = markerOverlay.position;
        mapFragment.animateToMarker(latLng, CommonUtils.dpToPx(mapFragment.activity, 171), null);
        // The same 171 dp, converted to pixels for this activity, is used for the panel-visibility
        // check, the map offset and the sheet animation.
        MapFragment.animateSheet(mapFragment, CommonUtils.dpToPx(mapFragment.activity, 171), 0L, new MarkerThreadStarter(mapFragment, markerOverlay, runnable), 2);
    }
}
