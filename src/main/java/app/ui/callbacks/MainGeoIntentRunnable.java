/*
 * Finishes handling a geo URI once its address lookup has returned. A found address is formatted
 * into a title and subtitle and shown at zoom 14 through ShowAddressTask, posted to the map
 * fragment's host activity UI thread. A null address logs the URI and shows a long toast.
 */
package app.ui.callbacks;

import android.location.Address;
import android.util.Log;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.msa.utils.LatLng;

import app.map.ui.MapFragment;
import app.map.ui.ShowAddressTask;
import app.trek.dialog.MessageDialogFragment;

public final class MainGeoIntentRunnable implements Runnable {
    public final MessageDialogFragment dialog;
    public final Address address;
    public final MainActivity2 activity;
    public final String uriString;

    public MainGeoIntentRunnable(MessageDialogFragment dialog, Address address, MainActivity2 activity, String uriString){
        this.dialog = dialog;
        this.address = address;
        this.activity = activity;
        this.uriString = uriString;
    }

    @Override public final void run() {
        // The waiting dialog is dismissed on both paths, before either outcome is handled.
        dialog.dismiss();
        if (address != null) {
            MapFragment mapFragment = activity.getAdditionalInfoDelegate();
            Double zoom = 14.0;
            // formatAddress must return at least two entries: index 0 becomes the title and index
            // 1 the subtitle.
            String[] addressLines = mapFragment.formatAddress(address);
            String title = addressLines[0];
            String subtitle = addressLines[1];
            LatLng position = new LatLng(address.getLatitude(), address.getLongitude());
            mapFragment.hostActivity.runOnUiThread(new ShowAddressTask(mapFragment, position, title, subtitle, zoom, null));
        } else {
            Log.e(MainActivity2.class.getName(), "Unable to parse address from URI: " + uriString);
            Toast.makeText(activity, R.string.main_activity_geo_intent_handling_loading_address_failed_toast_message,
                    Toast.LENGTH_LONG).show();
        }
    }
}
