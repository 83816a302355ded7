/*
 * Supplies raw tile bytes to the tile pipeline of TileProviderBase by reading them from a local
 * tile database opened on the configured source file.
 */
package app.map.tile;

import android.content.Context;

import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapSourceConfig;

public class FileTileProvider extends TileProviderBase {
    private MbTilesDatabase generator;

    public FileTileProvider(Context c, MapSourceConfig config) {
        super(c, config);
        generator = new MbTilesDatabase(c, config.sourceFile);
    }

    @Override
    protected byte[] loadTileBytes(int z, int x, int y) {
        return generator.getTileData(z, x, y);
    }
}
