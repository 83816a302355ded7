/*
 * Checks the map database against a fresh Robolectric app in each test: the built-in and user map
 * sources, their order and the displayed flags the screens read, the search history trim and word
 * search, the upgrade of a version-20 file, and the topo map's download and caching flags
 * following the subscription. Each test reaches the database through MapDatabase.getInstance.
 * Choices saved through AppPreferences change which sources later queries mark displayed, so the
 * flags are always read back through the database. The last test clears the singletons so the
 * database is built again after the purchases change.
 */
package app.mapdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.at.prironor.model.entity.SearchHistoryItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.at.msa.utils.LatLng;
import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource.TileProtocol;
import app.map.layers.ZIndexedTileSet;
import app.prironor.api.AdsConsentManager;
import shared.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class MapDatabaseTest {
    /**
     * The Robolectric application, used as the context for the database, the preferences and the
     * workspace folders.
     */
    private Application app;
    private String pkg;

    @Before
    public void setUp() {
        // Starts every test with no subscription purchases, so the topo map's flags begin
        // restricted whatever an earlier test left in the static hook.
        BillingClient.setPurchasesForTest("subs", null);
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
    }

    /**
     * Collects the row ids in list order, so one array assertion checks both which sources came
     * back and their order.
     */
    private static long[] ids(List<? extends app.map.layers.MapLayerBase> sources) {
        long[] ids = new long[sources.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = sources.get(i).id;
        return ids;
    }

    /**
     * Space-separated ids of the sources whose displayed flag is set, in list order; sources -2
     * and 7 displayed give "-2 7", and none gives an empty string.
     */
    private static String displayed(List<? extends app.map.layers.MapLayerBase> sources) {
        StringBuilder sb = new StringBuilder();
        for (app.map.layers.MapLayerBase source : sources) if (source.displayed) sb.append(source.id).append(' ');
        return sb.toString().trim();
    }

    /**
     * Inserts a base-layer MBTiles PNG offline map with 256 by 256 tiles, zoom 0 to 14 and the
     * bounds 44, 5, 46, 7; only the title, z-index and position vary between calls.
     */
    private MapSourceConfig offline(MapDatabase db, String title, int zIndex, int position) {
        return db.insertOfflineMapSourceFields(title, null, new LatLng(256, 256), 0, 14, false, true, position, TileSetOrigin.SOUTH_WEST,
                "EPSG:3857", null, zIndex, 1f, MapSourceConfig.LayerKind.BASE, MapSourceConfig.FileType.MBTILES, MapSourceConfig.ImageFormat.PNG,
                new ArrayList<TileSetConfig>(), 44, 5, 46, 7);
    }

    @Test
    public void createdWithItsDefaultSourcesAnswersTheScreensQueries() {
        MapDatabase db = MapDatabase.getInstance(app);
        // Version 28 is the schema the database opens at, and the upgrade test expects the same
        // number after starting from 20.
        assertEquals(28, db.getReadableDatabase().getVersion());

        // built-ins: NONE apart, base maps -2..-9, overlays -1..-5; the first base map is the default choice
        assertEquals(-1L, (long) db.defaultBaseMapSource.id);
        org.junit.Assert.assertArrayEquals(new long[]{-2, -3, -4, -5, -6, -7, -8, -9}, ids(db.getCachedBaseMapSources()));
        // Before any choice is saved, only the first built-in base map is marked displayed, and
        // the selected base map falls back to it.
        assertEquals("-2", displayed(db.getCachedBaseMapSources()));
        assertEquals(-2L, (long) CommonUtils.getSelectedBaseMap(app).second.id);
        // Saving -8 as the chosen base map moves the displayed flag to it on the next read of the
        // cached list, so the flag follows the preference rather than the row.
        AppPreferences.setBaseMapSource(app, db.getBaseMapSource(-8), null);
        assertEquals("-8", displayed(db.getCachedBaseMapSources()));

        // user base maps come back by position
        long second = db.insertBaseMapSourceFields("B", null, new LatLng(256, 256), 0, 18, false, true, 2, TileSetOrigin.NORTH_WEST, "EPSG:3857",
                null, TileProtocol.XYZ, true, true, "http://127.0.0.1/{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.CUSTOM);
        long first = db.insertBaseMapSourceFields("A", null, new LatLng(256, 256), 0, 18, false, true, 1, TileSetOrigin.NORTH_WEST, "EPSG:3857",
                null, TileProtocol.XYZ, true, true, "http://127.0.0.1/{z}/{x}/{y}.png", null, null, null, TileSetConfig.TileSetType.CUSTOM);
        // B is inserted with position 2 before A with position 1, yet A comes first: the list is
        // ordered by the position column, not by insertion, and the largest position is 2.
        org.junit.Assert.assertArrayEquals(new long[]{first, second}, ids(db.getBaseMapSources()));
        assertEquals(2, db.maxBaseMapPosition());

        // overlays: built-ins first, enabled flags from the visibility preference
        long overlay = db.insertOverlayMapSourceFields("O", null, new LatLng(256, 256), 0, 18, false, true, 5, TileSetOrigin.NORTH_WEST, "EPSG:3857",
                null, TileProtocol.XYZ, true, true, "http://127.0.0.1/o/{z}/{x}/{y}.png", null, null, null, 0, 0.7f);
        // Overlay visibility is stored in preferences by id and package; marking the built-in -1
        // and the new overlay visible makes exactly those two displayed.
        AppPreferences.setOverlayMapVisible(app, -1, null, true);
        AppPreferences.setOverlayMapVisible(app, overlay, null, true);
        org.junit.Assert.assertArrayEquals(new long[]{-1, -2, -3, -4, -5, overlay}, ids(db.getAllOverlayMapSources()));
        assertEquals("-1 " + overlay, displayed(db.getAllOverlayMapSources()));
        // The alpha of 0.7 given at insertion is kept for that overlay.
        assertEquals(0.7f, db.getOverlayMapSource(overlay).alpha, 1e-6);
        // Enabled overlays are grouped by package name, and this app's own package holds the two
        // visible ones.
        assertEquals(2, CommonUtils.getEnabledOverlayMaps(app).get(pkg).size());

        // offline maps: by z-index, then position; the file is named by the row id
        MapSourceConfig top = offline(db, "Top", 2, 1);
        MapSourceConfig bottom = offline(db, "Bottom", 1, 2);
        // Top has z-index 2 and position 1, Bottom z-index 1 and position 2, so Bottom comes
        // first: the z-index decides before the position is looked at.
        org.junit.Assert.assertArrayEquals(new long[]{bottom.id, top.id}, ids(db.getOfflineMapSources()));
        // The source file is derived from the row id, so its name is fixed only once the insert
        // has assigned the id.
        assertEquals(new File(WorkspaceFiles.mapsDirectory(app), "map_" + top.id + ".mbtiles"), db.getOfflineMapSource(top.id).sourceFile);
        AppPreferences.setOfflineMapVisible(app, top.id, null, true);
        assertEquals("" + top.id, displayed(db.getOfflineMapSources()));
        // A visible offline map counts as an enabled base map and is the first of them.
        assertEquals(top.id, CommonUtils.getEnabledBaseMaps(app).get(0).second.id);
        db.deleteOfflineMapSource(top.id);
        org.junit.Assert.assertArrayEquals(new long[]{bottom.id}, ids(db.getOfflineMapSources()));
        // Deleting the source also removes its entry from the offline visibility preference, which
        // held only Top, so the map left is empty.
        assertTrue(AppPreferences.getOfflineMapVisibility(app).isEmpty());
    }

    @Test
    public void searchHistoryKeepsTheNewestWithinItsLimit() {
        MapDatabase db = MapDatabase.getInstance(app);
        // A fixed start with one minute between items makes the order by date certain: item i is
        // dated start plus i minutes.
        long start = 1_600_000_000_000L;
        for (int i = 0; i < 32; i++) {
            db.insertSearchHistoryItem(new Date(start + i * 60_000L), i == 31 ? "Lake View" : "Place " + i, i == 31 ? "Camp" : "Town", "photon_" + i, null, 45.0, 6.0, null, null);
        }
        // Trimming the 32 items to 30 removes the two oldest, photon_0 and photon_1, so photon_2
        // is the oldest left.
        db.trimSearchHistory(30);
        assertEquals(30, db.countSearchHistory());
        assertFalse(db.hasSearchHistoryPlace("photon_1"));
        assertTrue(db.hasSearchHistoryPlace("photon_2"));

        // Newest first: item 31, Lake View, then item 30.
        List<SearchHistoryItem> recent = db.getRecentSearchHistory(2);
        assertEquals("Lake View", recent.get(0).getTitle());
        assertEquals("Place 30", recent.get(1).getTitle());
        assertEquals(new Date(start + 31 * 60_000L), recent.get(0).getDate());

        // every typed word must appear in title or description, case aside
        assertEquals(1, db.searchHistory("lake camp", 6).size());
        // Items 2 to 30 all have the description Town, 29 matches, and the result is cut to the
        // limit of 6.
        assertEquals(6, db.searchHistory("town", 6).size());
        // Lake is found only in item 31 and town only in the others, so requiring both words
        // leaves nothing.
        assertEquals(0, db.searchHistory("lake town", 6).size());
    }

    @Test
    public void upgradeFromVersion20KeepsTheUsersSources() throws Exception {
        // an offline map file of the old database: its kind and format are read from it by the upgrade
        MbTilesDatabase mbTiles = new MbTilesDatabase(app, new File(WorkspaceFiles.mapsDirectory(app), "map_7.mbtiles"));
        mbTiles.putMetadata("type", "overlay");
        mbTiles.putMetadata("format", "jpg");
        mbTiles.close();

        // Builds a version-20 file by hand at the database path, with the old tables and their
        // per-table id columns, so getInstance below runs the upgrade instead of a fresh create.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("prironor.sqlite3"), null);
        // Columns shared by the three old source tables, in the order the insert values below
        // follow; source adds the columns of the online tables.
        String common = "title TEXT NOT NULL, description TEXT, tile_width INT NOT NULL, tile_height INT NOT NULL, min_zoom_level INT NOT NULL,"
                + " max_zoom_level INT NOT NULL, is_displayed INTEGER NOT NULL, is_editable INTEGER NOT NULL, position INTEGER NOT NULL,"
                + " tile_set_origin TEXT NOT NULL, coordinate_reference_system TEXT NOT NULL, attribution TEXT,";
        String source = " protocol TEXT, is_bulk_download_allowed INTEGER NOT NULL, is_caching_allowed INTEGER NOT NULL, url_schema TEXT,"
                + " user_agent TEXT, min_downloadable_zoom_level NUMBER, max_downloadable_zoom_level NUMBER,";
        String values = "'EPSG:3857', null, 'XYZ', 1, 1, 'http://127.0.0.1/{z}/{x}/{y}.png', null, null, null";
        old.execSQL("create table BASE_MAP_SOURCE(id_base_map_source INTEGER NOT NULL PRIMARY KEY, " + common + source + " type TEXT NOT NULL)");
        old.execSQL("create table OVERLAY_MAP_SOURCE(id_overlay_map_source INTEGER NOT NULL PRIMARY KEY, " + common + source + " z_index INTEGER NOT NULL)");
        old.execSQL("create table OFFLINE_MAP_SOURCE(id_offline_map_source INTEGER NOT NULL PRIMARY KEY, " + common
                + " z_index INTEGER NOT NULL, type TEXT NOT NULL, south NUMBER NOT NULL, west NUMBER NOT NULL, north NUMBER NOT NULL, east NUMBER NOT NULL)");
        old.execSQL("create table SEARCH_HISTORY_ITEM(id_search_history_item INTEGER NOT NULL PRIMARY KEY, date TEXT NOT NULL, title TEXT NOT NULL,"
                + " description TEXT NULL, place_id TEXT NULL, attribution TEXT NULL, latitude NUMBER NOT NULL, longitude NUMBER NOT NULL,"
                + " phone_number TEXT NULL, website_url TEXT NULL)");
        // Row 4 is an old built-in and row 20 a user map; only 20 is left after the upgrade.
        old.execSQL("insert into BASE_MAP_SOURCE values (4, 'Old built-in', null, 256, 256, 0, 18, 0, 0, 4, 'NORTH_WEST', " + values + ", 'CUSTOM')");
        old.execSQL("insert into BASE_MAP_SOURCE values (20, 'My map', null, 256, 256, 0, 18, 0, 1, 9, 'NORTH_WEST', " + values + ", 'CUSTOM')");
        // Overlay 3 is gone after the upgrade and overlay 5 is kept, as the assertions below show.
        old.execSQL("insert into OVERLAY_MAP_SOURCE values (3, 'Sea', null, 256, 256, 0, 18, 0, 1, 0, 'NORTH_WEST', 'EPSG:3857', null, 'XYZ', 1, 1,"
                + " 'http://tiles.openseamap.org/seamark/{z}/{x}/{y}.png', null, null, null, 0)");
        old.execSQL("insert into OVERLAY_MAP_SOURCE values (5, 'My overlay', null, 256, 256, 0, 18, 0, 1, 1, 'NORTH_WEST', " + values + ", 2)");
        old.execSQL("insert into OFFLINE_MAP_SOURCE values (7, 'My area', null, 256, 256, 0, 14, 0, 1, 0, 'NORTH_WEST', 'EPSG:3857', null, 1, 'MBTILES', 44, 5, 46, 7)");
        // setVersion(20) is what makes the open below an upgrade from 20 to 28.
        old.setVersion(20);
        old.close();
        // Old favourites are plain strings of the form internal_<id> or <plugin package>_<id>,
        // which the upgrade rewrites as JSON objects.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("FAVORITE_MAP_SOURCES.FAVORITE_BASE_MAP_SOURCES", "[\"internal_12\", \"com.at.prironor.plugin.x_3\", \"internal_5\"]").commit();

        // getInstance opens the hand-made file and runs the upgrade from 20 to 28.
        MapDatabase db = MapDatabase.getInstance(app);
        assertEquals(28, db.getReadableDatabase().getVersion());
        // the old built-in rows go (the built-ins now live in memory), the user's own stay
        org.junit.Assert.assertArrayEquals(new long[]{20}, ids(db.getBaseMapSources()));
        List<ZIndexedTileSet> overlays = db.getOverlayMapSources();
        org.junit.Assert.assertArrayEquals(new long[]{5}, ids(overlays));
        // The old overlay table had no alpha column, and the upgraded overlay reads back fully
        // opaque at 1.
        assertEquals(1f, overlays.get(0).alpha, 0);
        MapSourceConfig area = db.getOfflineMapSource(7);
        assertEquals("My area", area.title);
        assertEquals(MapSourceConfig.LayerKind.OVERLAY, area.type);
        assertEquals(MapSourceConfig.ImageFormat.JPG, area.imageFormat);
        assertEquals(new File(WorkspaceFiles.mapsDirectory(app), "map_7.mbtiles"), area.sourceFile);
        // favourites: old internal ids become the new negative ids, four slots
        JSONArray favourites = new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString("FAVORITE_MAP_SOURCES.FAVORITE_BASE_MAP_SOURCES", null));
        // Traced: internal_12 becomes -2, the plugin entry keeps id 3 with its package, internal_5
        // becomes -7, and the fourth slot is filled with -2.
        assertEquals("[{\"id\":-2},{\"id\":3,\"plugin\":\"com.at.prironor.plugin.x\"},{\"id\":-7},{\"id\":-2}]", favourites.toString());
    }

    @Test
    public void topoMapDownloadAndCachingFollowTheMaxSubscription() throws Exception {
        MapDatabase db = MapDatabase.getInstance(app);
        // Runs the work posted to the main looper during start-up before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        TileSetConfig topo = db.getBaseMapSource(-2);
        assertEquals(TileSetConfig.TileSetType.PRIRONOR_MAPS_TOPO, topo.type);
        // Without a subscription the topo map allows neither bulk download nor caching.
        assertFalse(topo.bulkDownloadAllowed || topo.cachingAllowed);

        // Clearing both singletons makes the next getInstance build new instances, so the
        // purchases set below are seen by them rather than by the ones built above.
        MapDatabase.instance = null;
        AdsConsentManager.instance = null;
        // Hands the billing hook one subscription purchase with purchase state 0.
        BillingClient.setPurchasesForTest("subs", Collections.singletonList(
                new Purchase("{\"productId\":\"ewalkmax.annually.v001\",\"purchaseState\":0}", "")));
        db = MapDatabase.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        topo = db.getBaseMapSource(-2);
        assertTrue(topo.bulkDownloadAllowed && topo.cachingAllowed);
        // Clears the purchase again so no later test sees the subscription; setUp does the same.
        BillingClient.setPurchasesForTest("subs", null);
    }
}
