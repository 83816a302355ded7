/*
 * Fetches raw tile bytes from a separate plugin app through its content provider, which feeds the
 * tile assembly in the base class. Each request checks the plugin package prefix and the plugin's
 * offline-map capability before it runs a query.
 */
package app.map.tile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.map.layers.MapSourceConfig;
import app.mapdb.PluginRepository;

import java.util.Objects;

public class PluginTileProvider extends TileProviderBase {
    private String pluginPackage;

    public PluginTileProvider(Context c, MapSourceConfig config, String pluginPackage) {
        super(c, config);
        this.pluginPackage = pluginPackage;
    }

    @Override
    protected byte[] loadTileBytes(int z, int x, int y) {
        PluginRepository pluginRepository = PluginRepository.getInstance(context);
        Objects.requireNonNull(pluginRepository);
        // The prefix is checked on every call, so a bad package fails when the first tile is
        // requested, not when the provider is built.
        if (pluginPackage == null || !pluginPackage.startsWith("com.at.prironor.plugin.")) {
            throw new IllegalArgumentException("The plugin must start with \"com.at.prironor.plugin.\"");
        }
        byte[] ret = null;

        if (pluginRepository.getCapabilities(pluginPackage).contains(PluginRepository.Capability.PROVIDE_OFFLINE_MAP_SOURCES)) {
            try {
                String[] args = {String.valueOf(config.id), String.valueOf(z), String.valueOf(x), String.valueOf(y)};
                // The selection args carry the source id, z, x and y in that order, and only the
                // tile column of the first row is read. Any exception is logged and yields null,
                // and the base class turns null into a missing tile.
                try (Cursor q = PluginRepository.ctx.getContentResolver().query(Uri.parse("content://" + pluginPackage + "/offline_map_source_tile"), null, null, args, null)) {
                    if (q != null && q.moveToFirst()) {
                        ret = q.getBlob(q.getColumnIndex("tile"));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }
}
