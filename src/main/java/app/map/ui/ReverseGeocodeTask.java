/*
 * Blocking reverse geocode of one position, done off the UI thread, that reports back on the UI
 * thread. Android's Geocoder is asked for at most one address, and the fragment extracts its
 * lines. A non-empty result goes to CallbackDispatchTask, while no address, no lines or an
 * IOException all lead to AddressErrorTask.
 */
package app.map.ui;

import android.location.Address;
import android.location.Geocoder;

import com.at.msa.utils.LatLng;

import java.io.IOException;
import java.util.List;

import app.prironor.api.ResultCallback;
import kotlin.jvm.internal.Ref;

public final class ReverseGeocodeTask implements Runnable {
    public final MapFragment mapFragment;
    public final LatLng position;
    public final ResultCallback callback;

    public ReverseGeocodeTask(MapFragment mapFragment, LatLng position, ResultCallback callback) {
        this.mapFragment = mapFragment;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A Ref holder lets the lines reach CallbackDispatchTask, which reads its element when it
        // runs.
        Ref.ObjectRef<String[]> addressLines = new Ref.ObjectRef<>();
        try {
            List<Address> fromLocation = new Geocoder(mapFragment.activity).getFromLocation(position.latitude, position.longitude, 1);
            if (fromLocation != null && !fromLocation.isEmpty()) {
                addressLines.element = mapFragment.getAddressLines(fromLocation.get(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] lines = addressLines.element;
        // the result is delivered on the UI thread
        if (lines != null && lines.length != 0) {
            mapFragment.activity.runOnUiThread(new CallbackDispatchTask(callback, addressLines));
        } else {
            mapFragment.activity.runOnUiThread(new AddressErrorTask(callback, mapFragment));
        }
    }
}
