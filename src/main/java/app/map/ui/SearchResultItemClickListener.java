/*
 * Handles a tap on a search result row; the adapter mixes three item kinds. A place suggestion or
 * a three-word address suggestion is saved to search history unless its place id is already
 * stored, shown on the map at zoom 14, and then search mode is exited. A history item instead gets
 * its date refreshed in the database and is shown after the list's next pre-draw. Whatever the
 * kind, the results list is hidden afterwards.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;

import com.at.prironor.R;
import com.at.prironor.model.entity.SearchHistoryItem;
import com.at.msa.utils.LatLng;
import com.what3words.javasdk.Coordinates;
import com.what3words.javasdk.Suggestion;

import java.util.Date;

import app.cache.tile.Coordinate;
import app.gallery.SearchSuggestionAdapter;
import app.mapdb.MapDatabase;

public final class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
    public final SearchDelegate owner;

    public SearchResultItemClickListener(SearchDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SearchDelegate owner = this.owner;
        CommonUtils.hideKeyboard(owner.activity);
        // getItem may return any of the three types below; any other type falls through to hiding
        // the results.
        Object item = owner.resultsAdapter.getItem(position);
        Double zoom = 14.0;
        if (item instanceof SearchSuggestionAdapter.SuggestionItem) {
            SearchSuggestionAdapter.SuggestionItem result = (SearchSuggestionAdapter.SuggestionItem) item;
            // Place suggestions are keyed as "photon_" plus their OSM id, so repeating the same
            // search does not add a second history row.
            if (!MapDatabase.getInstance(owner.activity).hasSearchHistoryPlace("photon_" + result.osmId)) {
                String title = result.name;
                String description = result.address;
                MapDatabase.getInstance(owner.activity)
                        .insertSearchHistoryItem(new Date(), title, description, "photon_" + result.osmId, null,
                                result.location.latitude, result.location.longitude, null, null);
                MapDatabase.getInstance(owner.activity).trimSearchHistory(30);
            }
            Coordinate coordinate = result.location;
            owner.activity.getAdditionalInfoDelegate().showAddress(new LatLng(coordinate.latitude, coordinate.longitude), zoom,
                    result.name, result.address, null);
            owner.activity.getSearchDelegate().exitSearchMode();
        } else if (item instanceof SearchHistoryItem) {
            SearchHistoryItem historyItem = (SearchHistoryItem) item;
            // The existing entry is stamped with the current time instead of a duplicate being
            // inserted, so the place stays in history once.
            historyItem.setDate(new Date());
            SQLiteDatabase writableDatabase = MapDatabase.getInstance(owner.activity).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("date", MapDatabase.dateFormat.format(historyItem.getDate()));
            values.put("title", historyItem.getTitle());
            values.put("description", historyItem.getDescription());
            values.put("place_id", historyItem.getPlaceId());
            values.put("attribution", historyItem.getAttribution());
            values.put("latitude", historyItem.getLatitude());
            values.put("longitude", historyItem.getLongitude());
            values.put("phone_number", historyItem.getPhoneNumber());
            values.put("website_url", historyItem.getWebsiteUrl());
            // Every column is rewritten from the item and matched by its id; of these values only
            // the date was changed here.
            writableDatabase.update("SEARCH_HISTORY_ITEM", values, "id_search_history_item = ?",
                    new String[]{String.valueOf(historyItem.getId())});
            // The history item is shown through SearchHistoryShowTask once the list has passed its
            // next pre-draw.
            CommonUtils.runAfterPreDraw(owner.binding.listView, new SearchHistoryShowTask(owner, historyItem));
        } else if (item instanceof Suggestion) {
            Suggestion suggestion = (Suggestion) item;
            // convertToCoordinates returns an Optional; an address that cannot be resolved yields
            // null, and the tap then does nothing but hide the results.
            Coordinates coordinates = (Coordinates) owner.what3WordsEngine.convertToCoordinates(suggestion.threeWordAddress).orElse(null);
            if (coordinates != null) {
                // The three-word address serves as both title and place id, so it is deduplicated
                // like the other kinds.
                if (!MapDatabase.getInstance(owner.activity).hasSearchHistoryPlace(suggestion.threeWordAddress)) {
                    String threeWordAddress = suggestion.threeWordAddress;
                    String description = owner.activity.getString(R.string.main_activity_search_results_w3w_coordinate);
                    MapDatabase.getInstance(owner.activity)
                            .insertSearchHistoryItem(new Date(), threeWordAddress, description, threeWordAddress, null,
                                    coordinates.lat, coordinates.lng, null, null);
                    MapDatabase.getInstance(owner.activity).trimSearchHistory(30);
                }
                owner.activity.getAdditionalInfoDelegate().showAddress(new LatLng(coordinates.lat, coordinates.lng), zoom,
                        suggestion.threeWordAddress,
                        owner.activity.getString(R.string.main_activity_search_results_w3w_coordinate), null);
                owner.activity.getSearchDelegate().exitSearchMode();
            }
        }
        // Runs for every kind, including an unresolved three-word address or an unknown item type.
        owner.setResultsVisible(false);
    }
}
