/*
 * List adapter for a place search box that holds mixed suggestion objects and renders each by
 * type: history entries, geocoder places and three-word addresses. fetchSuggestions builds
 * geocoder query URLs from the current language, map zoom and search bounds, parseFeatures turns
 * each GeoJSON response into SuggestionItem objects, and removeDuplicates trims near-identical
 * names. SearchSuggestionFilter runs the search off the main thread and reads lastQuery,
 * fallbackUsed, searchBounds and engine, so these fields are state shared between the adapter and
 * its filter.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.at.prironor.R;
import com.at.prironor.model.entity.SearchHistoryItem;
import com.at.msa.utils.BoundingBox;
import com.at.msa.utils.LatLng;
import com.at.msa.utils.MsaUtils;
import com.what3words.javasdk.IEngine;
import com.what3words.javasdk.Suggestion;

import app.cache.tile.Coordinate;
import app.map.tile.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestionAdapter extends ArrayAdapter<Object> implements Filterable {

    /**
     * Must be a SearchDelegateListener at run time, since the filter casts it to that type to
     * update the search UI; when null the filter publishes nothing.
     */
    public SearchListener listener;
    /**
     * Its center is the point online searches are biased toward and the focus for three-word
     * suggestions.
     */
    public BoundingBox searchBounds;
    public int layoutResource;
    /**
     * Latest constraint seen by the filter; results for any other query are discarded when
     * published.
     */
    public CharSequence lastQuery;
    /**
     * Set after the first failed geocoder request; from then on fetchSuggestions does not retry
     * and the filter picks the other default base URL.
     */
    public boolean fallbackUsed = false;
    /**
     * Decides whether and how strongly searches are biased toward searchBounds; see
     * fetchSuggestions.
     */
    public float mapZoom;
    /**
     * When null, no three-word suggestions are requested.
     */
    public IEngine engine;

    public SearchSuggestionAdapter(Context context, int resourceId,
                                   SearchListener listener) {
        super(context, resourceId);
        layoutResource = resourceId;
        searchBounds = DEFAULT_BOUNDS;
        this.listener = listener;
    }

    /**
     * Spans every latitude and longitude; used until searchBounds is replaced.
     */
    public static final BoundingBox DEFAULT_BOUNDS = new BoundingBox(new LatLng(-90, -180),
            new LatLng(90, 180));

    // Drops items that share a name with an already kept item lying close to it
    public final ArrayList<SuggestionItem> removeDuplicates(
            ArrayList<SuggestionItem> suggestions,
            Integer limit) {
        // Input order is kept and each item is compared only with items already kept, so the first
        // of a group wins. Two items match when names are equal and they lie under 500 apart, or
        // under 10000 apart with equal addresses, in the units MsaUtils.distanceBetween returns.
        ArrayList<SuggestionItem> newList = new ArrayList<>();
        for (SuggestionItem item: suggestions) {
            boolean isDuplicate = false;
            for (SuggestionItem newItem: newList) {
                double distance = MsaUtils.distanceBetween(new LatLng(newItem.location.latitude,
                        newItem.location.longitude),
                        new LatLng(item.location.latitude, item.location.longitude));
                if (newItem.name.equals(item.name) && (distance < 500 ||
                        (distance < 10000 && newItem.address.equals(item.address)))) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                newList.add(item);
            }
            // A null limit keeps everything; otherwise scanning stops once limit items are kept,
            // e.g. limit 6 ignores all input after the sixth distinct item.
            if (limit != null && newList.size() == limit) {
                break;
            }
        }
        return newList;
    }

    /**
     * Returns up to six places for query from the geocoder at urlBase, or an empty list once a
     * retry has also failed.
     */
    public final ArrayList<SuggestionItem> fetchSuggestions(String urlBase, String query) {
        String currentLanguage = shared.utils.CommonUtils.currentLanguage();
        String language = currentLanguage;
        List<String> availableLanguages = new ArrayList<>();
        availableLanguages.add(new Locale("de").getLanguage());
        availableLanguages.add(new Locale("en").getLanguage());
        availableLanguages.add(new Locale("it").getLanguage());
        availableLanguages.add(new Locale("fr").getLanguage());
        if (urlBase.equals("https://photon.geocoder.example")) {
            availableLanguages.add(new Locale("es").getLanguage());
            availableLanguages.add(new Locale("nl").getLanguage());
        }
        // Unsupported interface languages fall back to English; es and nl are accepted only for
        // the one base URL checked above.
        if (!availableLanguages.contains(language)) {
            language = "en";
        }
        String searchURL = urlBase + "/api/?q=";
        // If encoding fails the query is left out of the URL and the request still goes ahead.
        try {
            searchURL += URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchURL += "&lang=" + language;
        try {
            float biasScale;
            // At zoom 8 or lower one unbiased request asks for 7 hits and keeps up to 6 distinct
            // ones; higher zooms run a biased and an unbiased request.
            if (mapZoom <= 8) {
                return removeDuplicates(parseFeatures(searchURL + "&limit=7"), 6);
            } else if (mapZoom > 8 && mapZoom < 14) {
                // Grows linearly from 1.6 at zoom 8 to 6 at zoom 14
                biasScale = (mapZoom - 8.0f) * 0.73333335f + 1.6f;
            } else if (mapZoom >= 14) {
                biasScale = 6.0f;
            } else {
                // Reached only when mapZoom is NaN, since every other value passes one of the
                // comparisons above.
                biasScale = 1.6f;
            }
            int limit;
            String biasedURL = searchURL + "&lat=" + searchBounds.getCenter().latitude + "&lon=" +
                    searchBounds.getCenter().longitude;
            biasedURL += "&location_bias_scale=" + biasScale;
            ArrayList<SuggestionItem> biased = removeDuplicates(
                    parseFeatures(biasedURL + "&limit=4"), null);
            // The unbiased request fills the rest with one spare for duplicates: 4 biased hits ask
            // for 3 more, none ask for 7; the final pass keeps biased hits first and caps the
            // merged list at 6.
            limit = 6 - biased.size() + 1;
            ArrayList<SuggestionItem> results = parseFeatures(searchURL + "&limit=" + limit);
            biased.addAll(results);
            return removeDuplicates(biased, 6);
        } catch (Exception e) {
            // Any failure, such as a network or JSON error, retries once against the base URL in
            // preferences; the flag prevents a second retry, so a failing retry logs and yields an
            // empty list.
            if (!fallbackUsed) {
                fallbackUsed = true;
                return fetchSuggestions(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("PLACE_SEARCH_BASE_URL", "https://photon.komoot.de"), query);
            } else {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }
    }

    /**
     * Builds one SuggestionItem per GeoJSON feature; a missing features, properties, geometry or
     * name key throws JSONException to the caller.
     */
    public final ArrayList<SuggestionItem> parseFeatures(String urlString)
            throws IOException, JSONException {
        JSONObject root = AppUtils.fetchJson(urlString);
        JSONArray featuresArray = root.getJSONArray("features");
        ArrayList<SuggestionItem> suggestions = new ArrayList<>();
        for (int i = 0; i < featuresArray.length(); i++) {
            JSONObject feature = featuresArray.getJSONObject(i);
            JSONObject properties = feature.getJSONObject("properties");
            // GeoJSON stores a point as longitude then latitude, so index 1 is latitude.
            double latitude = feature.getJSONObject("geometry").getJSONArray("coordinates").getDouble(1);
            double longitude = feature.getJSONObject("geometry").getJSONArray("coordinates").getDouble(0);
            String name = properties.getString("name");
            // Features with an empty name are skipped.
            if (name == null || name.isEmpty()) {
                continue;
            }
            String osmType = properties.has("osm_type") ? properties.getString("osm_type") : "";
            String osmId = properties.has("osm_id") ? properties.getString("osm_id") : "";
            String osmKey = properties.has("osm_key") ? properties.getString("osm_key") : "";
            String osmValue = properties.has("osm_value") ? properties.getString("osm_value") : "";
            String houseNo = properties.has("housenumber") ?
                    properties.getString("housenumber") : "";
            String street = properties.has("street") ? properties.getString("street") : "";
            String zipCode = properties.has("postcode") ? properties.getString("postcode") : "";
            String city = properties.has("city") ? properties.getString("city") : "";
            String state = properties.has("state") ? properties.getString("state") : "";
            String country = properties.has("country") ? properties.getString("country") : "";
            // Parts are joined pairwise, then with commas, skipping empty ones: housenumber 12,
            // street Main St, postcode 1000, city Town and country Land give 12 Main St, 1000
            // Town, Land.
            if (!houseNo.isEmpty() && !street.isEmpty()) {
                street = houseNo + " " + street;
            } else if (street.isEmpty()) {
                street = "";
            }
            if (!zipCode.isEmpty() && !city.isEmpty()) {
                zipCode = zipCode + " " + city;
            } else if (zipCode.isEmpty() && !city.isEmpty()) {
                zipCode = city;
            } else if (zipCode.isEmpty()) {
                zipCode = "";
            }
            if (!state.isEmpty() && !country.isEmpty()) {
                state = state + " " + country;
            } else if (state.isEmpty() && !country.isEmpty()) {
                state = country;
            } else if (state.isEmpty()) {
                state = "";
            }
            String address = "";
            if (!street.isEmpty()) {
                address = address + street;
            }
            if (!zipCode.isEmpty()) {
                if (!address.isEmpty()) {
                    address = address + ", ";
                }
                address = address + zipCode;
            }
            if (!state.isEmpty()) {
                if (!address.isEmpty()) {
                    address = address + ", ";
                }
                address = address + state;
            }
            suggestions.add(new SuggestionItem(name, address, new Coordinate(latitude, longitude),
                    osmType, osmId, osmKey, osmValue));
        }
        return suggestions;
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call; all of them share this adapter's state.
        return new SearchSuggestionFilter(this);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled row view when given one; inflating needs the context to be an
        // Activity, or the cast throws.
        if (convertView == null) {
            Activity activity = (Activity) getContext();
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResource, parent, false);
        } else {
            view = convertView;
        }
        ImageView icon = view.findViewById(R.id.imageview);
        TextView textViewTitle = view.findViewById(R.id.titleTextView);
        TextView textViewDetails = view.findViewById(R.id.detailsTextView);
        Object result = getItem(position);
        if (result instanceof SearchHistoryItem) {
            SearchHistoryItem suggestion = (SearchHistoryItem) result;
            textViewTitle.setText(suggestion.getTitle());
            textViewDetails.setText(suggestion.getDescription());
            icon.setImageResource(R.drawable.ic_action_history_dark);
        } else if (result instanceof PlaceholderItem) {
            // Placeholder items cannot be rendered
            PlaceholderItem suggestion = (PlaceholderItem) result;
            Objects.requireNonNull(suggestion);
            throw new NullPointerException();
        } else if (result instanceof SuggestionItem) {
            SuggestionItem suggestion = (SuggestionItem) result;
            textViewTitle.setText(suggestion.name);
            textViewDetails.setText(suggestion.address);
            icon.setImageResource(R.drawable.ic_map_marker_dark);
        } else if (result instanceof Suggestion) {
            Suggestion suggestion = (Suggestion) result;
            textViewTitle.setText(suggestion.threeWordAddress);
            // Without a nearest place the second line starts with a comma, e.g. ", " followed by
            // the country name in the device language.
            String secondLine = (String) suggestion.nearestPlace.orElse("");
            String countryName = new Locale(Locale.getDefault().getLanguage(),
                    suggestion.countryCode).getDisplayCountry();
            textViewDetails.setText(secondLine + ", " + countryName);
            icon.setImageResource(R.drawable.ic_logo_w3w);
        }
        return view;
    }

    /**
     * Carries no methods; the filter relies on the concrete SearchDelegateListener type.
     */
    public interface SearchListener {
    }

    /**
     * Inner class, so each instance belongs to an adapter; of the constructor arguments only name,
     * address, location and osmId are stored.
     */
    public class SuggestionItem {
        public Coordinate location;
        public String name, address, osmId;

        public SuggestionItem(String name, String address, Coordinate location,
                              String osmType, String osmId, String osmKey,
                              String osmValue) {
            this.name = name;
            this.address = address;
            this.location = location;
            this.osmId = osmId;
        }
    }

    public class PlaceholderItem {
    }
}
