/*
 * Extends TileSource with an opacity and a stacking order and converts the combined fields to and
 * from a flat JSONObject. fromJson reads the same keys as TileSetConfig.fromJson, minus type, plus
 * z-index and alpha. toJson appends those two keys to the TileSource output.
 */
package app.map.layers;

import com.at.msa.utils.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific implementation of TileSource allowing to specify an order plus transparency
 */
public class ZIndexedTileSet extends TileSource
{
    /**
     * Opacity of the tile set
     */
    public float alpha;

    /**
     * Stacking order of the tile set
     */
    public int zIndex;

    /**
     * All parameters but the last two go to TileSource unchanged; note that zIndex precedes alpha
     * here, the reverse of the field order.
     */
    public ZIndexedTileSet(Long id,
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
                           Integer minDownloadableZoomLevel,
                           Integer maxDownloadableZoomLevel,
                           int zIndex,
                           float alpha)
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
                minDownloadableZoomLevel,
                maxDownloadableZoomLevel);

        this.zIndex = zIndex;
        this.alpha = alpha;
    }
    
    /**
     * Deserializes a tile set from JSON
     */
    public static ZIndexedTileSet fromJson(JSONObject json)
            throws JSONException
    {
        // id, attribution, protocol, user-agent and the two downloadable zoom keys are optional
        // and read as null when missing; the others are required and throw JSONException if
        // absent.
        Long id = json.has("id") ? json.getLong("id") : null;
        String title = json.getString("title");
        // description is required here, unlike in MapSourceConfig.fromJson.
        String description = json.getString("description");
        // tile-width is used as the latitude and tile-height as the longitude, e.g. 256 and 512
        // give LatLng(256, 512).
        LatLng tileSize = new LatLng(json.getDouble("tile-width"), json.getDouble("tile-height"));
        int minZoomLevel = json.getInt("min-zoom-level");
        int maxZoomLevel = json.getInt("max-zoom-level");
        boolean isDisplayed = json.getBoolean("is-displayed");
        boolean isEditable = json.getBoolean("is-editable");
        int hierarchicalPosition = json.getInt("position");
        // The origin must be NORTH_WEST or SOUTH_WEST exactly; any other string throws
        // IllegalArgumentException.
        MapLayerBase.TileSetOrigin origin = MapLayerBase.TileSetOrigin.valueOf(json.getString("tile-set-origin"));
        String coordinateSystem = json.getString("coordinate-reference-system");
        String attribution = json.has("attribution") ? json.getString("attribution") : null;
        // A protocol name that TileProtocol lacks throws IllegalArgumentException rather than
        // JSONException.
        TileProtocol protocol = json.has("protocol") ? TileProtocol.valueOf(json.getString("protocol")) : null;
        boolean isBulkDownloadAllowed = json.getBoolean("is-bulk-download-allowed");
        boolean isCachingAllowed = json.getBoolean("is-caching-allowed");
        String urlSchema = json.getString("url-schema");
        String applicationUserAgent = json.has("user-agent") ? json.getString("user-agent") : null;
        Integer minDownloadableZoom = json.has("min-downloadable-zoom-level") ? json.getInt("min-downloadable-zoom-level") : null;
        Integer maxDownloadableZoom = json.has("max-downloadable-zoom-level") ? json.getInt("max-downloadable-zoom-level") : null;

        // z-index has no default, so a JSON object lacking it can't be read as a ZIndexedTileSet.
        int zIndex = json.getInt("z-index");
        // A missing alpha means fully opaque; a value such as 0.5 is narrowed from double to
        // float.
        float alpha = json.has("alpha") ? (float) json.getDouble("alpha") : 1.0f;

        return new ZIndexedTileSet(id,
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
                zIndex,
                alpha
        );
    }

    /**
     * Serialize tile source
     */
    @Override
    public JSONObject toJson()
            throws JSONException
    {
        // super.toJson supplies the shared keys; this class only adds z-index and alpha, the two
        // keys fromJson reads beyond the common set.
        final JSONObject json = super.toJson();

        json.put("z-index", zIndex);
        // alpha is written as a number, so fromJson's getDouble reads it back; 0.5f returns as
        // 0.5.
        json.put("alpha", alpha);

        return json;
    }
}
