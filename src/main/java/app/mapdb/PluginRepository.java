package app.mapdb;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.at.prironor.model.entity.PluginInfos;

import app.enums.EnumLookups;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import shared.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Communicate with plugins.
 */
public class PluginRepository {
    /**
     * Read by every method, and null until getInstance has run once.
     */
    public static Context ctx;
    public static PluginRepository INSTANCE;

    /**
     * Only the first call creates the instance and stores the application context taken from its
     * argument; later calls ignore their argument.
     */
    public static PluginRepository getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new PluginRepository();
            PluginRepository.ctx = ctx.getApplicationContext();
        }
        return INSTANCE;
    }

    /** Broadcast an event of the given type to every installed plugin. */
    public void broadcastPluginType(int pluginType) {
        try {
            // With a null process name and zero uid and flags, this lists providers across
            // installed packages, and the prefix test below keeps only the plugins.
            List<ProviderInfo> providers = ctx.getPackageManager().queryContentProviders(null, 0, 0);
            if (providers != null) {
                // Built once and reused for every plugin; its only entry is the event name that
                // EnumLookups maps from pluginType.
                ContentValues values = new ContentValues();
                values.put("type", EnumLookups.internetAccessEventName(pluginType));
                for (ProviderInfo provider : providers) {
                    if (provider.packageName.startsWith("com.at.prironor.plugin.")) {
                        // The event reaches each plugin as an update on its /event URI, and the
                        // returned row count is ignored.
                        ctx.getContentResolver().update(
                                Uri.parse("content://" + provider.packageName + "/event"), values, null, null);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception stops delivery to the remaining plugins but never reaches the caller.
            ex.printStackTrace();
        }
    }

    /** Convert a plugin map source cursor to an object with a valid source file. */
    public MapSourceConfig readOfflineMapSource(String pluginPackage, Cursor cursor) {
        // The row is parsed by the app's own reader, so the plugin's columns must match what
        // MapDatabase expects.
        MapSourceConfig ms = MapDatabase.getInstance(ctx).readOfflineMapSource(cursor);
        // The reader builds a path under the host app's package, and every occurrence of that name
        // is swapped for the plugin package. For example, /data/data/<host>/files/a.map becomes
        // /data/data/<plugin>/files/a.map.
        ms.sourceFile = new File(ms.sourceFile.getAbsolutePath().replaceAll(ctx.getApplicationContext().getPackageName(), pluginPackage));
        return ms;
    }

    /** Get the base map source matching the desired ID in the desired plugin if it supports base map sources. */
    public TileSetConfig getBaseMapSource(long id, String pluginPackage) {
        // Throws before any query. A null package fails here with NullPointerException from
        // startsWith.
        if (!pluginPackage.startsWith("com.at.prironor.plugin."))
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        TileSetConfig result = null;
        // getCapabilities is its own provider query, so a lookup costs two queries. Without the
        // capability, null is returned with no further query.
        if (getCapabilities(pluginPackage).contains(Capability.PROVIDE_BASE_MAP_SOURCES)) {
            try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/base_map_source"),
                    null, "id_base_map_source = ?", new String[]{String.valueOf(id)}, null)) {
                // Only the first matching row is read.
                if (cursor != null && cursor.moveToFirst())
                    result = MapDatabase.readBaseMapSource(cursor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (result != null) {
            // Marking runs only when a source was found.
            CommonUtils.markSelectedBaseMap(ctx, result, pluginPackage);
        }
        return result;
    }

    /** Get all base map sources in the desired plugin. */
    public ArrayList<TileSetConfig> getBaseMapSources(String pluginPackage) {
        if (!pluginPackage.startsWith("com.at.prironor.plugin."))
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        ArrayList<TileSetConfig> result = new ArrayList<>();
        // No capability check here. A plugin without this path gives a null cursor or an
        // exception, and the list comes back empty.
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/base_map_source"),
                null, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext())
                    result.add(MapDatabase.readBaseMapSource(cursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs on the list even when it is empty.
        CommonUtils.markSelectedBaseMaps(ctx, result, pluginPackage);
        return result;
    }

    /** Get the offline map source matching the desired ID in the desired plugin if it supports offline map sources. */
    public MapSourceConfig getOfflineMapSource(long id, String pluginPackage) {
        // Null is tested explicitly here, so a null package raises IllegalArgumentException.
        if (pluginPackage == null || !pluginPackage.startsWith("com.at.prironor.plugin."))
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        MapSourceConfig result = null;
        if (getCapabilities(pluginPackage).contains(Capability.PROVIDE_OFFLINE_MAP_SOURCES)) {
            try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/offline_map_source"),
                    null, "id_offline_map_source = ?", new String[]{String.valueOf(id)}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Goes through readOfflineMapSource so the source file path points into the
                    // plugin's directory.
                    result = readOfflineMapSource(pluginPackage, cursor);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (result != null) {
            CommonUtils.markOfflineMapSource(ctx, result, pluginPackage);
        }
        return result;
    }

    /** Get all offline map sources in the desired plugin. */
    public ArrayList<MapSourceConfig> getOfflineMapSources(String pluginPackage) {
        if (!pluginPackage.startsWith("com.at.prironor.plugin."))
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        ArrayList<MapSourceConfig> result = new ArrayList<>();
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/offline_map_source"),
                null, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext())
                    result.add(readOfflineMapSource(pluginPackage, cursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Applied to the whole list, including an empty one.
        CommonUtils.markActiveBaseMaps(ctx, result, pluginPackage);
        return result;
    }

    /** Get the plugin "Pick a trek" menu item (if any). Returns a 2-element array composed of the title (String) and the icon (byte[]) or null. */
    public Object[] getPickTrekMenuItem(String pluginPackage) {
        Object[] result = null;
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/pick_trek_menu_item"),
                null, null, null, null)) {
            // Exactly two columns are required, so a row with any extra column gives null. A
            // missing title or icon column makes the read throw, which is caught and also gives
            // null.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() == 2) {
                result = new Object[]{ cursor.getString(cursor.getColumnIndex("title")), cursor.getBlob(cursor.getColumnIndex("icon")) };
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /** Get the capabilities from the desired plugin if any. */
    public ArrayList<Capability> getCapabilities(String pluginPackage) {
        // Same package rule as the getters, and getters relying on capabilities hit it too.
        if (pluginPackage == null || !pluginPackage.startsWith("com.at.prironor.plugin."))
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        ArrayList<Capability> result = new ArrayList<>();
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/plugin_capabilities"),
                null, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        // valueOf matches exact, case-sensitive constant names. An unknown name
                        // throws and is dropped without stopping the remaining rows.
                        Capability capability = Capability.valueOf(cursor.getString(cursor.getColumnIndex("value")));
                        result.add(capability);
                    } catch (IllegalArgumentException ex) {
                        // Unsupported plugin capability
                    }
                }
            }
        } catch (Exception ex) {
            // A failed query leaves the list empty, so callers see no capabilities rather than an
            // error.
            ex.printStackTrace();
        }
        return result;
    }

    /** Get the info from the desired plugin if any. */
    public String getPluginInfo(String pluginPackage, String key) {
        if (pluginPackage == null || !pluginPackage.startsWith("com.at.prironor.plugin."))
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");

        // result comes from the required "value" column, and i18nResult from the optional
        // "localized_value" column.
        String result = null, i18nResult = null;
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/plugin_info"),
                null, "key = ?", new String[]{key}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
                int localizedValueIndex = cursor.getColumnIndex("localized_value");
                // getColumnIndex gives -1 when the plugin has no localized column, and then only
                // the plain value is used.
                if (localizedValueIndex != -1)
                    i18nResult = cursor.getString(localizedValueIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The localized text wins when present. For example, value "Hiking" with localized_value
        // "Randonnée" returns "Randonnée", while a null localized value falls back to "Hiking".
        return i18nResult != null ? i18nResult : result;
    }

    /** Get the localized title (or the last fallback) for the desired plugin. */
    public String getTitle(String pluginPackage) {
        // Null when the plugin has no "title" row or the query fails.
        return getPluginInfo(pluginPackage, "title");
    }

    /** Get the list of plugins installed on this device. */
    public ArrayList<String> getPluginPackages() {
        ArrayList<String> result = new ArrayList<>();
        try {
            List<ProviderInfo> providers = ctx.getPackageManager().queryContentProviders(null, 0, 0);
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    // A package with several providers appears once per provider in the list, so
                    // the contains test keeps each package once.
                    if (provider.packageName.startsWith("com.at.prironor.plugin.") && !result.contains(provider.packageName)) {
                        result.add(provider.packageName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /** Get the infos of the plugins installed on this device. */
    public ArrayList<PluginInfos> getPluginInfos() {
        ArrayList<PluginInfos> infos = new ArrayList<>();
        // Each field below is a separate provider query, which makes six queries per plugin.
        for (String pluginPackage : getPluginPackages()) {
            String title = getPluginInfo(pluginPackage, "title");
            String description = getPluginInfo(pluginPackage, "description");
            String shortDescription = getPluginInfo(pluginPackage, "short_description");
            String author = getPluginInfo(pluginPackage, "author");
            String contact = getPluginInfo(pluginPackage, "contact");
            String isEnabled = getPluginInfo(pluginPackage, "is_enabled");
            // parseBoolean gives true only for "true" in any letter case. A missing key yields
            // null rather than false.
            infos.add(new PluginInfos(pluginPackage, title, shortDescription, description, author, contact,
                    isEnabled == null ? null : Boolean.valueOf(Boolean.parseBoolean(isEnabled))));
        }
        return infos;
    }

    /** Check if the desired plugin is enabled. */
    public boolean isEnabled(String pluginPackage) {
        String isEnabled = getPluginInfo(pluginPackage, "is_enabled");
        // True only when the stored text is exactly "1". A missing key or any other text gives
        // false.
        return isEnabled != null && isEnabled.equals("1");
    }

    /** Update a map source in a plugin matching the specified ID with the provided map source. Returns the updated row count. */
    public int updateOfflineMapSource(MapSourceConfig mapSource, String pluginPackage) {
        // Maps each field to the plugin's column name. The ID is used only in the where clause and
        // is not written.
        ContentValues values = new ContentValues();
        values.put("title", mapSource.title);
        values.put("description", mapSource.description);
        // tile_width takes tileSize.latitude and tile_height takes tileSize.longitude.
        values.put("tile_width", mapSource.tileSize.latitude);
        values.put("tile_height", mapSource.tileSize.longitude);
        values.put("min_zoom_level", mapSource.minZoom);
        values.put("max_zoom_level", mapSource.maxZoom);
        values.put("is_displayed", mapSource.displayed);
        values.put("position", mapSource.position);
        // Enum fields are stored by their constant name.
        values.put("tile_set_origin", mapSource.origin.name());
        values.put("coordinate_reference_system", mapSource.coordinateSystem);
        values.put("attribution", mapSource.attribution);
        values.put("z_index", mapSource.zIndex);
        values.put("type", mapSource.type.name());
        values.put("file_type", mapSource.fileType.name());
        values.put("image_format", mapSource.imageFormat.name());
        // The base map source list is stored as one JSON array string.
        values.put("base_map_sources", MapSourceConfig.toJsonArray(mapSource.baseMapSources).toString());
        values.put("south", mapSource.south);
        values.put("west", mapSource.west);
        values.put("north", mapSource.north);
        values.put("east", mapSource.east);
        // No prefix check is made, and unlike the readers, exceptions from update reach the
        // caller. The result is the number of matched rows.
        return ctx.getContentResolver().update(Uri.parse("content://" + pluginPackage + "/offline_map_source"),
                values, "id_offline_map_source = ?", new String[]{String.valueOf(mapSource.id)});
    }

    /**
     * Constants must match exactly the strings plugins return in the capability "value" column.
     */
    public enum Capability {
        PROVIDE_BASE_MAP_SOURCES, PROVIDE_OVERLAY_MAP_SOURCES, PROVIDE_OFFLINE_MAP_SOURCES,
        PICK_TREK, SHARE_TREK, PROVIDE_MARKERS
    }
}
