/*
 * Extends TileSource with a TileSetType tag and maps the whole set of fields to and from a flat
 * JSONObject. fromJson reads each key separately and passes the values in constructor order.
 * toJson adds the type name to what TileSource.toJson produces, and fromJson reads it back with
 * valueOf.
 */
package app.map.layers;

import com.at.msa.utils.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific implementation of TileSource adding a tile set type
 */
public class TileSetConfig
    extends TileSource
{
    /**
     * The names are written and read as strings, so renaming a constant breaks reading of stored
     * JSON that uses the old name.
     */
    public enum TileSetType
    {
        NONE,
        PRIRONOR_MAPS_TOPO,
        GOOGLE_MAPS_NORMAL,
        GOOGLE_MAPS_TERRAIN,
        GOOGLE_MAPS_SATELLITE,
        GOOGLE_MAPS_HYBRID,
        CUSTOM,
        PLUGIN,
    }

    /**
     * Tile set type
     */
    public TileSetType type;

    /**
     * Passes all but the last argument through to TileSource unchanged and keeps type for this
     * class; the download zoom bounds are Integer so that they can be null when the JSON lacks
     * them.
     */
    public TileSetConfig(Long id,
                         String title,
                         String description,
                         LatLng tileSize,
                         int minZoomLevel,
                         int maxZoomLevel,
                         boolean isDisplayed,
                         boolean isEditable,
                         int hierarchicalPosition,
                         MapLayerBase.TileSetOrigin origin,
                         String coordinateSystem,
                         String attribution,
                         TileProtocol protocol,
                         boolean isBulkDownloadAllowed,
                         boolean isCachingAllowed,
                         String urlSchema,
                         String applicationUserAgent,
                         Integer minDownloadableZoom,
                         Integer maxDownloadableZoom,
                         TileSetType type)
    {
        super(id,
                title,
                description,
                tileSize,
                minZoomLevel,
                maxZoomLevel,
                isDisplayed,
                isEditable,
                hierarchicalPosition,
                origin,
                coordinateSystem,
                attribution,
                protocol,
                isBulkDownloadAllowed,
                isCachingAllowed,
                urlSchema,
                applicationUserAgent,
                minDownloadableZoom,
                maxDownloadableZoom);

        this.type = type;
    }

    /**
     * Builds a tile set from one JSON object, such as an element of the base-map-sources array.
     */
    public static TileSetConfig fromJson(JSONObject json)
            throws JSONException
    {
        Long id = json.has("id") ? json.getLong("id") : null;
        String title = json.getString("title");
        // Unlike MapSourceConfig.fromJson, description is required here, so a missing key throws
        // JSONException and, inside parseBaseMapSources, drops the entry.
        String description = json.getString("description");
        LatLng tileSize = new LatLng(json.getDouble("tile-width"), json.getDouble("tile-height"));
        int minZoomLevel = json.getInt("min-zoom-level");
        int maxZoomLevel = json.getInt("max-zoom-level");
        boolean isDisplayed = json.getBoolean("is-displayed");
        boolean isEditable = json.getBoolean("is-editable");
        int hierarchicalPosition = json.getInt("position");
        MapLayerBase.TileSetOrigin origin = MapLayerBase.TileSetOrigin.valueOf(json.getString("tile-set-origin"));
        String coordinateSystem = json.getString("coordinate-reference-system");
        String attribution = json.has("attribution") ? json.getString("attribution") : null;
        // protocol, user-agent and both downloadable zoom keys are optional and become null when
        // absent; a protocol name not in TileProtocol throws IllegalArgumentException.
        TileProtocol protocol = json.has("protocol") ? TileProtocol.valueOf(json.getString("protocol")) : null;
        boolean isBulkDownloadAllowed = json.getBoolean("is-bulk-download-allowed");
        boolean isCachingAllowed = json.getBoolean("is-caching-allowed");
        String urlSchema = json.getString("url-schema");
        String applicationUserAgent = json.has("user-agent") ? json.getString("user-agent") : null;
        // getInt is only called when the key exists, so an absent key yields null rather than 0.
        Integer minDownloadableZoom = json.has("min-downloadable-zoom-level") ? json.getInt("min-downloadable-zoom-level") : null;
        Integer maxDownloadableZoom = json.has("max-downloadable-zoom-level") ? json.getInt("max-downloadable-zoom-level") : null;

        // type is required; an absent key throws JSONException, an unknown name
        // IllegalArgumentException.
        TileSetType type = TileSetType.valueOf(json.getString("type"));

        return new TileSetConfig(id,
                title,
                description,
                tileSize,
                minZoomLevel,
                maxZoomLevel,
                isDisplayed,
                isEditable,
                hierarchicalPosition,
                origin,
                coordinateSystem,
                attribution,
                protocol,
                isBulkDownloadAllowed,
                isCachingAllowed,
                urlSchema,
                applicationUserAgent,
                minDownloadableZoom,
                maxDownloadableZoom,
                type);
    }

    /**
     * Serialize tile source
     */
    @Override
    public JSONObject toJson()
            throws JSONException
    {
        JSONObject json = super.toJson();

        // Written by name, e.g. CUSTOM becomes "CUSTOM", which is the form valueOf in fromJson
        // expects.
        json.put("type", this.type.name());

        return json;
    }
}
