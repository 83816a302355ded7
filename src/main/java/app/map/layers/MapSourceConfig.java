/*
 * Describes an offline map file as a layer. It has the fields inherited from MapLayerBase plus
 * opacity, stacking order, layer kind, file and image format, geographic bounds, the source file
 * and a list of base map tile sets. fromJson and toJson convert it to and from one flat
 * JSONObject, with the tile set list nested as a JSON array string that parseBaseMapSources and
 * toJsonArray read and write. A missing required key makes fromJson throw JSONException, while a
 * bad tile set entry or image format is logged and dropped or defaulted.
 */
package app.map.layers;

import com.at.msa.utils.LatLng;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a map file with all required specification for being displayed in the application.
 */
public class MapSourceConfig
    extends MapLayerBase
{
    /**
     * Role of the map: BASE is also what fromJson assumes when the JSON names no layer kind.
     */
    public enum LayerKind
    {
        OVERLAY,
        BASE
    }

    public enum FileType
    {
        MBTILES,
        ZIP
    }

    /**
     * Encoding of the tiles; fromJson falls back to JPG when the name is absent or unknown.
     */
    public enum ImageFormat
    {
        JPG,
        PNG,
        PBF
    }

    /**
     * Opacity of the map layer
     */
    public float alpha;

    /**
     * Stacking order of the map layer
     */
    public int zIndex;

    /**
     * Whether the map serves as base layer or as overlay
     */
    public LayerKind type;

    /**
     * File format of the map
     */
    public FileType fileType;

    public ImageFormat imageFormat;

    /**
     * Base map tile sets used with this map
     */
    public ArrayList<TileSetConfig> baseMapSources;

    /**
     * Southern extremity of geographical bounds
     */
    public double south;

    /**
     * Western extremity of geographical bounds
     */
    public double west;

    /**
     * Northern extremity of geographical bounds
     */
    public double north;

    /**
     * Eastern extremity of geographical bounds
     */
    public double east;

    /**
     * Reference to original map file
     */
    public File sourceFile;

    /**
     * Stores each argument as given, with no range check on zoom, alpha or bounds; baseMapSources
     * is kept as the same list object, not a copy.
     */
    public MapSourceConfig(Long id,
                           String title,
                           String description,
                           LatLng tileSize,
                           int minZoom,
                           int maxZoom,
                           boolean displayed,
                           boolean editable,
                           int position,
                           MapLayerBase.TileSetOrigin origin,
                           String coordinateSystem,
                           String attribution,
                           int zIndex,
                           float alpha,
                           LayerKind type,
                           FileType fileType,
                           ImageFormat imageFormat,
                           ArrayList<TileSetConfig> baseMapSources,
                           double south,
                           double west,
                           double north,
                           double east,
                           File sourceFile)
    {
        super(id,
              title,
              description,
              tileSize,
              minZoom,
              maxZoom,
              displayed,
              editable,
              position,
              origin,
              coordinateSystem,
              attribution);

        this.zIndex = zIndex;
        this.alpha = alpha;
        this.type = type;
        this.fileType = fileType;
        this.imageFormat = imageFormat;
        this.baseMapSources = baseMapSources;
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
        this.sourceFile = sourceFile;
    }

    /**
     * Builds the tile set list from a JSON array string such as the one toJson writes under
     * base-map-sources.
     */
    public static ArrayList<TileSetConfig> parseBaseMapSources(String jsonString) {
        ArrayList<TileSetConfig> baseMapSources = new ArrayList<>();
        JSONArray baseMapsJson;
        try {
            baseMapsJson = new JSONArray(jsonString);
        } catch (JSONException | NullPointerException e) {
            // A null or malformed string gives an empty list instead of an exception.
            baseMapsJson = new JSONArray();
        }
        for (int i = 0; i < baseMapsJson.length(); i++) {
            try {
                JSONObject baseMapJson = baseMapsJson.getJSONObject(i);
                // An element that is not an object or lacks a required key is logged and skipped,
                // so of three entries with one bad, two are returned.
                TileSetConfig baseMapSource = TileSetConfig.fromJson(baseMapJson);
                baseMapSources.add(baseMapSource);
            } catch (JSONException jE) {
                jE.printStackTrace();
            }
        }
        return baseMapSources;
    }

    /**
     * Inverse of parseBaseMapSources: each tile set's toJson result is appended in list order, and
     * any that throws JSONException is left out.
     */
    public static JSONArray toJsonArray(ArrayList<TileSetConfig> baseMapSources) {
        JSONArray baseMapsJson = new JSONArray();
        for (TileSetConfig baseMapSource : baseMapSources) {
            try {
                JSONObject baseMapJson = baseMapSource.toJson();
                baseMapsJson.put(baseMapJson);
            } catch (JSONException jE) {
                jE.printStackTrace();
            }
        }
        return baseMapsJson;
    }

    /**
     * Reads the flat layout written by toJson. id, description, attribution, alpha, type,
     * file-type, image-format and base-map-sources are optional; every other key is required.
     */
    public static MapSourceConfig fromJson(JSONObject json)
        throws JSONException
    {
        Long id = json.has("id") ? json.getLong("id") : null;
        String title = json.getString("title");
        String description = json.has("description") ? json.getString("description") : null;
        // tile-width becomes the latitude and tile-height the longitude of tileSize, the same
        // pairing MapLayerBase.toJson writes.
        LatLng tileSize = new LatLng(json.getDouble("tile-width"), json.getDouble("tile-height"));
        int minZoomLevel = json.getInt("min-zoom-level");
        int maxZoomLevel = json.getInt("max-zoom-level");
        boolean isDisplayed = json.getBoolean("is-displayed");
        boolean isEditable = json.getBoolean("is-editable");
        int hierarchicalPosition = json.getInt("position");
        // An origin name other than NORTH_WEST or SOUTH_WEST makes valueOf throw
        // IllegalArgumentException.
        MapLayerBase.TileSetOrigin origin = MapLayerBase.TileSetOrigin.valueOf(json.getString("tile-set-origin"));
        String coordinateSystem = json.getString("coordinate-reference-system");
        String attribution = json.has("attribution") ? json.getString("attribution") : null;

        int zIndex = json.getInt("z-index");
        // Without an alpha key the layer is fully opaque at 1.0.
        float alpha = json.has("alpha") ? (float) json.getDouble("alpha") : 1.0f;
        LayerKind layerKind = LayerKind.BASE;
        FileType fileType = FileType.MBTILES;
        ImageFormat imageFormat = ImageFormat.JPG;
        // With both keys present, type sets the layer kind and file-type the file type; with
        // neither, the BASE, MBTILES and JPG defaults stay.
        if (json.has("type") && json.has("file-type")) {
            layerKind = LayerKind.valueOf(json.getString("type"));
            fileType = FileType.valueOf(json.getString("file-type"));
        } else if (json.has("type") && !json.has("file-type")) {
            /* Without "file-type", the file type is read from "type" */
            fileType = FileType.valueOf(json.getString("type"));
        }
        if (json.has("image-format")) {
            try {
                // An unknown name such as "GIF" leaves JPG in place after logging.
                imageFormat = ImageFormat.valueOf(json.getString("image-format"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The tile set list is held as a string, not a nested array, so it goes through
        // parseBaseMapSources.
        ArrayList<TileSetConfig> baseMapSources = json.has("base-map-sources") ?
                parseBaseMapSources(json.getString("base-map-sources")) : new ArrayList<TileSetConfig>();
        double south = json.getDouble("south");
        double west = json.getDouble("west");
        double north = json.getDouble("north");
        double east = json.getDouble("east");
        // The path is taken as written; toJson stores the absolute path, so a round trip keeps the
        // same file.
        File sourceFile = new File(json.getString("source-file"));

        return new MapSourceConfig(id,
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
                zIndex,
                alpha,
                layerKind,
                fileType,
                imageFormat,
                baseMapSources,
                south,
                west,
                north,
                east,
                sourceFile);
    }

    /**
     * Serialize tile source data
     */
    @Override
    public JSONObject toJson()
            throws JSONException
    {
        // Starts from the base layer fields so that all keys fromJson needs end up in one object.
        final JSONObject json = super.toJson();

        json.put("z-index", this.zIndex);
        json.put("alpha", this.alpha);
        json.put("type", this.type);
        json.put("file-type", this.fileType);
        json.put("image-format", this.imageFormat);
        // Stored as a string so that fromJson's getString and parseBaseMapSources can read it
        // back; a tile set that fails to serialize is missing from this string.
        json.put("base-map-sources", toJsonArray(this.baseMapSources).toString());
        json.put("south", this.south);
        json.put("west", this.west);
        json.put("north", this.north);
        json.put("east", this.east);
        json.put("source-file", this.sourceFile.getAbsolutePath());

        return json;
    }
}
