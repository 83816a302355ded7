package app.map.layers;

import shared.utils.CommonUtils;

import com.at.msa.utils.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base abstract class for all tile sources.<br>
 * Provides basic information about source protocol (WMS, XYZ, etc..) and the URL template used to request its tiles.
 */
public abstract class TileSource extends MapLayerBase {
    public enum TileProtocol {
        XYZ,
        WMS,
        WMTS
    }

    /** Define the type of protocol supported by the tileSource */
    public TileProtocol protocol;
    /** Define if offline maps downloads is allowed on the tileSource */
    public boolean bulkDownloadAllowed;
    /** Define if offline maps cache is allowed on the tileSource */
    public boolean cachingAllowed;
    /** URL template of the tiles. */
    public String urlSchema;
    /** User-agent to use for the tile requests, optional. */
    public String userAgent;

    /** Server-part placeholder found in the URL template, such as "{a|b|c}" */
    public String placeholder;
    /** Alternatives listed in the server-part placeholder */
    public String[] placeholderValues;

    /** Minimal zoom level allowed when downloading the tile source */
    public Integer minZoom2;
    /** Maximal zoom level allowed when downloading the tile source */
    public Integer maxZoom2;

    /**
     * Abstract constructor
     *
     * @param protocol {@link TileProtocol} supported by the tileSource
     * @param bulkDownloadAllowed define if offline maps download is allowed on the tileSource
     * @param cachingAllowed define if offline maps cache is allowed on the tileSource
     * @param urlSchema can be either XYZ compliant URL or WMS compliant URL
     * @param userAgent user-agent to use for the tile requests, optional
     * @param minZoom2 minimal zoom allowed when downloading the tile source
     * @param maxZoom2 maximal zoom allowed when downloading the tile source
     */
    public TileSource (final Long id,
                       final String name,
                       final String description,
                       final LatLng tileSize,
                       final int minZoom,
                       final int maxZoom,
                       final boolean displayed,
                       final boolean editable,
                       final int order,
                       final TileSetOrigin origin,
                       final String coordinateSystem,
                       final String attribution,
                       final TileProtocol protocol,
                       final boolean bulkDownloadAllowed,
                       final boolean cachingAllowed,
                       final String urlSchema,
                       final String userAgent,
                       final Integer minZoom2,
                       final Integer maxZoom2) {
        super (id, name, description, tileSize, minZoom, maxZoom, displayed, editable, order, origin,
               coordinateSystem, attribution);

        this.protocol = protocol;
        this.bulkDownloadAllowed = bulkDownloadAllowed;
        this.cachingAllowed = cachingAllowed;
        // urlSchema must be assigned before parseUrlTemplate runs below, since that method reads
        // this field.
        this.urlSchema = urlSchema;
        this.userAgent = userAgent;
        this.minZoom2 = minZoom2;
        this.maxZoom2 = maxZoom2;

        // parse the server-part placeholder to be filled when downloading tiles
        parseUrlTemplate();
    }

    /**
     * Return a JSONObject holding all tile sources information.
     * @return tile source information in a map like structure
     *
     * @throws JSONException if an exception occurred
     */
    @Override
    public JSONObject toJson () throws JSONException {
        final JSONObject json = super.toJson ();

        // org.json drops a key whose value is null, so a null protocol, userAgent or zoom bound
        // leaves its key out of the result.
        json.put ("protocol", protocol == null ? null : protocol.name ());
        json.put ("is-bulk-download-allowed", bulkDownloadAllowed);
        json.put ("is-caching-allowed", cachingAllowed);
        json.put ("url-schema", urlSchema);
        json.put ("user-agent", userAgent);
        json.put ("min-downloadable-zoom-level", minZoom2);
        json.put ("max-downloadable-zoom-level", maxZoom2);

        return json;
    }

    /**
     * Finds a server-part placeholder such as "{a|b|c}" in the URL template and keeps its alternatives.
     */
    public final void parseUrlTemplate () {
        // A null template leaves placeholder and placeholderValues unchanged.
        if (urlSchema != null) {
            // Matches a brace group of two or more letter/digit alternatives joined by '|'. For
            // "{a|b|c}/{z}/{x}/{y}" it finds "{a|b|c}"; "{z}" alone never matches because at least
            // one '|' is required.
            final Pattern pattern = Pattern.compile("(\\{([a-zA-Z0-9]+\\|)+[a-zA-Z0-9]+\\})");
            final Matcher matcher = pattern.matcher(urlSchema);

            // Only the first matching group is kept. Without a match both fields keep their
            // previous values.
            if (matcher.find()) {
                placeholder = matcher.group(1);
                // Drops the braces and splits on '|', so "{a|b|c}" gives ["a", "b", "c"].
                placeholderValues = placeholder.substring(1, placeholder.length() - 1).split("\\|");
            }
        }
    }

    /**
     * Builds the URL of the tile at the given coordinates.
     * @param z the zoom level
     * @param x the x-coordinate of the tile
     * @param y the y-coordinate of the tile
     * @return the URL, or an empty string for an unsupported protocol
     */
    public String getTileUrl(int z, int x, int y) {
        String urlStr = "";

        // protocol must be non-null here, because a switch on a null enum throws
        // NullPointerException. WMTS has no case, so the URL stays empty.
        switch (protocol) {
            case XYZ:
                // Every occurrence is replaced. For example, "{z}/{x}/{y}" with z=3, x=4, y=2
                // gives "3/4/2".
                urlStr = urlSchema.replace("{z}", "" + z)  // zoom
                        .replace("{x}", "" + x)   // tilex
                        .replace("{y}", "" + y);  // tiley
                break;

            case WMS:
                // The two corners come from opposite tile indices, (x, y+1) and (x+1, y), and are
                // written into BBOX as x1,y1,x2,y2.
                double lat1 = CommonUtils.tileToLatitude(y+1, z);
                double lon1 = CommonUtils.tileToLongitude(x, z);
                double lat2 = CommonUtils.tileToLatitude(y, z);
                double lon2 = CommonUtils.tileToLongitude(x+1, z);

                double y1 = CommonUtils.latitudeToMercatorY(lat1);
                double x1 = CommonUtils.degreesToMeters(lon1);
                double y2 = CommonUtils.latitudeToMercatorY(lat2);
                double x2 = CommonUtils.degreesToMeters(lon2);
                String bbox = x1 + "," + y1 + "," + x2 + "," + y2;

                // {CRS} and {SRS} both take coordinateSystem. replaceAll reads '$' and '\' in it
                // as replacement syntax. WIDTH comes from tileSize.latitude and HEIGHT from
                // tileSize.longitude, both truncated to int.
                urlStr = urlSchema.replaceAll("\\{(CRS|SRS)\\}", coordinateSystem)
                        .replace("{BBOX}", bbox)
                        .replace("{WIDTH}", "" + (int) tileSize.latitude)
                        .replace("{HEIGHT}", "" + (int) tileSize.longitude);
                break;
        }

        // pick one of the server parts at random
        if (placeholderValues != null) {
            // This runs on the finished URL for either protocol. placeholderValues and placeholder
            // are always set together, and the whole "{a|b|c}" group is replaced by one
            // alternative.
            String replacement = placeholderValues [CommonUtils.randomInt(0, placeholderValues.length - 1)];
            urlStr = urlStr.replace(placeholder, replacement);
        }

        return urlStr;
    }

    // ----------------------------------------------------------------------------------------------------------------
}
