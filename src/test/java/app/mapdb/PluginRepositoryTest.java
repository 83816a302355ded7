/*
 * Checks that the plugin repository works through a plugin's content provider: the title,
 * capabilities and enabled flag come from the provider's answers, and a base map taken from the
 * plugin can be saved as the selected one. The demo provider is registered in-process under the
 * plugin's authority and serves base maps from the app's own database, so a row inserted through
 * MapDatabase is what the repository reads back as the plugin's map. The static enabled flag is
 * shared between the test and the provider and lets the test switch the plugin off, after which
 * the selection falls back to the app's first base map.
 */
package app.mapdb;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.at.msa.utils.LatLng;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.map.layers.TileSetConfig;
import app.map.layers.TileSource.TileProtocol;
import shared.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class PluginRepositoryTest {
    /**
     * Used as both the provider authority and the package name, so lookups by either reach the
     * demo provider.
     */
    static final String PLUGIN = "com.at.prironor.plugin.demo";
    /**
     * Read by the provider on every is_enabled query; static so the test can change what the
     * Robolectric-made provider answers, and reset before each test.
     */
    static String enabled = "1";

    /** A plugin app's provider; its base maps come from a table of the app's own schema. */
    public static class DemoPlugin extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Dispatches on the last path segment of the requested URI; any other segment yields
            // null.
            switch (uri.getLastPathSegment()) {
                case "plugin_info":
                    MatrixCursor info = new MatrixCursor(new String[]{"key", "value"});
                    // Answers only the key named in the first selection argument, so each info
                    // query returns at most one row.
                    if (args[0].equals("title")) info.addRow(new Object[]{"title", "Demo maps"});
                    if (args[0].equals("is_enabled")) info.addRow(new Object[]{"is_enabled", enabled});
                    return info;
                case "plugin_capabilities":
                    MatrixCursor capabilities = new MatrixCursor(new String[]{"value"});
                    capabilities.addRow(new Object[]{"PROVIDE_BASE_MAP_SOURCES"});
                    // TELEPORT is offered here, yet getCapabilities returns only
                    // PROVIDE_BASE_MAP_SOURCES.
                    capabilities.addRow(new Object[]{"TELEPORT"});
                    return capabilities;
                case "base_map_source":
                    // Passes the repository's selection and arguments straight to the app's
                    // BASE_MAP_SOURCE table, so the plugin's maps are the app's own rows.
                    return MapDatabase.getInstance(getContext()).getReadableDatabase().rawQuery("select * from BASE_MAP_SOURCE"
                            + (selection == null ? "" : " where " + selection), args);
                default:
                    return null;
            }
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // A test sets the static flag to 0, so it is put back to enabled before each test.
        enabled = "1";
    }

    @Test
    public void anInstalledPluginAnswersAndItsBaseMapCanBeTheSelectedOne() {
        // (listing the installed plugins, getPluginPackages, needs PackageManager.queryContentProviders,
        // which Robolectric leaves unanswered)
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = PLUGIN;
        info.packageName = PLUGIN;
        info.name = DemoPlugin.class.getName();
        // Registers the provider under the plugin's authority, so content queries for it reach
        // DemoPlugin in this process.
        Robolectric.buildContentProvider(DemoPlugin.class).create(info);

        PluginRepository plugins = PluginRepository.getInstance(app);
        assertEquals("Demo maps", plugins.getTitle(PLUGIN));
        assertEquals(Arrays.asList(PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES), plugins.getCapabilities(PLUGIN));
        assertEquals(true, plugins.isEnabled(PLUGIN));

        long id = MapDatabase.getInstance(app).insertBaseMapSourceFields("Plugin topo", null, new LatLng(256, 256), 0, 16, false, false, 1,
                TileSetOrigin.NORTH_WEST, "EPSG:3857", null, TileProtocol.XYZ, false, false, "http://127.0.0.1/{z}/{x}/{y}.png", null, null, null,
                TileSetConfig.TileSetType.PLUGIN);
        // The id is the row just inserted, fetched back through the plugin's provider rather than
        // from the database directly.
        TileSetConfig chosen = plugins.getBaseMapSource(id, PLUGIN);
        AppPreferences.setBaseMapSource(app, chosen, PLUGIN);
        Pair<String, TileSetConfig> selected = CommonUtils.getSelectedBaseMap(app);
        assertEquals(PLUGIN, selected.first);
        assertEquals("Plugin topo", selected.second.title);
        // Once saved as the selected base map, the plugin's map reads back as displayed in the
        // plugin's own list.
        assertEquals(true, plugins.getBaseMapSources(PLUGIN).get(0).displayed);

        // a disabled plugin's map is not used: the app's first base map is
        enabled = "0";
        // -2 is the first built-in base map, the one used when the saved choice does not apply.
        assertEquals(-2L, (long) CommonUtils.getSelectedBaseMap(app).second.id);
    }
}
