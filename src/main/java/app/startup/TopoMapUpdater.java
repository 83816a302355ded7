package app.startup;

import app.cache.tile.MbTilesDatabase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.mapdb.MapDatabase;

/**
 * Removes the offline map sources whose base map sources include the priroNor Topo tile set.
 */
public final class TopoMapUpdater
        implements Runnable
{
    private final BaseApplication app;

    @Override
    public final void run()
    {
        // Check for each installed map to see if there is a Topo tile set
        for (MapSourceConfig offlineMapSource : MapDatabase.getInstance(app).getOfflineMapSources()) {
            // Base map sources are read from the map's own file through sourceFile, not from the
            // stored MapSourceConfig record.
            MbTilesDatabase db = new MbTilesDatabase(app, offlineMapSource.sourceFile);

            boolean containsTopo = false;
            // A single Topo tile set is enough to remove the whole map, so the loop stops at the
            // first match.
            for (TileSetConfig source : db.getBaseMapSources()) {
                if (source.type == TileSetConfig.TileSetType.PRIRONOR_MAPS_TOPO) {
                    containsTopo = true;
                    break;
                }
            }

            // If Topo detected, remove the map source
            if (containsTopo) {
                MapDatabase.getInstance(app).deleteOfflineMapSource(offlineMapSource.id);
            }
        }
    }

    public TopoMapUpdater(BaseApplication app)
    {
        this.app = app;
    }
}
