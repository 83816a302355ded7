/*
 * Supplies custom info window contents for map markers. Each marker's String tag is resolved to
 * its overlay through the adapter. Only overlays in HTML display mode get the inflated
 * map_info_window view; every other marker gets null, so the map falls back to its default window.
 */
package app.map.overlay2.provider.convert.info;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.at.prironor.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.kml.icon.MarkerOverlay;
import app.map.convert.GoogleMapAdapter;

/**
 * Info window of the map's markers. A marker whose displayMode is 2 shows its title and its snippet
 * as HTML (the snippet holds lines joined by "br" tags); the others keep the map's default window.
 */
public class OverlayManager implements GoogleMap.InfoWindowAdapter {

    public static final int DISPLAY_MODE_HTML = 2;

    public final LayoutInflater inflater;
    public final GoogleMapAdapter adapter;

    public OverlayManager(LayoutInflater inflater, GoogleMapAdapter adapter) {
        this.inflater = inflater;
        this.adapter = adapter;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the map's default window frame and makes the map call getInfoContents for the
        // inner content.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The tag is used as an id only when it is a String; a null or non-String tag means no
        // overlay, so the default contents are used.
        MarkerOverlay overlay = marker.getTag() instanceof String ? adapter.findMarker((String) marker.getTag()) : null;
        if (overlay == null || overlay.displayMode != DISPLAY_MODE_HTML) {
            return null;
        }
        // Inflated without a parent, since the map draws the returned view itself.
        View view = inflater.inflate(R.layout.map_info_window, null);
        TextView title = view.findViewById(R.id.mapInfoWindowTitle);
        TextView snippet = view.findViewById(R.id.mapInfoWindowSnippet);
        title.setText(overlay.title);
        // An empty or null title removes the title row (GONE), so the snippet moves up instead of
        // leaving a blank line.
        title.setVisibility(overlay.title == null || overlay.title.isEmpty() ? View.GONE : View.VISIBLE);
        // A null snippet shows as empty text; otherwise the HTML is parsed, so its "br" tags
        // become line breaks.
        snippet.setText(overlay.snippet == null ? "" : Html.fromHtml(overlay.snippet));
        return view;
    }
}
