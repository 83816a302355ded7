/*
 * Stores map-source settings and place-search history in one SQLite file, and holds the built-in
 * base and overlay sources in memory under negative ids. getInstance creates the shared helper and
 * sets the static appContext, which the row readers, the map-file paths and the upgrade steps all
 * read, so getInstance must run before any of them. Read methods turn cursor rows into
 * TileSetConfig, ZIndexedTileSet or MapSourceConfig objects through the read* methods, then pass
 * the results through CommonUtils or AppPreferences before returning. Write methods turn the same
 * objects back into ContentValues with matching column names. Lookups by id try the in-memory
 * lists first for negative ids and the tables otherwise, while onCreate and onUpgrade keep the
 * four tables at schema version 28.
 */
package app.mapdb;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.prironor.api.AdsConsentManager;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource.TileProtocol;
import app.map.layers.ZIndexedTileSet;

import com.at.prironor.model.entity.SearchHistoryItem;

import shared.utils.CommonUtils;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance keeps one shared instance in the static field. SQLiteOpenHelper opens the file
 * lazily, so onCreate or onUpgrade first run when a method here calls getReadableDatabase or
 * getWritableDatabase, not when the object is built.
 */
public class MapDatabase extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper. When the stored file has a lower version,
     * onUpgrade runs with that older number, and each of its steps runs only below its own
     * threshold. A new migration therefore needs this value raised and a new if block keyed to the
     * new number.
     */
    private static final int DATABASE_VERSION = 28;
    /**
     * File name passed to the helper; every table below lives in this one file.
     */
    private final static String DATABASE_NAME = "prironor.sqlite3";
    /**
     * Set only by getInstance; a MapDatabase made with the constructor directly is not stored
     * here.
     */
    public static MapDatabase instance;
    /**
     * Static application context read by readBaseMapSource, readOverlayMapSource,
     * readOfflineMapSource, onUpgrade and the CommonUtils and AppPreferences calls. It stays null
     * until getInstance runs, so those paths need getInstance first.
     */
    public static Context appContext;
    /**
     * Format of the SEARCH_HISTORY_ITEM.date text column, written by insertSearchHistoryItem and
     * parsed by the search readers. Every field is zero-padded and fixed width, from year down to
     * milliseconds, so text order equals time order and "order by date desc" on the TEXT column
     * returns the newest first. Locale.US keeps the digits and separators independent of the
     * device locale.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /* INTERNAL base map sources */

    public TileSetConfig defaultBaseMapSource;
    /**
     * Built-in base sources with ids -2 to -9, rebuilt by each initMapSources call.
     * getCachedBaseMapSources returns this live list, so callers that change it change the cache.
     */
    public ArrayList<TileSetConfig> baseMapSourceCache = new ArrayList<>();

    /**
     * Runs after the field initializers, so both caches exist when initMapSources fills them. The
     * context passed here, not appContext, drives the density check inside initMapSources.
     */
    public MapDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initMapSources(context);
    }

    /**
     * Builds a TileSetConfig from the current row of a BASE_MAP_SOURCE cursor; the caller must
     * already have moved the cursor onto a row. Columns are found by name, so the column order of
     * "select *" does not matter. An unknown enum name in tile_set_origin or type makes valueOf
     * throw, and the catch blocks of the callers here then stop with what was read so far.
     */
    public static TileSetConfig readBaseMapSource(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id_base_map_source"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        int tileWidth = cursor.getInt(cursor.getColumnIndex("tile_width"));
        int tileHeight = cursor.getInt(cursor.getColumnIndex("tile_height"));
        int minZoomLevel = cursor.getInt(cursor.getColumnIndex("min_zoom_level"));
        int maxZoomLevel = cursor.getInt(cursor.getColumnIndex("max_zoom_level"));
        // ContentValues stores booleans as the integers 1 or 0, so any non-zero value reads as
        // true.
        boolean isDisplayed = cursor.getInt(cursor.getColumnIndex("is_displayed")) != 0;
        boolean isEditable = cursor.getInt(cursor.getColumnIndex("is_editable")) != 0;
        int position = cursor.getInt(cursor.getColumnIndex("position"));
        TileSetOrigin tileSetOrigin = TileSetOrigin.valueOf(cursor.getString(cursor.getColumnIndex("tile_set_origin")));
        String coordinateReferenceSystem = cursor.getString(cursor.getColumnIndex("coordinate_reference_system"));
        String attribution = cursor.getString(cursor.getColumnIndex("attribution"));
        // protocol is nullable in BASE_MAP_SOURCE. The null check keeps valueOf from being called
        // with null, which would throw, so a row without a protocol gives a null TileProtocol.
        TileProtocol tileProtocol = cursor.getString(cursor.getColumnIndex("protocol")) == null ? null : TileProtocol.valueOf(cursor.getString(cursor.getColumnIndex("protocol")));
        boolean isBulkDownloadAllowed = cursor.getInt(cursor.getColumnIndex("is_bulk_download_allowed")) != 0;
        boolean isCachingAllowed = cursor.getInt(cursor.getColumnIndex("is_caching_allowed")) != 0;
        String urlSchema = cursor.getString(cursor.getColumnIndex("url_schema"));
        String userAgent = cursor.getString(cursor.getColumnIndex("user_agent"));
        // These two columns accept NULL. isNull keeps NULL as a null Integer instead of the number
        // getInt would return for it. This matches the Integer values that the insert and update
        // methods write.
        int minDownloadableZoomIndex = cursor.getColumnIndex("min_downloadable_zoom_level");
        int maxDownloadableZoomIndex = cursor.getColumnIndex("max_downloadable_zoom_level");
        Integer minDownloadableZoom = cursor.isNull(minDownloadableZoomIndex) ? null : cursor.getInt(minDownloadableZoomIndex);
        Integer maxDownloadableZoom = cursor.isNull(maxDownloadableZoomIndex) ? null : cursor.getInt(maxDownloadableZoomIndex);
        TileSetConfig.TileSetType tileSetType = TileSetConfig.TileSetType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        // getColumnIndex returns -1 when the cursor has no such column. The tables created in
        // onCreate have no localized_title or localized_description column, so the queries in this
        // class use the stored title and description. A query that does supply these columns
        // replaces the stored text whenever the value is non-null.
        String localizedTitleOverride = cursor.getColumnIndex("localized_title") != -1 ? cursor.getString(cursor.getColumnIndex("localized_title")) : null;
        String localizedDescriptionOverride = cursor.getColumnIndex("localized_description") != -1 ? cursor.getString(cursor.getColumnIndex("localized_description")) : null;
        LatLng tileSize;
        // For WMS sources the stored tile size is ignored and the size is chosen at read time. A
        // high-density screen with the high-resolution preference on gives 512 by 512, and any
        // other combination gives 256 by 256. For example, a stored 256x256 WMS row read on a
        // high-density device with the option enabled becomes 512x512. Other protocols, including
        // null, keep the stored width and height.
        if (tileProtocol == TileProtocol.WMS) {
            boolean highDensityDevice = CommonUtils.isHighDensity(appContext);
            boolean optimiseForHighDensityDevices = AppPreferences.isOptimiseMapForHighResolutionDevices(appContext);
            tileSize = highDensityDevice && optimiseForHighDensityDevices ? new LatLng(512.0, 512.0) : new LatLng(256.0, 256.0);
        } else {
            tileSize = new LatLng(tileWidth, tileHeight);
        }
        // LatLng here carries a size, not a position: latitude holds the tile width and longitude
        // the tile height. The writers use the same pairing for tile_width and tile_height.
        return new TileSetConfig(id, localizedTitleOverride == null ? title : localizedTitleOverride, localizedDescriptionOverride == null ? description : localizedDescriptionOverride, tileSize, minZoomLevel, maxZoomLevel, isDisplayed, isEditable, position, tileSetOrigin, coordinateReferenceSystem,
                attribution, tileProtocol, isBulkDownloadAllowed, isCachingAllowed, urlSchema, userAgent, minDownloadableZoom, maxDownloadableZoom, tileSetType);
    }


    // ************************************************
    // Utils
    // ************************************************

    public static ContentValues toContentValues(MapSourceConfig offlineMapSourceFile) {
        // Maps a MapSourceConfig onto the OFFLINE_MAP_SOURCE columns for updateOfflineMapSource.
        // The id is left out, so an update never changes the primary key and the map file named
        // after it keeps matching.
        ContentValues cv = new ContentValues();
        cv.put("title", offlineMapSourceFile.title);
        cv.put("description", offlineMapSourceFile.description);
        // tileSize is a width/height pair: latitude goes to tile_width and longitude to
        // tile_height. The INT columns store the doubles as whole numbers, for example 512.0 as
        // 512.
        cv.put("tile_width", offlineMapSourceFile.tileSize.latitude);
        cv.put("tile_height", offlineMapSourceFile.tileSize.longitude);
        cv.put("min_zoom_level", offlineMapSourceFile.minZoom);
        cv.put("max_zoom_level", offlineMapSourceFile.maxZoom);
        // Boolean values are stored as 1 or 0; readOfflineMapSource reads any non-zero value as
        // true.
        cv.put("is_displayed", offlineMapSourceFile.displayed);
        cv.put("is_editable", offlineMapSourceFile.editable);
        cv.put("position", offlineMapSourceFile.position);
        // Enums are stored by name() so that the valueOf calls in readOfflineMapSource can restore
        // them. Renaming an enum constant makes the older rows unreadable.
        cv.put("tile_set_origin", offlineMapSourceFile.origin.name());
        cv.put("coordinate_reference_system", offlineMapSourceFile.coordinateSystem);
        cv.put("attribution", offlineMapSourceFile.attribution);
        cv.put("z_index", offlineMapSourceFile.zIndex);
        cv.put("alpha", offlineMapSourceFile.alpha);
        cv.put("type", offlineMapSourceFile.type.name());
        cv.put("file_type", offlineMapSourceFile.fileType.name());
        cv.put("image_format", offlineMapSourceFile.imageFormat.name());
        // The linked base sources are kept as JSON text in one column; readOfflineMapSource turns
        // it back with MapSourceConfig.parseBaseMapSources.
        cv.put("base_map_sources", MapSourceConfig.toJsonArray(offlineMapSourceFile.baseMapSources).toString());
        cv.put("south", offlineMapSourceFile.south);
        cv.put("west", offlineMapSourceFile.west);
        cv.put("north", offlineMapSourceFile.north);
        cv.put("east", offlineMapSourceFile.east);
        return cv;
    }

    /**
     * Lazy singleton. appContext is set before the constructor runs, because the constructor calls
     * initMapSources and the static readers use appContext. A MapDatabase built directly leaves
     * appContext unset until getInstance runs. Only the application context is kept and handed to
     * the helper. Synchronized: the start's TopoMapUpdater thread and the first screen may both ask
     * first, and two helpers on one file lock each other out (SQLITE_BUSY).
     */
    public static synchronized MapDatabase getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new MapDatabase(context.getApplicationContext());
        }
        return instance;
    }


    // ************************************************
    // Base map source requests
    // ************************************************

    public ArrayList<TileSetConfig> getBaseMapSources() {
        // Returns the rows of BASE_MAP_SOURCE in ascending position order; the built-in sources in
        // baseMapSourceCache are not included.
        ArrayList<TileSetConfig> baseMapSources = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Try-with-resources closes the cursor on every path. Any exception is printed and
        // swallowed, so a failure part way through returns the rows read before it rather than
        // throwing.
        try (Cursor cursor = db.rawQuery("select * from BASE_MAP_SOURCE order by position", null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    baseMapSources.add(readBaseMapSource(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the cursor is closed, on the complete list, including an empty one. It uses
        // appContext, so getInstance must have run.
        CommonUtils.markSelectedBaseMaps(appContext, baseMapSources, null);
        return baseMapSources;
    }

    /**
     * Reads one OFFLINE_MAP_SOURCE row by primary key. Returns null when there is no such row or
     * reading fails.
     */
    public MapSourceConfig getOfflineMapSource(long id) {
        MapSourceConfig offlineMapSourceFile = null;
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select * from OFFLINE_MAP_SOURCE where id_offline_map_source = ? order by z_index, position", new String[]{String.valueOf(id)})) {
            if (cursor != null && cursor.moveToFirst()) {
                offlineMapSourceFile = readOfflineMapSource(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The CommonUtils call is skipped for a missing row, so null reaches the caller unchanged.
        if (offlineMapSourceFile != null) {
            CommonUtils.markOfflineMapSource(appContext, offlineMapSourceFile, null);
        }
        return offlineMapSourceFile;
    }

    /**
     * Returns every offline map row ordered by z_index, then by position for equal z_index, so the
     * list is in stacking order. Rows before a failing row are still returned.
     */
    public ArrayList<MapSourceConfig> getOfflineMapSources() {
        ArrayList<MapSourceConfig> offlineMapSourceFiles = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select * from OFFLINE_MAP_SOURCE order by z_index, position", null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MapSourceConfig offlineMapSourceFile = readOfflineMapSource(cursor);
                    offlineMapSourceFiles.add(offlineMapSourceFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole list is passed to CommonUtils.markActiveBaseMaps after reading, including when
        // it is empty.
        CommonUtils.markActiveBaseMaps(appContext, offlineMapSourceFiles, null);
        return offlineMapSourceFiles;
    }

    /**
     * Returns only the OVERLAY_MAP_SOURCE rows ordered by position; getAllOverlayMapSources puts
     * the built-in overlays in front of this list.
     */
    public ArrayList<ZIndexedTileSet> getOverlayMapSources() {
        ArrayList<ZIndexedTileSet> overlayMapSources = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A row whose protocol cannot be parsed throws inside readOverlayMapSource. The catch
        // below then ends the loop with the rows already read.
        try (Cursor cursor = db.rawQuery("select * from OVERLAY_MAP_SOURCE order by position", null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    overlayMapSources.add(readOverlayMapSource(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.markActiveOverlayMaps(appContext, overlayMapSources, null);
        return overlayMapSources;
    }

    /**
     * Declared below the constructor, but Java runs field initializers before the constructor
     * body, so the list exists when initMapSources clears and fills it. Holds the built-in
     * overlays with ids -1 to -5.
     */
    public ArrayList<ZIndexedTileSet> overlayMapSourceCache = new ArrayList<>();

    /**
     * Rebuilds both in-memory caches and defaultBaseMapSource in the current language, then hands
     * this helper to a SettingsSyncTask. The constructor calls it once. Each further call replaces
     * the entries, so objects fetched earlier from the caches are no longer the ones the lists
     * hold.
     */
    public void initMapSources(Context context) {
        // Clearing first keeps a repeated call from adding a second copy of each built-in entry.
        baseMapSourceCache.clear();
        overlayMapSourceCache.clear();
        String languageCode = CommonUtils.currentLanguage();
        // Only "en" and "fr" have name tables below, so any other code, and null, falls back to
        // "en"; for example, "de" gives the English names. && binds tighter than ||, so the test
        // reads: null, or neither en nor fr.
        if (languageCode == null || !languageCode.equals("en") && !languageCode.equals("fr")) {
            languageCode = "en";
        }
        // Decided once here from the given context. Unlike the WMS readers, it does not look at
        // the high-resolution preference.
        boolean highDensityDevice = CommonUtils.isHighDensity(context);
        LatLng tileSize256 = new LatLng(256.0, 256.0);
        LatLng tileSize512 = new LatLng(512.0, 512.0);
        // On high-density screens this source gets 512-pixel tiles, paired with the "@2x" file
        // suffix added to its URL below.
        LatLng wikimediaTileSize = highDensityDevice ? tileSize512 : tileSize256;
        // Display names keyed by language code, then by built-in id, as (title, description)
        // pairs. Every id used below must exist in both languages: get on a missing key returns
        // null, and the following .first throws a NullPointerException.
        final HashMap<String, Map<Long, Pair<String, String>>> baseMapNames = new HashMap<String, Map<Long, Pair<String, String>>>() {{
            put("en", new HashMap<Long, Pair<String, String>>() {{
                put((long) -1, new Pair<>("None", ""));
                put((long) -2, new Pair<>("Trailmark Topo Map", "Topographic map"));
                put((long) -10, new Pair<>("Trailmark Topo Map - dev", "Topographic map"));
                put((long) -3, new Pair<>("Google Maps - Normal", "Streets & City map"));
                put((long) -4, new Pair<>("Google Maps - Terrain", "Topographic map"));
                put((long) -5, new Pair<>("Google Maps - Satellite", "Satellite imagery"));
                put((long) -6, new Pair<>("Google Maps - Hybrid", "Satellite imagery & Street names"));
                put((long) -7, new Pair<>("Open Topo Map", "Topographic map"));
                put((long) -8, new Pair<>("Open Street Map", "Streets & City map"));
                put((long) -9, new Pair<>("Wikimedia Map", "Streets & City map"));
            }});
            put("fr", new HashMap<Long, Pair<String, String>>() {{
                put((long) -1, new Pair<>("Aucun", ""));
                put((long) -2, new Pair<>("Trailmark Topo Map", "Carte topographique"));
                put((long) -10, new Pair<>("Trailmark Topo Map - dev", "Carte topographique"));
                put((long) -3, new Pair<>("Google Maps - Normal", "Routes & Villes"));
                put((long) -4, new Pair<>("Google Maps - Terrain", "Carte topographique"));
                put((long) -5, new Pair<>("Google Maps - Satellite", "Imagerie satellite"));
                put((long) -6, new Pair<>("Google Maps - Hybride", "Imagerie satellite & Routes"));
                put((long) -7, new Pair<>("Open Topo Map", "Carte topographique"));
                put((long) -8, new Pair<>("Open Street Map", "Routes & Villes"));
                put((long) -9, new Pair<>("Wikimedia Map", "Routes & Villes"));
            }});
        }};
        {
            // ************************************************
            // Base maps
            // ************************************************
            defaultBaseMapSource = new TileSetConfig((long) -1, baseMapNames.get(languageCode).get((long) -1).first, baseMapNames.get(languageCode).get((long) -1).second,
                    tileSize256, 0, 21, false, false, 0, TileSetOrigin.NORTH_WEST, "EPSG:3857", null, null, false, false, null, null, null, null, TileSetConfig.TileSetType.NONE);

            // The built-in base sources follow, each with a fixed negative id and a position
            // counting up from 1. This one uses 512-pixel XYZ tiles up to zoom 20 and sends its
            // own user agent, with bulk download and caching both off.
            baseMapSourceCache.add(new TileSetConfig((long) -2, baseMapNames.get(languageCode).get((long) -2).first, baseMapNames.get(languageCode).get((long) -2).second,
                    tileSize512, 0, 20, false, false, 1, TileSetOrigin.NORTH_WEST, "EPSG:3857", "<a href=\"http://map.trailmark.example/credits\">&copy; Trailmark</a> <a href=\"https://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>", TileProtocol.XYZ, false, false, "https://tile.trailmark.example/topo/{z}/{x}/{y}.png", "Use of this map is strictly prohibited and reserved for the app Trailmark. If interested please contact us at contact@trailmark.example", null, null, TileSetConfig.TileSetType.PRIRONOR_MAPS_TOPO));

            // Entries -3 to -6 carry no protocol, URL or attribution; only their TileSetType tells
            // them apart.
            baseMapSourceCache.add(new TileSetConfig((long) -3, baseMapNames.get(languageCode).get((long) -3).first, baseMapNames.get(languageCode).get((long) -3).second,
                    tileSize256, 0, 21, false, false, 2, TileSetOrigin.NORTH_WEST, "EPSG:3857", null, null, false, false, null, null, null, null, TileSetConfig.TileSetType.GOOGLE_MAPS_NORMAL));

            baseMapSourceCache.add(new TileSetConfig((long) -4, baseMapNames.get(languageCode).get((long) -4).first, baseMapNames.get(languageCode).get((long) -4).second,
                    tileSize256, 0, 21, false, false, 3, TileSetOrigin.NORTH_WEST, "EPSG:3857", null, null, false, false, null, null, null, null, TileSetConfig.TileSetType.GOOGLE_MAPS_TERRAIN));

            baseMapSourceCache.add(new TileSetConfig((long) -5, baseMapNames.get(languageCode).get((long) -5).first, baseMapNames.get(languageCode).get((long) -5).second,
                    tileSize256, 0, 21, false, false, 4, TileSetOrigin.NORTH_WEST, "EPSG:3857", null, null, false, false, null, null, null, null, TileSetConfig.TileSetType.GOOGLE_MAPS_SATELLITE));

            baseMapSourceCache.add(new TileSetConfig((long) -6, baseMapNames.get(languageCode).get((long) -6).first, baseMapNames.get(languageCode).get((long) -6).second,
                    tileSize256, 0, 21, false, false, 5, TileSetOrigin.NORTH_WEST, "EPSG:3857", null, null, false, false, null, null, null, null, TileSetConfig.TileSetType.GOOGLE_MAPS_HYBRID));

            // The "{a|b|c}" part of the URL lists alternatives for one placeholder. Zoom stops at
            // 17, and caching is allowed but bulk download is not.
            baseMapSourceCache.add(new TileSetConfig((long) -7, baseMapNames.get(languageCode).get((long) -7).first, baseMapNames.get(languageCode).get((long) -7).second,
                    tileSize256, 0, 17, false, false, 6, TileSetOrigin.NORTH_WEST, "EPSG:3857", "<a href=\"http://opentopomap.org\">&copy; OpenTopoMap</a> (<a href=\"https://creativecommons.org/licenses/by-sa/3.0/\">CC-BY-SA</a>)<br/>Map data <a href=\"http://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>, <a href=\"http://www2.jpl.nasa.gov/srtm/\">&copy; SRTM</a>", TileProtocol.XYZ, false, true, "https://{a|b|c}.tile.opentopomap.org/{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.CUSTOM));

            // Zoom goes up to 19, with both bulk download and caching allowed.
            baseMapSourceCache.add(new TileSetConfig((long) -8, baseMapNames.get(languageCode).get((long) -8).first, baseMapNames.get(languageCode).get((long) -8).second,
                    tileSize256, 0, 19, false, false, 7, TileSetOrigin.NORTH_WEST, "EPSG:3857", "<a href=\"http://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>", TileProtocol.XYZ, true, true, "http://{a|b|c}.tile.openstreetmap.org/{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.CUSTOM));

            // The only base source whose tile size and URL change with screen density.
            // High-density screens get 512-pixel tiles with "@2x" in the file name; other screens
            // get 256 and no suffix.
            baseMapSourceCache.add(new TileSetConfig((long) -9, baseMapNames.get(languageCode).get((long) -9).first, baseMapNames.get(languageCode).get((long) -9).second,
                    wikimediaTileSize, 0, 18, false, false, 8, TileSetOrigin.NORTH_WEST, "EPSG:3857", "<a href=\"https://wikimediafoundation.org/wiki/Maps_Terms_of_Use\">&copy; Wikimedia Maps</a> | Map data <a href=\"http://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>", TileProtocol.XYZ, true, true, "https://maps.wikimedia.org/osm-intl/{z}/{x}/{y}" + (highDensityDevice ? "@2x" : "") + ".png", null, null, null, TileSetConfig.TileSetType.CUSTOM));
        }
        {
            // ************************************************
            // Overlay maps
            // ************************************************
            final HashMap<String, Map<Long, Pair<String, String>>> overlayMapNames = new HashMap<String, Map<Long, Pair<String, String>>>() {{
                // Overlay names use the same language-then-id layout as the base names, with ids
                // -1 to -5 in both languages. A missing id would throw on .first in the same way.
                put("en", new HashMap<Long, Pair<String, String>>() {{
                    put((long) -1, new Pair<>("Open Sea Map", "Marine map"));
                    put((long) -2, new Pair<>("Open Railway Map", "Railway"));
                    put((long) -3, new Pair<>("Open PT Map", "Public transport"));
                    put((long) -4, new Pair<>("Light pollution", "Light sources"));
                    put((long) -5, new Pair<>("Light pollution", "Zenith darkness"));
                }});
                put("fr", new HashMap<Long, Pair<String, String>>() {{
                    put((long) -1, new Pair<>("Open Sea Map", "Carte marine"));
                    put((long) -2, new Pair<>("Open Railway Map", "Train"));
                    put((long) -3, new Pair<>("Open PT Map", "Transports publics"));
                    put((long) -4, new Pair<>("Pollution lumineuse", "Sources de lumière"));
                    put((long) -5, new Pair<>("Pollution lumineuse", "Obscurité au zénith"));
                }});
            }};
            // The built-in overlays use ids -1 to -5, z_index 0 and positions 0 to 4. The last
            // constructor argument is the alpha, and 1 means fully opaque.
            overlayMapSourceCache.add(new ZIndexedTileSet((long) -1, overlayMapNames.get(languageCode).get((long) -1).first, overlayMapNames.get(languageCode).get((long) -1).second, tileSize256, 0, 19, false, false, 0, TileSetOrigin.NORTH_WEST,
                    "EPSG:3857", "<a href=\"http://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>", TileProtocol.XYZ, true, true, "http://tiles.openseamap.org/seamark/{z}/{x}/{y}.png", null, null, null, 0, 1f));
            // Same layout as the entry above, but with 512-pixel tiles and a URL with the
            // "{a|b|c}" alternatives.
            overlayMapSourceCache.add(new ZIndexedTileSet((long) -2, overlayMapNames.get(languageCode).get((long) -2).first, overlayMapNames.get(languageCode).get((long) -2).second, tileSize512, 0, 19, false, false, 1, TileSetOrigin.NORTH_WEST,
                    "EPSG:3857", "<a href=\"http://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>", TileProtocol.XYZ, true, true, "https://{a|b|c}.tiles.openrailwaymap.org/standard/{z}/{x}/{y}.png", null, null, null, 0, 1f));
            // This overlay covers only zoom levels 4 to 17; the others start at 0.
            overlayMapSourceCache.add(new ZIndexedTileSet((long) -3, overlayMapNames.get(languageCode).get((long) -3).first, overlayMapNames.get(languageCode).get((long) -3).second, tileSize256, 4, 17, false, false, 2, TileSetOrigin.NORTH_WEST,
                    "EPSG:3857", "<a href=\"http://www.openstreetmap.org/copyright\">&copy; OpenStreetMap</a>", TileProtocol.XYZ, true, true, "http://www.openptmap.org/tiles/{z}/{x}/{y}.png", null, null, null, 0, 1f));
            // The two WMS overlays fill {SRS} and {BBOX} per tile and ask for fixed 256 by 256
            // images. They keep tileSize256 here, because the density switch in
            // readOverlayMapSource applies only to rows read from the table. An alpha of 0.5 draws
            // them half transparent.
            overlayMapSourceCache.add(new ZIndexedTileSet((long) -4, overlayMapNames.get(languageCode).get((long) -4).first, overlayMapNames.get(languageCode).get((long) -4).second, tileSize256, 0, 21, false, false, 3, TileSetOrigin.NORTH_WEST,
                    "EPSG:3857", "Pat Sample, <a href=\"https://www.lightpollutionmap.info\">www.lightpollutionmap.info</a><br>VIIRS <a href=\"https://ngdc.noaa.gov/eog/\">Earth Observation Group, NOAA National Geophysical Data Center</a><br><br>Map key:<br><br><img src='https://www.lightpollutionmap.info/img/Legend_VIIRS.png' />", TileProtocol.WMS, true, true, "https://lighttrends.lightpollutionmap.info/geoserver/gwc/service/wms?SERVICE=WMS&version=1.1.1&request=GetMap&layers=PostGIS:VIIRS_2019&styles=&srs={SRS}&bbox={BBOX}&width=256&height=256&transparent=true&format=image/png", null, null, null, 0, 0.5f));
            overlayMapSourceCache.add(new ZIndexedTileSet((long) -5, overlayMapNames.get(languageCode).get((long) -5).first, overlayMapNames.get(languageCode).get((long) -5).second, tileSize256, 0, 21, false, false, 4, TileSetOrigin.NORTH_WEST,
                    "EPSG:3857", "Pat Sample, <a href=\"https://www.lightpollutionmap.info\">www.lightpollutionmap.info</a><br>World Atlas 2015 - Doe, Jane; Roe, Richard; Smith, Alex; Brown, Casey C. M.; Green, Chris D.; White, Kim; Black, Ben; Gray, Nora A.; Stone, Rita (2016): Supplement to: The New World Atlas of Artificial Night Sky Brightness. GFZ Data Services. <a href=\"http://doi.org/10.5880/GFZ.1.4.2016.001\">http://doi.org/10.5880/GFZ.1.4.2016.001</a>; <br>Doe J, Roe R, Smith A, Brown CC, Green CD, White K, Black BA, Gray NA, Stone R. The new world atlas of artificial night sky brightness. Science Advances. 2016 Jun 1;2(6):e1600377.<br><br>Map key:<br><br><img src='https://www.lightpollutionmap.info/img/Legend_WA2015.png' />", TileProtocol.WMS, true, true, "https://lighttrends.lightpollutionmap.info/geoserver/gwc/service/wms?SERVICE=WMS&version=1.1.1&request=GetMap&layers=PostGIS:WA_2015&styles=&srs={SRS}&bbox={BBOX}&width=256&height=256&transparent=true&format=image/png", null, null, null, 0, 0.5f));
        }
        // Called last, after both caches and defaultBaseMapSource are set, so the task receives a
        // helper that is already filled. During the constructor the static instance field is not
        // yet assigned.
        AdsConsentManager.whenConnected(context, new SettingsSyncTask(this));
    }


    // ************************************************
    // History DAO
    // ************************************************

    public boolean trimSearchHistory(int maxCacheSize) {
        // Keeps only the newest maxCacheSize rows by date and deletes the rest. In SQLite "limit
        // -1" means no limit, so the subquery selects every row after the first maxCacheSize. With
        // 120 rows and a limit of 100, the 20 oldest are removed; with 0, all rows go.
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("delete from SEARCH_HISTORY_ITEM where rowid in (select rowid from SEARCH_HISTORY_ITEM order by date desc limit -1 offset " + maxCacheSize + ")", null)) {
            // The delete goes through rawQuery and its cursor, and moveToNext steps it. The
            // returned boolean only reports whether that step produced a row.
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds history entries whose title and description, joined by one space, contain every
     * whitespace-separated term. Results come newest first, at most limit rows.
     */
    public ArrayList<SearchHistoryItem> searchHistory(String input, int limit) {
        ArrayList<SearchHistoryItem> history = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Splits on each single whitespace character, so "lac  bleu" with two spaces gives an
        // empty middle term. An empty term becomes "%%", which matches any non-null text and so
        // does not narrow the result.
        String[] searchTerms = input.split("\\s");
        String[] whereArgs = new String[searchTerms.length];
        StringBuilder querySql = new StringBuilder("select * from SEARCH_HISTORY_ITEM where");
        // Adds one LIKE condition per term, joined with "and". For the input "lac bleu" the SQL
        // ends in two such conditions, with the arguments "%lac%" and "%bleu%". The terms are
        // bound as arguments, not pasted into the SQL, and SQLite LIKE ignores ASCII case by
        // default.
        for (int i = 0; i < searchTerms.length; i++) {
            whereArgs[i] = "%" + searchTerms[i] + "%";
            querySql.append(" title || ' ' || description like ?");
            if (i < searchTerms.length - 1) {
                querySql.append(" and");
            }
        }
        // limit is appended as an int, so it cannot add SQL; in SQLite a negative value means no
        // limit.
        querySql.append(" order by date desc").append(" limit ").append(limit);
        try (Cursor cursor = db.rawQuery(querySql.toString(), whereArgs)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id_search_history_item"));
                    Date date;
                    // A date text that does not match dateFormat gives a null date, and the row is
                    // still added.
                    try {
                        date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                    } catch (ParseException e) {
                        date = null;
                        e.printStackTrace();
                    }
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    String placeId = cursor.getString(cursor.getColumnIndex("place_id"));
                    String attribution = cursor.getString(cursor.getColumnIndex("attribution"));
                    // latitude and longitude are NOT NULL, so the boxed Doubles always carry a
                    // value.
                    Double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    Double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                    String websiteUrl = cursor.getString(cursor.getColumnIndex("website_url"));
                    history.add(new SearchHistoryItem(id, date, title, description, placeId, attribution, latitude, longitude, phoneNumber, websiteUrl));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * Writes every column of the given base source except the id and returns how many rows
     * changed. That is 1 when the id exists and 0 otherwise, so a built-in negative id with no row
     * gives 0.
     */
    public int updateBaseMapSource(TileSetConfig baseMapSource) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", baseMapSource.title);
        values.put("description", baseMapSource.description);
        values.put("tile_width", baseMapSource.tileSize.latitude);
        values.put("tile_height", baseMapSource.tileSize.longitude);
        values.put("min_zoom_level", baseMapSource.minZoom);
        values.put("max_zoom_level", baseMapSource.maxZoom);
        values.put("is_displayed", baseMapSource.displayed);
        values.put("is_editable", baseMapSource.editable);
        values.put("position", baseMapSource.position);
        values.put("tile_set_origin", baseMapSource.origin.name());
        values.put("coordinate_reference_system", baseMapSource.coordinateSystem);
        values.put("attribution", baseMapSource.attribution);
        // protocol may be null for base sources. Null is stored as NULL, which readBaseMapSource
        // turns back into null.
        values.put("protocol", baseMapSource.protocol == null ? null : baseMapSource.protocol.name());
        values.put("is_bulk_download_allowed", baseMapSource.bulkDownloadAllowed);
        values.put("is_caching_allowed", baseMapSource.cachingAllowed);
        values.put("url_schema", baseMapSource.urlSchema);
        values.put("user_agent", baseMapSource.userAgent);
        // minZoom2 and maxZoom2 go to the downloadable-zoom columns. A null Integer becomes NULL,
        // which readBaseMapSource keeps as null.
        values.put("min_downloadable_zoom_level", baseMapSource.minZoom2);
        values.put("max_downloadable_zoom_level", baseMapSource.maxZoom2);
        values.put("type", baseMapSource.type.name());
        return db.update("BASE_MAP_SOURCE", values, "id_base_map_source = ?", new String[]{String.valueOf(baseMapSource.id)});
    }

    /**
     * Replaces every column of the row with the same id, using toContentValues. Returns the number
     * of changed rows, 0 for an unknown id.
     */
    public int updateOfflineMapSource(MapSourceConfig offlineMapSourceFile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toContentValues(offlineMapSourceFile);
        return db.update("OFFLINE_MAP_SOURCE", values, "id_offline_map_source = ?", new String[]{String.valueOf(offlineMapSourceFile.id)});
    }

    /**
     * Overlay counterpart of updateBaseMapSource, with z_index and alpha added and no type column;
     * returns the number of rows changed.
     */
    public int updateOverlayMapSource(ZIndexedTileSet overlayMapSource) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", overlayMapSource.title);
        values.put("description", overlayMapSource.description);
        values.put("tile_width", overlayMapSource.tileSize.latitude);
        values.put("tile_height", overlayMapSource.tileSize.longitude);
        values.put("min_zoom_level", overlayMapSource.minZoom);
        values.put("max_zoom_level", overlayMapSource.maxZoom);
        values.put("is_displayed", overlayMapSource.displayed);
        values.put("is_editable", overlayMapSource.editable);
        values.put("position", overlayMapSource.position);
        values.put("tile_set_origin", overlayMapSource.origin.name());
        values.put("coordinate_reference_system", overlayMapSource.coordinateSystem);
        values.put("attribution", overlayMapSource.attribution);
        values.put("protocol", overlayMapSource.protocol == null ? null : overlayMapSource.protocol.name());
        values.put("is_bulk_download_allowed", overlayMapSource.bulkDownloadAllowed);
        values.put("is_caching_allowed", overlayMapSource.cachingAllowed);
        values.put("url_schema", overlayMapSource.urlSchema);
        values.put("user_agent", overlayMapSource.userAgent);
        values.put("min_downloadable_zoom_level", overlayMapSource.minZoom2);
        values.put("max_downloadable_zoom_level", overlayMapSource.maxZoom2);
        values.put("z_index", overlayMapSource.zIndex);
        values.put("alpha", overlayMapSource.alpha);
        return db.update("OVERLAY_MAP_SOURCE", values, "id_overlay_map_source = ?", new String[]{String.valueOf(overlayMapSource.id)});
    }

    /**
     * Adds one search-history row and returns its new row id, or -1 when the insert fails. date,
     * title, latitude and longitude fill NOT NULL columns, so a null in any of them makes the
     * insert fail. The table is not capped here; trimSearchHistory must be called separately for
     * that.
     */
    public long insertSearchHistoryItem(Date date, String title, String description, String placeId, String attribution, Double latitude, Double longitude, String phoneNumber,
                                        String websiteUrl) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stored as fixed-width text through dateFormat, so that the date ordering in the readers
        // works.
        values.put("date", dateFormat.format(date));
        values.put("title", title);
        values.put("description", description);
        values.put("place_id", placeId);
        values.put("attribution", attribution);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("phone_number", phoneNumber);
        values.put("website_url", websiteUrl);
        return db.insert("SEARCH_HISTORY_ITEM", null, values);
    }

    /**
     * Inserts with the object's own id, unlike insertBaseMapSourceFields, which lets SQLite choose
     * one. An id that is already present violates the primary key, and the call returns -1.
     */
    public long insertBaseMapSource(TileSetConfig baseMapSource) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id_base_map_source", baseMapSource.id);
        values.put("title", baseMapSource.title);
        values.put("description", baseMapSource.description);
        values.put("tile_width", baseMapSource.tileSize.latitude);
        values.put("tile_height", baseMapSource.tileSize.longitude);
        values.put("min_zoom_level", baseMapSource.minZoom);
        values.put("max_zoom_level", baseMapSource.maxZoom);
        values.put("is_displayed", baseMapSource.displayed);
        values.put("is_editable", baseMapSource.editable);
        values.put("position", baseMapSource.position);
        values.put("tile_set_origin", baseMapSource.origin.name());
        values.put("coordinate_reference_system", baseMapSource.coordinateSystem);
        values.put("attribution", baseMapSource.attribution);
        values.put("protocol", baseMapSource.protocol == null ? null : baseMapSource.protocol.name());
        values.put("is_bulk_download_allowed", baseMapSource.bulkDownloadAllowed);
        values.put("is_caching_allowed", baseMapSource.cachingAllowed);
        values.put("url_schema", baseMapSource.urlSchema);
        values.put("user_agent", baseMapSource.userAgent);
        values.put("min_downloadable_zoom_level", baseMapSource.minZoom2);
        values.put("max_downloadable_zoom_level", baseMapSource.maxZoom2);
        values.put("type", baseMapSource.type.name());
        return db.insert("BASE_MAP_SOURCE", null, values);
    }

    /**
     * Inserts a base source without an id, so SQLite assigns the next row id; returns that id, or
     * -1 on failure. geoPoint2 is read as a size: latitude for tile_width and longitude for
     * tile_height.
     */
    public long insertBaseMapSourceFields(String title, String description, LatLng geoPoint2, int minZoom, int maxZoom, boolean displayed, boolean editable, int position, TileSetOrigin origin,
                                          String coordinateSystem, String attribution, TileProtocol protocol, boolean bulkDownloadAllowed, boolean cachingAllowed, String urlSchema, String userAgent,
                                          Integer minDownloadableZoom, Integer maxDownloadableZoom, TileSetConfig.TileSetType type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("tile_width", geoPoint2.latitude);
        values.put("tile_height", geoPoint2.longitude);
        values.put("min_zoom_level", minZoom);
        values.put("max_zoom_level", maxZoom);
        values.put("is_displayed", displayed);
        values.put("is_editable", editable);
        values.put("position", position);
        values.put("tile_set_origin", origin.name());
        values.put("coordinate_reference_system", coordinateSystem);
        values.put("attribution", attribution);
        values.put("protocol", (protocol == null ? null : protocol.name()));
        values.put("is_bulk_download_allowed", bulkDownloadAllowed);
        values.put("is_caching_allowed", cachingAllowed);
        values.put("url_schema", urlSchema);
        values.put("user_agent", userAgent);
        values.put("min_downloadable_zoom_level", minDownloadableZoom);
        values.put("max_downloadable_zoom_level", maxDownloadableZoom);
        // type is NOT NULL, and a null TileSetType throws here before anything is written.
        values.put("type", type.name());
        return db.insert("BASE_MAP_SOURCE", null, values);
    }

    /**
     * Inserts an offline map row with a new id and returns a MapSourceConfig for it. SQLite
     * assigns the id and the map file path is derived from it, so the file has to be written under
     * that name after this call.
     */
    public MapSourceConfig insertOfflineMapSourceFields(String title, String description, LatLng geoPoint2, int minZoom, int maxZoom, boolean displayed, boolean editable, int position,
                                                                TileSetOrigin origin,
                                                                String coordinateSystem, String attribution, int zIndex, float alpha, MapSourceConfig.LayerKind type,
                                                                MapSourceConfig.FileType fileType, MapSourceConfig.ImageFormat imageFormat, ArrayList<TileSetConfig> baseMapSources,
                                                                double south, double west, double north, double east) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("tile_width", geoPoint2.latitude);
        values.put("tile_height", geoPoint2.longitude);
        values.put("min_zoom_level", minZoom);
        values.put("max_zoom_level", maxZoom);
        values.put("is_displayed", displayed);
        values.put("is_editable", editable);
        values.put("position", position);
        values.put("tile_set_origin", origin.name());
        values.put("coordinate_reference_system", coordinateSystem);
        values.put("attribution", attribution);
        values.put("z_index", zIndex);
        values.put("alpha", alpha);
        values.put("type", type.name());
        values.put("file_type", fileType.name());
        values.put("image_format", imageFormat.name());
        // The base source list is stored as JSON text; readOfflineMapSource parses it back.
        values.put("base_map_sources",  MapSourceConfig.toJsonArray(baseMapSources).toString());
        values.put("south", south);
        values.put("west", west);
        values.put("north", north);
        values.put("east", east);
        // The assigned id drives both the returned object and its file name. When the insert
        // fails, this id is -1 and the file name is built from -1.
        long id = db.insert("OFFLINE_MAP_SOURCE", null, values);
        // Builds the object from the arguments rather than reading the row back, so it holds
        // exactly what was passed in.
        return new MapSourceConfig(id, title, description, geoPoint2, minZoom, maxZoom, displayed, editable, position, origin,
                coordinateSystem, attribution, zIndex, alpha, type, fileType, imageFormat, baseMapSources, south, west, north, east,
                new File(WorkspaceFiles.mapsDirectory(appContext), WorkspaceFiles.mapFileName(id, fileType)));
    }

    /**
     * Inserts an overlay row with the object's own id. A duplicate id returns -1 instead of
     * replacing the row.
     */
    public long insertOverlayMapSource(ZIndexedTileSet ZIndexedTileSet) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id_overlay_map_source", ZIndexedTileSet.id);
        values.put("title", ZIndexedTileSet.title);
        values.put("description", ZIndexedTileSet.description);
        values.put("tile_width", ZIndexedTileSet.tileSize.latitude);
        values.put("tile_height", ZIndexedTileSet.tileSize.longitude);
        values.put("min_zoom_level", ZIndexedTileSet.minZoom);
        values.put("max_zoom_level", ZIndexedTileSet.maxZoom);
        values.put("is_displayed", ZIndexedTileSet.displayed);
        values.put("is_editable", ZIndexedTileSet.editable);
        values.put("position", ZIndexedTileSet.position);
        values.put("tile_set_origin", ZIndexedTileSet.origin.name());
        values.put("coordinate_reference_system", ZIndexedTileSet.coordinateSystem);
        values.put("attribution", ZIndexedTileSet.attribution);
        values.put("protocol", ZIndexedTileSet.protocol == null ? null : ZIndexedTileSet.protocol.name());
        values.put("is_bulk_download_allowed", ZIndexedTileSet.bulkDownloadAllowed);
        values.put("is_caching_allowed", ZIndexedTileSet.cachingAllowed);
        values.put("url_schema", ZIndexedTileSet.urlSchema);
        values.put("user_agent", ZIndexedTileSet.userAgent);
        values.put("min_downloadable_zoom_level", ZIndexedTileSet.minZoom2);
        values.put("max_downloadable_zoom_level", ZIndexedTileSet.maxZoom2);
        values.put("z_index", ZIndexedTileSet.zIndex);
        values.put("alpha", ZIndexedTileSet.alpha);
        return db.insert("OVERLAY_MAP_SOURCE", null, values);
    }

    /**
     * Overlay insert that lets SQLite pick the id and returns it, or -1 on failure. protocol is
     * NOT NULL in this table, so a null protocol makes the insert fail.
     */
    public long insertOverlayMapSourceFields(String title, String description, LatLng geoPoint2, int minZoom, int maxZoom, boolean displayed, boolean editable, int position, TileSetOrigin origin,
                                             String coordinateSystem, String attribution, TileProtocol protocol, boolean bulkDownloadAllowed, boolean cachingAllowed, String urlSchema, String userAgent,
                                             Integer minDownloadableZoom, Integer maxDownloadableZoom, int zIndex, float alpha) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("tile_width", geoPoint2.latitude);
        values.put("tile_height", geoPoint2.longitude);
        values.put("min_zoom_level", minZoom);
        values.put("max_zoom_level", maxZoom);
        values.put("is_displayed", displayed);
        values.put("is_editable", editable);
        values.put("position", position);
        values.put("tile_set_origin", origin.name());
        values.put("coordinate_reference_system", coordinateSystem);
        values.put("attribution", attribution);
        values.put("protocol", protocol == null ? null : protocol.name());
        values.put("is_bulk_download_allowed", bulkDownloadAllowed);
        values.put("is_caching_allowed", cachingAllowed);
        values.put("url_schema", urlSchema);
        values.put("user_agent", userAgent);
        values.put("min_downloadable_zoom_level", minDownloadableZoom);
        values.put("max_downloadable_zoom_level", maxDownloadableZoom);
        values.put("z_index", zIndex);
        values.put("alpha", alpha);
        return db.insert("OVERLAY_MAP_SOURCE", null, values);
    }

    /**
     * Starts a transaction that endWrite must finish on the same thread. The two calls must be
     * paired, because each beginWrite opens one more nesting level.
     */
    public void beginWrite() {
        getReadableDatabase().beginTransaction();
    }

    /**
     * Marks the transaction successful and ends it, so the work since beginWrite is always
     * committed; nothing here rolls it back.
     */
    public void endWrite() {
        SQLiteDatabase db = getReadableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns true when at least one history row has this place_id, and false when none does or
     * the query fails.
     */
    public boolean hasSearchHistoryPlace(String placeId) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select id_search_history_item, place_id from SEARCH_HISTORY_ITEM where place_id = ? ", new String[]{placeId})) {
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a MapSourceConfig from the current OFFLINE_MAP_SOURCE row. Unlike the base and
     * overlay readers, it never changes the tile size and reads no protocol. The map file location
     * is derived from the id and file type, inside the maps directory of appContext.
     */
    public MapSourceConfig readOfflineMapSource(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id_offline_map_source"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        int tileWidth = cursor.getInt(cursor.getColumnIndex("tile_width"));
        int tileHeight = cursor.getInt(cursor.getColumnIndex("tile_height"));
        int minZoomLevel = cursor.getInt(cursor.getColumnIndex("min_zoom_level"));
        int maxZoomLevel = cursor.getInt(cursor.getColumnIndex("max_zoom_level"));
        boolean isDisplayed = cursor.getInt(cursor.getColumnIndex("is_displayed")) != 0;
        boolean isEditable = cursor.getInt(cursor.getColumnIndex("is_editable")) != 0;
        int position = cursor.getInt(cursor.getColumnIndex("position"));
        TileSetOrigin tileSetOrigin = TileSetOrigin.valueOf(cursor.getString(cursor.getColumnIndex("tile_set_origin")));
        String coordinateReferenceSystem = cursor.getString(cursor.getColumnIndex("coordinate_reference_system"));
        String attribution = cursor.getString(cursor.getColumnIndex("attribution"));
        int zIndex = cursor.getInt(cursor.getColumnIndex("z_index"));
        float alpha = cursor.getFloat(cursor.getColumnIndex("alpha"));
        // type, file_type and image_format are restored with valueOf. A stored name that no longer
        // matches an enum constant throws and stops the calling loop.
        MapSourceConfig.LayerKind type = MapSourceConfig.LayerKind.valueOf(cursor.getString(cursor.getColumnIndex("type")));
        MapSourceConfig.FileType fileType = MapSourceConfig.FileType.valueOf(cursor.getString(cursor.getColumnIndex("file_type")));
        MapSourceConfig.ImageFormat imageFormat = MapSourceConfig.ImageFormat.valueOf(cursor.getString(cursor.getColumnIndex("image_format")));
        ArrayList<TileSetConfig> baseMapSources = MapSourceConfig.parseBaseMapSources(cursor.getString(cursor.getColumnIndex("base_map_sources")));
        double south = cursor.getDouble(cursor.getColumnIndex("south"));
        double west = cursor.getDouble(cursor.getColumnIndex("west"));
        double north = cursor.getDouble(cursor.getColumnIndex("north"));
        double east = cursor.getDouble(cursor.getColumnIndex("east"));
        // Width and height go into the size pair as latitude and longitude, as everywhere in this
        // class.
        return new MapSourceConfig(id, title, description, new LatLng(tileWidth, tileHeight), minZoomLevel, maxZoomLevel, isDisplayed, isEditable, position,
                tileSetOrigin, coordinateReferenceSystem, attribution, zIndex, alpha, type, fileType, imageFormat, baseMapSources, south, west, north, east,
                new File(WorkspaceFiles.mapsDirectory(appContext), WorkspaceFiles.mapFileName(id, fileType)));
    }

    /**
     * Builds a ZIndexedTileSet from the current OVERLAY_MAP_SOURCE row. It applies the same title
     * overrides and WMS tile-size rule as readBaseMapSource, plus z_index and alpha.
     */
    public ZIndexedTileSet readOverlayMapSource(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id_overlay_map_source"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        int tileWidth = cursor.getInt(cursor.getColumnIndex("tile_width"));
        int tileHeight = cursor.getInt(cursor.getColumnIndex("tile_height"));
        int minZoomLevel = cursor.getInt(cursor.getColumnIndex("min_zoom_level"));
        int maxZoomLevel = cursor.getInt(cursor.getColumnIndex("max_zoom_level"));
        boolean isDisplayed = cursor.getInt(cursor.getColumnIndex("is_displayed")) != 0;
        boolean isEditable = cursor.getInt(cursor.getColumnIndex("is_editable")) != 0;
        int position = cursor.getInt(cursor.getColumnIndex("position"));
        TileSetOrigin tileSetOrigin = TileSetOrigin.valueOf(cursor.getString(cursor.getColumnIndex("tile_set_origin")));
        String coordinateReferenceSystem = cursor.getString(cursor.getColumnIndex("coordinate_reference_system"));
        String attribution = cursor.getString(cursor.getColumnIndex("attribution"));
        // No null check here: protocol is NOT NULL in this table, and valueOf throws on an unknown
        // name.
        TileProtocol tileProtocol = TileProtocol.valueOf(cursor.getString(cursor.getColumnIndex("protocol")));
        boolean isBulkDownloadAllowed = cursor.getInt(cursor.getColumnIndex("is_bulk_download_allowed")) != 0;
        boolean isCachingAllowed = cursor.getInt(cursor.getColumnIndex("is_caching_allowed")) != 0;
        String urlSchema = cursor.getString(cursor.getColumnIndex("url_schema"));
        String userAgent = cursor.getString(cursor.getColumnIndex("user_agent"));
        int minDownloadableZoomIndex = cursor.getColumnIndex("min_downloadable_zoom_level");
        int maxDownloadableZoomIndex = cursor.getColumnIndex("max_downloadable_zoom_level");
        Integer minDownloadableZoom = cursor.isNull(minDownloadableZoomIndex) ? null : cursor.getInt(minDownloadableZoomIndex);
        Integer maxDownloadableZoom = cursor.isNull(maxDownloadableZoomIndex) ? null : cursor.getInt(maxDownloadableZoomIndex);
        int zIndex = cursor.getInt(cursor.getColumnIndex("z_index"));
        float alpha = cursor.getFloat(cursor.getColumnIndex("alpha"));
        String localizedTitleOverride = cursor.getColumnIndex("localized_title") != -1 ? cursor.getString(cursor.getColumnIndex("localized_title")) : null;
        String localizedDescriptionOverride = cursor.getColumnIndex("localized_description") != -1 ? cursor.getString(cursor.getColumnIndex("localized_description")) : null;
        LatLng tileSize;
        // Same rule as readBaseMapSource: WMS rows get 512 by 512 only on a high-density screen
        // with the preference on, and 256 by 256 otherwise. Other protocols keep the stored size.
        if (tileProtocol == TileProtocol.WMS) {
            boolean highDensityDevice = CommonUtils.isHighDensity(appContext);
            boolean optimiseForHighDensityDevices = AppPreferences.isOptimiseMapForHighResolutionDevices(appContext);
            tileSize = highDensityDevice && optimiseForHighDensityDevices ? new LatLng(512.0, 512.0) : new LatLng(256.0, 256.0);
        } else {
            tileSize = new LatLng(tileWidth, tileHeight);
        }
        return new ZIndexedTileSet(id, localizedTitleOverride == null ? title : localizedTitleOverride, localizedDescriptionOverride == null ? description : localizedDescriptionOverride, tileSize, minZoomLevel, maxZoomLevel, isDisplayed, isEditable, position, tileSetOrigin, coordinateReferenceSystem,
                attribution, tileProtocol, isBulkDownloadAllowed, isCachingAllowed, urlSchema, userAgent, minDownloadableZoom, maxDownloadableZoom, zIndex, alpha);
    }

    /**
     * Deletes the row if it is present; a missing id changes nothing and is not reported.
     */
    public void deleteBaseMapSource(long id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("BASE_MAP_SOURCE", "id_base_map_source = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes an offline map completely: the table row, its file and its visibility flag. The row
     * is read first because the file path comes from it, so the id must exist. For an unknown id
     * getOfflineMapSource returns null, and the next step fails on it.
     */
    public void deleteOfflineMapSource(long id) {
        MapSourceConfig offlineMapSourceFile = getOfflineMapSource(id);
        SQLiteDatabase db = getWritableDatabase();
        db.delete("OFFLINE_MAP_SOURCE", "id_offline_map_source = ?", new String[]{String.valueOf(id)});
        File file = offlineMapSourceFile.sourceFile;
        // A missing file is skipped silently. A file that exists but cannot be deleted is only
        // logged, and the row and the preference are still cleared.
        if (file.exists() && !file.delete()) {
            Log.e(MapDatabase.class.getName(), "Unable to delete offline map source file: " + file.getAbsolutePath());
        }
        // Runs last and sets the visibility preference for this id to false once the row and file
        // are gone.
        AppPreferences.setOfflineMapVisible(appContext, offlineMapSourceFile.id, null, false);
    }

    /**
     * Runs once, when the file is first created at the current version, and builds the latest
     * schema directly, alpha columns included, so onUpgrade does not run for a new file. "if not
     * exists" makes a repeated statement harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column rules the readers rely on: BASE_MAP_SOURCE.protocol is nullable while
        // OVERLAY_MAP_SOURCE.protocol is NOT NULL, and the downloadable-zoom columns allow NULL in
        // both tables.
        String[] sql = new String[]{
                // base Map source
                "create table if not exists BASE_MAP_SOURCE(" +
                        "id_base_map_source INTEGER NOT NULL PRIMARY KEY," +
                        "title TEXT NOT NULL," +
                        "description TEXT," +
                        "tile_width INT NOT NULL," +
                        "tile_height INT NOT NULL," +
                        "min_zoom_level INT NOT NULL," +
                        "max_zoom_level INT NOT NULL," +
                        "is_displayed INTEGER NOT NULL," +
                        "is_editable INTEGER NOT NULL," +
                        "position INTEGER NOT NULL," +
                        "tile_set_origin TEXT NOT NULL," +
                        "coordinate_reference_system TEXT NOT NULL," +
                        "attribution TEXT," +
                        "protocol TEXT," +
                        "is_bulk_download_allowed INTEGER NOT NULL," +
                        "is_caching_allowed INTEGER NOT NULL," +
                        "url_schema TEXT," +
                        "user_agent TEXT, " +
                        "min_downloadable_zoom_level NUMBER, " +
                        "max_downloadable_zoom_level NUMBER," +
                        "type TEXT NOT NULL);",
                // overlay Map source
                "create table if not exists OVERLAY_MAP_SOURCE(" +
                        "id_overlay_map_source INTEGER NOT NULL PRIMARY KEY," +
                        "title TEXT NOT NULL," +
                        "description TEXT," +
                        "tile_width INT NOT NULL," +
                        "tile_height INT NOT NULL," +
                        "min_zoom_level INT NOT NULL," +
                        "max_zoom_level INT NOT NULL," +
                        "is_displayed INTEGER NOT NULL," +
                        "is_editable INTEGER NOT NULL," +
                        "position INTEGER NOT NULL," +
                        "tile_set_origin TEXT NOT NULL," +
                        "coordinate_reference_system TEXT NOT NULL," +
                        "attribution TEXT," +
                        "protocol TEXT NOT NULL," +
                        "is_bulk_download_allowed INTEGER NOT NULL," +
                        "is_caching_allowed INTEGER NOT NULL," +
                        "url_schema TEXT," +
                        "user_agent TEXT," +
                        "min_downloadable_zoom_level NUMBER, " +
                        "max_downloadable_zoom_level NUMBER," +
                        "z_index INTEGER NOT NULL," +
                        "alpha NUMBER NOT NULL);",
                // offline Map source
                "create table if not exists OFFLINE_MAP_SOURCE(" +
                        "id_offline_map_source INTEGER NOT NULL PRIMARY KEY," +
                        "title TEXT NOT NULL," +
                        "description TEXT," +
                        "tile_width INT NOT NULL," +
                        "tile_height INT NOT NULL," +
                        "min_zoom_level INT NOT NULL," +
                        "max_zoom_level INT NOT NULL," +
                        "is_displayed INTEGER NOT NULL," +
                        "is_editable INTEGER NOT NULL," +
                        "position INTEGER NOT NULL," +
                        "tile_set_origin TEXT NOT NULL," +
                        "coordinate_reference_system TEXT NOT NULL," +
                        "attribution TEXT," +
                        "z_index INTEGER NOT NULL," +
                        "alpha NUMBER NOT NULL," +
                        "type TEXT NOT NULL," +
                        "file_type TEXT NOT NULL," +
                        "image_format TEXT NOT NULL," +
                        "base_map_sources TEXT NOT NULL," +
                        "south NUMBER NOT NULL," +
                        "west NUMBER NOT NULL," +
                        "north NUMBER NOT NULL," +
                        "east NUMBER NOT NULL);",
                // Search history item
                "create table if not exists SEARCH_HISTORY_ITEM(" +
                        "id_search_history_item INTEGER NOT NULL PRIMARY KEY," +
                        "date TEXT NOT NULL," +
                        "title TEXT NOT NULL," +
                        "description TEXT NULL," +
                        "place_id TEXT NULL," +
                        "attribution TEXT NULL," +
                        "latitude NUMBER NOT NULL," +
                        "longitude NUMBER NOT NULL," +
                        "phone_number TEXT NULL," +
                        "website_url TEXT NULL" +
                        ");",
        };
        // Each statement runs separately, in array order.
        for (String s : sql) {
            db.execSQL(s);
        }
    }

    /**
     * Upgrade steps are cumulative and run in version order, because each if tests the old
     * version. A file at 20 runs all three blocks, one at 26 runs the last two, and one at 27 only
     * adds the alpha columns. The order matters: the table built in the first block has no alpha
     * column, and the last block adds it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 21) {
            // OFFLINE_MAP_SOURCE is rebuilt by copying into a new table and then swapping the
            // names, because the new columns are NOT NULL and their values must come from each map
            // file.
            db.execSQL("create table if not exists OFFLINE_MAP_SOURCE_NEW (" +
                    "id_offline_map_source INTEGER NOT NULL PRIMARY KEY," +
                    "title TEXT NOT NULL," +
                    "description TEXT," +
                    "tile_width INT NOT NULL," +
                    "tile_height INT NOT NULL," +
                    "min_zoom_level INT NOT NULL," +
                    "max_zoom_level INT NOT NULL," +
                    "is_displayed INTEGER NOT NULL," +
                    "is_editable INTEGER NOT NULL," +
                    "position INTEGER NOT NULL," +
                    "tile_set_origin TEXT NOT NULL," +
                    "coordinate_reference_system TEXT NOT NULL," +
                    "attribution TEXT," +
                    "z_index INTEGER NOT NULL," +
                    "type TEXT NOT NULL," +
                    "file_type TEXT NOT NULL," +
                    "image_format TEXT NOT NULL," +
                    "base_map_sources TEXT NOT NULL," +
                    "south NUMBER NOT NULL," +
                    "west NUMBER NOT NULL," +
                    "north NUMBER NOT NULL," +
                    "east NUMBER NOT NULL);");
            // Rows are copied one at a time. The inner catch skips a row that fails, for example
            // when its map file cannot be read or a stored name matches no enum constant, and that
            // row is lost when the old table is dropped below.
            try (Cursor cursor = db.rawQuery("select * from OFFLINE_MAP_SOURCE order by z_index, position", null)) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                        long id = cursor.getLong(cursor.getColumnIndex("id_offline_map_source"));
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        String description = cursor.getString(cursor.getColumnIndex("description"));
                        int tileWidth = cursor.getInt(cursor.getColumnIndex("tile_width"));
                        int tileHeight = cursor.getInt(cursor.getColumnIndex("tile_height"));
                        int minZoomLevel = cursor.getInt(cursor.getColumnIndex("min_zoom_level"));
                        int maxZoomLevel = cursor.getInt(cursor.getColumnIndex("max_zoom_level"));
                        boolean isDisplayed = cursor.getInt(cursor.getColumnIndex("is_displayed")) != 0;
                        boolean isEditable = cursor.getInt(cursor.getColumnIndex("is_editable")) != 0;
                        int position = cursor.getInt(cursor.getColumnIndex("position"));
                        TileSetOrigin tileSetOrigin = TileSetOrigin.valueOf(cursor.getString(cursor.getColumnIndex("tile_set_origin")));
                        String coordinateReferenceSystem = cursor.getString(cursor.getColumnIndex("coordinate_reference_system"));
                        String attribution = cursor.getString(cursor.getColumnIndex("attribution"));
                        int zIndex = cursor.getInt(cursor.getColumnIndex("z_index"));
                        // The old table's type column is read as the FileType; the new type column
                        // gets the layer kind from the map file instead.
                        MapSourceConfig.FileType fileType = MapSourceConfig.FileType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
                        double south = cursor.getDouble(cursor.getColumnIndex("south"));
                        double west = cursor.getDouble(cursor.getColumnIndex("west"));
                        double north = cursor.getDouble(cursor.getColumnIndex("north"));
                        double east = cursor.getDouble(cursor.getColumnIndex("east"));

                        // Layer type, image format and base maps are read from the map file itself
                        MbTilesDatabase mbTilesDatabase = new MbTilesDatabase(appContext, new File(WorkspaceFiles.mapsDirectory(appContext), "map_" + id + ".mbtiles"));
                        MapSourceConfig.LayerKind type = mbTilesDatabase.getLayerType();
                        MapSourceConfig.ImageFormat imageFormat = mbTilesDatabase.getTileFormat();
                        ArrayList<TileSetConfig> baseMapSources = mbTilesDatabase.getBaseMapSources();

                        ContentValues values = new ContentValues();
                        // The id names the map file (map_<id>.mbtiles), so the copy keeps it.
                        values.put("id_offline_map_source", id);
                        values.put("title", title);
                        values.put("description", description);
                        values.put("tile_width", tileWidth);
                        values.put("tile_height", tileHeight);
                        values.put("min_zoom_level", minZoomLevel);
                        values.put("max_zoom_level", maxZoomLevel);
                        values.put("is_displayed", isDisplayed);
                        values.put("is_editable", isEditable);
                        values.put("position", position);
                        values.put("tile_set_origin", tileSetOrigin.name());
                        values.put("coordinate_reference_system", coordinateReferenceSystem);
                        values.put("attribution", attribution);
                        values.put("z_index", zIndex);
                        values.put("type", type.name());
                        values.put("file_type", fileType.name());
                        values.put("image_format", imageFormat.name());
                        values.put("base_map_sources", MapSourceConfig.toJsonArray(baseMapSources).toString());
                        values.put("south", south);
                        values.put("west", west);
                        values.put("north", north);
                        values.put("east", east);
                        // An insert failure returns -1 without throwing, so such a row is dropped
                        // without a log entry.
                        db.insert("OFFLINE_MAP_SOURCE_NEW", null, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the copy failed, so rows that were not copied are gone. The rename then
            // gives the new table the old name that every query uses.
            db.execSQL("drop table OFFLINE_MAP_SOURCE");
            db.execSQL("alter table OFFLINE_MAP_SOURCE_NEW rename to OFFLINE_MAP_SOURCE");
        }
        // Rewrites the favorite base map list in preferences from "plugin_id" strings to JSON
        // objects with an id and a plugin. It then deletes non-editable base rows and some overlay
        // rows from the tables.
        if (oldVersion < 27) {
            ArrayList<String> favoriteBaseMapSources = new ArrayList<>();
            try {
                // When the preference is missing, the default list of four internal entries is
                // parsed. Invalid JSON leaves the list empty, and every slot then takes the
                // default below.
                JSONArray favoriteBaseMapSourcesJsonArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(appContext).getString("FAVORITE_MAP_SOURCES.FAVORITE_BASE_MAP_SOURCES", "[\"internal_12\", \"internal_4\", \"internal_1\", \"internal_5\"]"));
                for (int i = 0; i < favoriteBaseMapSourcesJsonArray.length(); i++) {
                    favoriteBaseMapSources.add(favoriteBaseMapSourcesJsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray newFavoriteBaseMapSources = new JSONArray();
            // Always writes exactly four favorites. Slot i takes the i-th old entry when there is
            // one; otherwise it keeps plugin null and id -2.
            for (int i = 0; i < 4; i++) {
                String plugin = null;
                long id = -2;
                if (i < favoriteBaseMapSources.size()) {
                    // Only entries that split into exactly two parts are converted. Others, such
                    // as "internal" or "a_b_c", keep plugin null and id -2.
                    String[] pluginAndMapSource = favoriteBaseMapSources.get(i).split("_");
                    if (pluginAndMapSource.length == 2) {
                        plugin = pluginAndMapSource[0];
                        // "internal" marks a built-in source and is stored as plugin null.
                        if (plugin != null && plugin.equals("internal")) {
                            plugin = null;
                        }
                        id = -2;
                        try {
                            // A number that fails to parse leaves the id at -2.
                            id = Long.parseLong(pluginAndMapSource[1]);
                        } catch (Exception ignored) {
                        }
                        // Map old internal ids to the new negative internal ids
                        if (plugin == null) {
                            // Maps old built-in ids to the new negative ids: 0→-1, 12→-2, 1→-3,
                            // 3→-4, 2→-5, 4→-6, 5→-7, 6→-8, 7→-9; any other number keeps its
                            // value. The default list internal_12, internal_4, internal_1,
                            // internal_5 becomes -2, -6, -3, -7. An id from a named plugin, such
                            // as foo_3, stays 3 with plugin "foo".
                            id = id == 0 ? -1 : id == 12 ? -2 : id == 1 ? -3 : id == 3 ? -4 : id == 2 ? -5 : id == 4 ? -6 : id == 5 ? -7 : id == 6 ? -8 : id == 7 ? -9 : id;
                        }
                    }
                }
                try {
                    JSONObject newFavorite = new JSONObject();
                    newFavorite.put("id", id);
                    newFavorite.put("plugin", plugin);
                    newFavoriteBaseMapSources.put(newFavorite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The new JSON replaces the old list under the same key, and apply writes it
            // asynchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            editor.putString("FAVORITE_MAP_SOURCES.FAVORITE_BASE_MAP_SOURCES", newFavoriteBaseMapSources.toString());
            editor.apply();
            // Deletes every base source row with is_editable = 0; rows stored as editable stay.
            db.execSQL("delete from BASE_MAP_SOURCE where is_editable = 0;");
            // Deletes overlay rows by exact URL. Three of these URLs are those of built-in
            // overlays in overlayMapSourceCache.
            db.execSQL("delete from OVERLAY_MAP_SOURCE where url_schema in " +
                    "('" + "http://tiles.openseamap.org/seamark/{z}/{x}/{y}.png" + "', " +
                    "'" + "http://www.{a|b|c|d}.tile.openweathermap.org/map/precipitation/{z}/{x}/{y}.png" + "', " +
                    "'" + "http://www.{a|b|c|d}.tile.openweathermap.org/map/pressure_cntr/{z}/{x}/{y}.png" + "', " +
                    "'" + "http://www.{a|b|c|d}.tile.openweathermap.org/map/clouds/{z}/{x}/{y}.png" + "', " +
                    "'" + "https://{a|b|c}.tiles.openrailwaymap.org/standard/{z}/{x}/{y}.png" + "', " +
                    "'" + "http://www.openptmap.org/tiles/{z}/{x}/{y}.png" + "', " +
                    "'" + "http://tiles.skimap.org/openskimap/{z}/{x}/{y}.png" + "');");
        }
        // Adds alpha to both tables. SQLite needs a default to add a NOT NULL column, and DEFAULT
        // 1 fills the existing rows, so every older layer stays fully opaque.
        if (oldVersion < 28) {
            db.execSQL("alter table OVERLAY_MAP_SOURCE add column alpha NUMBER NOT NULL DEFAULT 1");
            db.execSQL("alter table OFFLINE_MAP_SOURCE add column alpha NUMBER NOT NULL DEFAULT 1");
        }
    }

    /**
     * Reads the list once, then deletes the offline maps one by one through
     * deleteOfflineMapSource, so each file and visibility flag is removed too. Each id comes from
     * an existing row, so the lookup inside deleteOfflineMapSource finds it.
     */
    public void deleteAllOfflineMapSources() {
        for (MapSourceConfig offlineMapSourceFile : getOfflineMapSources()) {
            deleteOfflineMapSource(offlineMapSourceFile.id);
        }
    }

    /**
     * Empties OVERLAY_MAP_SOURCE, then drops this app's entry from the overlay visibility map
     * while keeping the entries under other package names. getOverlayMapSource reads visibility
     * from that same entry, so the built-in overlays also read as not displayed afterwards.
     */
    public void resetOverlayMapSources() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("OVERLAY_MAP_SOURCE", null, null);
        String applicationPackageName = appContext.getApplicationContext().getPackageName();
        Map<String, Set<Long>> pluginsVisibility = AppPreferences.getOverlayMapVisibility(appContext);
        pluginsVisibility.remove(applicationPackageName);
        SharedPreferences.Editor sharedPreferencesEditor = AppPreferences.getPreferencesEditor(appContext);
        sharedPreferencesEditor.putString("MAP_SOURCES_VISIBILITY.OVERLAY_MAPS", AppPreferences.toVisibilityJson(pluginsVisibility).toString());
        // commit writes synchronously, so the cleared visibility is on disk when the method
        // returns.
        sharedPreferencesEditor.commit();
    }

    /**
     * Finds a base source by id. A negative id is looked up in memory first: -1 gives
     * defaultBaseMapSource, and -2 to -9 give the matching cache entry. A negative id found in
     * neither, and every id of zero or above, is looked up in BASE_MAP_SOURCE. Returns null when
     * nothing matches.
     */
    public TileSetConfig getBaseMapSource(long baseMapSourceId) {
        TileSetConfig baseMapSource = null;
        if (baseMapSourceId < 0) {
            if (baseMapSourceId == defaultBaseMapSource.id) {
                baseMapSource = defaultBaseMapSource;
            }
            if (baseMapSource == null) {
                for (TileSetConfig tileSetConfig : baseMapSourceCache) {
                    if (tileSetConfig.id == baseMapSourceId) {
                        baseMapSource = tileSetConfig;
                        break;
                    }
                }
            }
            if (baseMapSource != null) {
                // On a cache hit, the shared object itself is marked and returned, not a copy.
                CommonUtils.markSelectedBaseMap(appContext, baseMapSource, null);
                return baseMapSource;
            }
        }
        SQLiteDatabase db = getReadableDatabase();
        // At most one row can match the primary key, and moveToFirst is false when none does.
        try (Cursor cursor = db.rawQuery("select * from BASE_MAP_SOURCE where id_base_map_source = ? order by position", new String[]{String.valueOf(baseMapSourceId)})) {
            if (cursor != null && cursor.moveToFirst()) {
                baseMapSource = readBaseMapSource(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (baseMapSource != null) {
            CommonUtils.markSelectedBaseMap(appContext, baseMapSource, null);
        }
        return baseMapSource;
    }

    /**
     * Returns the live baseMapSourceCache list after marking it. defaultBaseMapSource is not in
     * it, and the database rows are not added.
     */
    public ArrayList<TileSetConfig> getCachedBaseMapSources() {
        CommonUtils.markSelectedBaseMaps(appContext, baseMapSourceCache, null);
        return baseMapSourceCache;
    }

    /**
     * Returns the number of history rows, or 0 if the query fails.
     */
    public int countSearchHistory() {
        int cacheSize = 0;
        SQLiteDatabase db = getReadableDatabase();
        // count(*) always yields one row, so moveToNext succeeds whenever the query runs.
        try (Cursor cursor = db.rawQuery("select count(*) as count from SEARCH_HISTORY_ITEM", null)) {
            if (cursor != null && cursor.moveToNext()) {
                cacheSize = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Highest position among the editable base rows. max() always yields one row, with NULL when
     * no editable row exists, so -1 is returned only when the query itself fails.
     */
    public int maxBaseMapPosition() {
        int maxPosition = -1;
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select max(position) as max_position from BASE_MAP_SOURCE where is_editable = 1", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                maxPosition = cursor.getInt(cursor.getColumnIndex("max_position"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxPosition;
    }

    /**
     * Same as maxBaseMapPosition but over all offline rows, with no is_editable filter.
     */
    public int maxOfflineMapPosition() {
        int maxPosition = -1;
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select max(position) as max_position from OFFLINE_MAP_SOURCE", null)) {
            if (cursor != null && cursor.moveToFirst()) {
                maxPosition = cursor.getInt(cursor.getColumnIndex("max_position"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxPosition;
    }

    /**
     * Finds an overlay by id: negative ids only in overlayMapSourceCache, and zero or above only
     * in OVERLAY_MAP_SOURCE, so a table row with a negative id is never found here. The displayed
     * flag of the result is then set from the visibility preference.
     */
    public ZIndexedTileSet getOverlayMapSource(long mapSourceId) {
        ZIndexedTileSet overlayMapSource = null;
        if (mapSourceId < 0) {
            // The loop does not stop at a match, so if two cached entries shared an id the last
            // one would win. The ids built in initMapSources are distinct.
            for (ZIndexedTileSet tileSet : overlayMapSourceCache) {
                if (tileSet.id.equals(mapSourceId)) {
                    overlayMapSource = tileSet;
                }
            }
        } else {
            SQLiteDatabase db = getReadableDatabase();
            try (Cursor cursor = db.rawQuery("select * from OVERLAY_MAP_SOURCE where id_overlay_map_source = ? order by position", new String[]{String.valueOf(mapSourceId)})) {
                if (cursor != null && cursor.moveToFirst()) {
                    overlayMapSource = readOverlayMapSource(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (overlayMapSource != null) {
            // Visibility is kept per package name, and this app's own set decides. For example,
            // when the set under this package holds -1 and 7, overlay -1 reads as displayed and -2
            // does not; with no set at all, nothing is displayed. For a cached overlay this
            // changes the shared object in place.
            String applicationPackageName = appContext.getApplicationContext().getPackageName();
            long mapId = overlayMapSource.id;
            Set<Long> activeOverlayMapIds = AppPreferences.getOverlayMapVisibility(appContext).get(applicationPackageName);
            overlayMapSource.displayed = activeOverlayMapIds != null && activeOverlayMapIds.contains(mapId);
        }
        return overlayMapSource;
    }

    /**
     * Built-in overlays come first, in cache order, then the table rows by position. The returned
     * list is new, so adding or removing items leaves the cache alone, but the cached items are
     * the same objects.
     */
    public ArrayList<ZIndexedTileSet> getAllOverlayMapSources() {
        CommonUtils.markActiveOverlayMaps(appContext, overlayMapSourceCache, null);
        ArrayList<ZIndexedTileSet> allOverlayMaps = new ArrayList<>(overlayMapSourceCache);
        allOverlayMaps.addAll(getOverlayMapSources());
        return allOverlayMaps;
    }

    /**
     * Returns the newest history rows first, at most limit; limit is pasted as an int, and a
     * negative value means no limit. Rows map to SearchHistoryItem exactly as in searchHistory,
     * with a null date for text that dateFormat cannot parse.
     */
    public ArrayList<SearchHistoryItem> getRecentSearchHistory(int limit) {
        ArrayList<SearchHistoryItem> history = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select * from SEARCH_HISTORY_ITEM order by date desc limit " + limit, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id_search_history_item"));
                    Date date;
                    try {
                        date = dateFormat.parse(cursor.getString(cursor.getColumnIndex("date")));
                    } catch (ParseException e) {
                        date = null;
                        e.printStackTrace();
                    }
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    String placeId = cursor.getString(cursor.getColumnIndex("place_id"));
                    String attribution = cursor.getString(cursor.getColumnIndex("attribution"));
                    Double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    Double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                    String websiteUrl = cursor.getString(cursor.getColumnIndex("website_url"));
                    history.add(new SearchHistoryItem(id, date, title, description, placeId, attribution, latitude, longitude, phoneNumber, websiteUrl));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }
}
