/*
 * Shows a single address on the map fragment. The panel is reset and set to show address actions,
 * the point of interest is placed, the camera is moved with a 171 dp offset and the sheet is
 * animated to that height. When the animation ends, AddressMarkerTask receives the same position,
 * texts and onDone callback.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;

import com.at.msa.utils.LatLng;

public final class ShowAddressTask implements Runnable {
    public final MapFragment mapFragment;
    public final LatLng latLng;
    public final String addressTitle;
    public final String addressDescription;
    public final Double altitude;
    public final Runnable onDone;

    public ShowAddressTask(MapFragment mapFragment, LatLng latLng, String addressTitle, String addressDescription,
            Double altitude, Runnable onDone) {
        this.mapFragment = mapFragment;
        this.latLng = latLng;
        this.addressTitle = addressTitle;
        this.addressDescription = addressDescription;
        this.altitude = altitude;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        mapFragment.resetPanel();
        // Recorded as the fragment's selected position before any views change.
        mapFragment.selectedLatLng = latLng;
        mapFragment.binding.panelContent.setVisibility(View.VISIBLE);
        mapFragment.binding.addressActions.setVisibility(View.VISIBLE);
        mapFragment.updateActionButtons(false, false);
        mapFragment.activity.getMapDelegate().showPointOfInterest(latLng.latitude, latLng.longitude, addressTitle,

                addressDescription);
        // The altitude may be null and is passed through as it is.
        mapFragment.moveCamera(latLng, CommonUtils.dpToPx(mapFragment.activity, 171), altitude);
        MapFragment.animateSheet(mapFragment, CommonUtils.dpToPx(mapFragment.activity, 171), 0L,
                new AddressMarkerTask(mapFragment, latLng, addressTitle, addressDescription, onDone), 2);
    }
}
