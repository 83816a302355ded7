/*
 * Resolves a typed address to a location and passes the outcome back to the main activity. run
 * performs the Geocoder lookup on the thread that runs it and asks for at most one match. It then
 * posts a MainGeoIntentRunnable to the UI thread with the progress dialog, the first Address or
 * null, the activity and the uri, so the dialog can be dismissed there.
 */
package app.ui.callbacks;

import android.location.Address;
import android.location.Geocoder;

import app.trek.dialog.MessageDialogFragment;

import com.at.prironor.activity.MainActivity2;

import java.io.IOException;
import java.util.List;

public final class GeocodeAddressRunnable implements Runnable {
    public final String address;
    public final MainActivity2 activity;
    public final MessageDialogFragment callback;
    public final String uri;

    public final void run() {
        MainActivity2 mainActivity2 = this.activity;
        String address = this.address;
        MessageDialogFragment messageDialogFragment = this.callback;
        String uri = this.uri;
        List list = null;
        try {
            // An IOException leaves list null. A failed lookup and a lookup with no match both end
            // up as a null Address below.
            list = new Geocoder(mainActivity2).getFromLocationName(address, 1);
        } catch (IOException unused) {
        }
        // The UI runnable is posted in every case, including a null Address, so the waiting dialog
        // is handled even when geocoding fails.
        mainActivity2.runOnUiThread(new MainGeoIntentRunnable(messageDialogFragment, list == null ? null : !list.isEmpty() ? (Address) list.get(0) : null, mainActivity2, uri));
    }

    public GeocodeAddressRunnable(MainActivity2 mainActivity2, String address, MessageDialogFragment messageDialogFragment, String uri) {
        this.activity = mainActivity2;
        this.address = address;
        this.callback = messageDialogFragment;
        this.uri = uri;
    }
}
