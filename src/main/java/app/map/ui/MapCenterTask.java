/*
 * Starts showing a picked location in the info card. It clears the old selection, records the new
 * point, shows the loading view and info layout, hides the route actions, and places a
 * point-of-interest marker. It then centers the map and animates the sheet.
 * ShowLocationThreadStarter is given to animateSheet as the follow-up step and receives the point,
 * title, marker id and onDone.
 */
package app.map.ui;

import android.view.View;
import com.at.msa.utils.LatLng;

import shared.utils.CommonUtils;

// Shows a location in the info card: clears the previous selection, places the location marker,
// centers the map and slides the card in, then runs ShowLocationThreadStarter
public final class MapCenterTask implements Runnable {
    public final MapFragment mapFragment;
    public final LatLng latLng;
    public final String title;
    public final Double elevation;
    public final String markerId;
    public final Runnable onDone;

    public MapCenterTask(MapFragment mapFragment,
                         LatLng latLng,
                         String title,
                         Double elevation,
                         String markerId,
                         Runnable onDone) {
        this.mapFragment = mapFragment;
        this.latLng = latLng;
        this.title = title;
        this.elevation = elevation;
        this.markerId = markerId;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        LatLng latLng = this.latLng;
        String title = this.title;
        Double elevation = this.elevation;
        String markerId = this.markerId;
        Runnable onDone = this.onDone;
        mapFragment.clearSelection();
        mapFragment.selectedLatLng = latLng;
        mapFragment.ui.loadingView.setVisibility(View.VISIBLE);
        mapFragment.ui.infoLayout.setVisibility(View.VISIBLE);
        mapFragment.showRouteActions(false, false);
        mapFragment.activity.getMapDelegate().showPointOfInterest(latLng.latitude, latLng.longitude, title, null);

        // The 171 dp offset given to centerMapOn equals the sheet height passed to animateSheet
        // and the base card height used by InfoPanelCallback.
        mapFragment.centerMapOn(latLng, CommonUtils.dpToPx(mapFragment.activity, 171), elevation);
        MapFragment.animateSheet(mapFragment, CommonUtils.dpToPx(mapFragment.activity, 171), 0L, new ShowLocationThreadStarter(mapFragment, latLng, title, markerId, onDone), 2);
    }

}
