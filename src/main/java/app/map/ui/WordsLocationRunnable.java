/*
 * Gathers everything shown for a tapped location and passes it to MapFragment.loadAddress. That
 * covers a captured bitmap of the activity and the coordinates formatted by the user's format and
 * precision preferences. It also covers the what3words address when an engine exists. A
 * DelayedResultCallback carries these values, the address lines, the request id and the completion
 * callback back to the owner.
 */
package app.map.ui;

import kotlin.text.StringsKt;

import android.graphics.Bitmap;

import app.cache.tile.Coordinate;
import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;

import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;
import com.what3words.javasdk.Coordinates;
import com.what3words.javasdk.IEngine;
import com.what3words.javasdk.Optional;

public final class WordsLocationRunnable implements Runnable {
    public final MapFragment owner;
    public final LatLng latLng;
    public final String addressLine1;
    public final String addressLine2;
    public final long requestId;
    public final Runnable onDone;

    public WordsLocationRunnable(MapFragment owner,
                                 LatLng latLng,
                                 String addressLine1,
                                 String addressLine2,
                                 long requestId,
                                 Runnable onDone) {
        this.owner = owner;
        this.latLng = latLng;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.requestId = requestId;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        final MapFragment owner = this.owner;
        final LatLng latLng = this.latLng;
        final String addressLine1 = this.addressLine1;
        final String addressLine2 = this.addressLine2;
        final long requestId = this.requestId;
        final Runnable onDone = this.onDone;
        final Bitmap summary = MsaUtils.captureBitmap(owner.activity);
        Coordinate coordinate = new Coordinate(latLng.latitude, latLng.longitude);
        final int coordinatesFormat = AppPreferences.getCoordinatesFormat(owner.activity);
        final int coordinatesPrecision = AppPreferences.getCoordinatesPrecision(owner.activity);
        // Latitude and longitude are each formatted with the same format and precision and joined
        // by a single space.
        String coordinatesText = coordinate.formatLatitude(coordinatesFormat, coordinatesPrecision) + " " + coordinate.formatLongitude(coordinatesFormat, coordinatesPrecision);
        IEngine what3WordsEngine = owner.activity.what3WordsEngine;
        Optional<String> convertTo3WA;
        String words;
        // No engine, or a null Optional from convertTo3WA, leaves words null, and an empty
        // Optional also becomes null through orElse.
        if (what3WordsEngine != null
                && (convertTo3WA = what3WordsEngine.convertTo3WA(new Coordinates(latLng.latitude, latLng.longitude), AppUtils.getSupportedLanguage())) != null) {
            words = convertTo3WA.orElse(null);
        } else {
            words = null;
        }
        // The flag is true only when each address line is null or passes StringsKt.isBlank.
        // requestId and all other values go unchanged to the callback.
        owner.loadAddress(latLng, (addressLine1 == null || StringsKt.isBlank(addressLine1)) && (addressLine2 == null || StringsKt.isBlank(addressLine2)),
                new DelayedResultCallback(requestId, owner, summary, coordinatesText, coordinate, words, addressLine1, addressLine2, onDone));
    }
}
