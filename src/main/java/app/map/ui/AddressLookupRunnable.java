/*
 * Gathers what the map info panel needs for one location and hands it to the UI thread. It takes a
 * screenshot of the activity, the coordinate text in the user's chosen format and precision, and
 * an optional what3words address, and passes them with the title, description and callback,
 * unchanged, to an UpdateMapInfoTask.
 */
package app.map.ui;

import android.graphics.Bitmap;

import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;
import com.what3words.javasdk.Coordinates;
import com.what3words.javasdk.IEngine;
import com.what3words.javasdk.Optional;

import app.cache.tile.Coordinate;
import app.mapdb.AppPreferences;
import app.map.tile.AppUtils;

public final class AddressLookupRunnable implements Runnable {
  public final MapFragment mapFragment;
  public final LatLng latLng;
  public final String addressTitle;
  public final String addressDescription;
  public final Runnable onDone;

  public AddressLookupRunnable(MapFragment fragment, LatLng latLng, String addressTitle, String addressDescription, Runnable onDone) {
    this.mapFragment = fragment;
    this.latLng = latLng;
    this.addressTitle = addressTitle;
    this.addressDescription = addressDescription;
    this.onDone = onDone;
  }

  @Override
  public final void run() {
    MapFragment mapFragment = this.mapFragment;
    LatLng latLng = this.latLng;
    String addressTitle = this.addressTitle;
    String addressDescription = this.addressDescription;
    Runnable onDone = this.onDone;

    Bitmap bitmap = MsaUtils.captureBitmap(mapFragment.activity);

    final Coordinate coordinate = new Coordinate(latLng.latitude,latLng.longitude);
    String utmCoordinates;
    // Format and precision are read from preferences on every run, so a settings change shows on
    // the next lookup; latitude and longitude text are joined by one space.
    int coordinate1 = AppPreferences.getCoordinatesFormat(mapFragment.activity);
    int coordinate2 = AppPreferences.getCoordinatesPrecision(mapFragment.activity);
    utmCoordinates = coordinate.formatLatitude(coordinate1,coordinate2) + " " + coordinate.formatLongitude(coordinate1,coordinate2);

    String wordsAddress = null;
    final IEngine engine = mapFragment.activity.what3WordsEngine;
    // With no engine, a null Optional or an empty one, the words address stays null.
    if (engine != null) {
      Coordinates what3WordCoordinates =
          new Coordinates(latLng.latitude,latLng.longitude);
      Optional<String> what3WordsCoordinates = engine.convertTo3WA(what3WordCoordinates, AppUtils.getSupportedLanguage());

      if (what3WordsCoordinates != null) {
        wordsAddress = what3WordsCoordinates.orElse(null);
      }
    }

    // Posting through runOnUiThread keeps all view updates on the UI thread, whichever thread ran
    // this task.
    mapFragment.activity.runOnUiThread(new UpdateMapInfoTask(mapFragment,bitmap,utmCoordinates,
        coordinate,wordsAddress,addressTitle,addressDescription,onDone));
  }
}
