/*
 * Persists the chosen base map source and name for the activity, then shows a tip through a
 * ShowTipRunnable on the UI thread. The saving always comes first, so the tip appears only after
 * the preference write has returned.
 */
package app.map.ui;

import app.map.layers.TileSetConfig;
import app.mapdb.AppPreferences;

/**
 * Stores the chosen base map source, then posts a ShowTipRunnable to the UI thread.
 */
public final class MapSourceLoader implements Runnable {
    public final DrawerDelegate owner;
    public final TileSetConfig baseMapSource;
    public final String mapName;

    public MapSourceLoader(DrawerDelegate drawerDelegate, TileSetConfig tileSetConfig, String mapName) {
        this.owner = drawerDelegate;
        this.baseMapSource = tileSetConfig;
        this.mapName = mapName;
    }

    @Override
    public final void run() {
        DrawerDelegate drawerDelegate = this.owner;
        TileSetConfig tileSetConfig = this.baseMapSource;
        String mapName = this.mapName;
        AppPreferences.setBaseMapSource(drawerDelegate.activity, tileSetConfig, mapName);
        // runOnUiThread posts the tip when called from another thread and runs it at once when
        // already on the UI thread, so view work in ShowTipRunnable stays on the UI thread either
        // way.
        drawerDelegate.activity.runOnUiThread(new ShowTipRunnable(drawerDelegate));
    }
}
