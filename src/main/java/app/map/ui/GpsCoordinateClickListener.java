/*
 * Handles a tap on the detected-coordinate card. The card's tag carries the parsed Coordinate,
 * which is saved to search history if it is new, then shown as an address on the map before search
 * mode is left. History entries are keyed by a string with a fixed format and precision, so the
 * same point is not stored twice. The displayed title follows the user's coordinate format and
 * precision preferences.
 */
package app.map.ui;

import android.view.View;

import com.at.prironor.R;
import com.at.msa.utils.LatLng;

import java.util.Date;

import app.cache.tile.Coordinate;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;

public final class GpsCoordinateClickListener implements View.OnClickListener {
    public final SearchDelegate owner;

    public GpsCoordinateClickListener(SearchDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        SearchDelegate owner = this.owner;
        // The tag must have been set to a Coordinate when the card was shown; otherwise this cast
        // fails.
        Coordinate tag = (Coordinate) owner.binding.cardView.getTag();
        owner.setResultsVisible(false);
        // A fixed format and precision give a key that does not depend on the user's settings, so
        // changing preferences cannot create a second history row for the same point.
        String placeId = tag.formatLatitude(1, 5) + ", " + tag.formatLongitude(1, 5);
        if (!MapDatabase.getInstance(owner.activity).hasSearchHistoryPlace(placeId)) {
            int format = AppPreferences.getCoordinatesFormat(owner.activity);
            int precision = AppPreferences.getCoordinatesPrecision(owner.activity);
            String title = tag.formatLatitude(format, precision) + " " + tag.formatLongitude(format, precision);
            String description = owner.activity.getString(R.string.main_activity_search_results_coordinate_detected_cardview_title);
            MapDatabase.getInstance(owner.activity)
                    .insertSearchHistoryItem(new Date(), title, description, placeId, null, tag.latitude, tag.longitude, null, null);
            // Trimming happens after the insert, so the new row is included when the history is
            // trimmed with 30.
            MapDatabase.getInstance(owner.activity).trimSearchHistory(30);
        }
        double latitude = tag.latitude;
        double longitude = tag.longitude;
        // A fresh Coordinate is built from the tag's latitude and longitude to format the title
        // that is shown on the map.
        Coordinate coordinate = new Coordinate(latitude, longitude);
        int format = AppPreferences.getCoordinatesFormat(owner.activity);
        int precision = AppPreferences.getCoordinatesPrecision(owner.activity);
        String title = coordinate.formatLatitude(format, precision) + " " + coordinate.formatLongitude(format, precision);
        owner.activity.getAdditionalInfoDelegate().showAddress(new LatLng(latitude, longitude), 14.0, title,
                owner.activity.getString(R.string.main_activity_search_results_gps_coordinate), null);
        // Search mode is left only after the address has been handed to the info panel.
        owner.activity.getSearchDelegate().exitSearchMode();
    }
}
