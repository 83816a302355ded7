/*
 * Starts a new thread that runs a MapSourceLoader for the given drawer delegate, base map source
 * config and source name; each run starts its own thread.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

import app.map.layers.TileSetConfig;

public final class StartMapSourceThreadTask implements Runnable {
    public final DrawerDelegate drawerDelegate;
    public final TileSetConfig baseMapSource;
    public final String mapSourceName;

    public StartMapSourceThreadTask(DrawerDelegate drawerDelegate, TileSetConfig baseMapSource, String mapSourceName) {
        this.drawerDelegate = drawerDelegate;
        this.baseMapSource = baseMapSource;
        this.mapSourceName = mapSourceName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DrawerDelegate drawerDelegate = this.drawerDelegate;
        TileSetConfig tileSetConfig = this.baseMapSource;
        String mapSourceName = this.mapSourceName;
        // Both checks throw before any thread starts if the delegate or config is null;
        // mapSourceName is not checked and may be null.
        Intrinsics.checkNotNullParameter(drawerDelegate, "this$0");
        Intrinsics.checkNotNullParameter(tileSetConfig, "$baseMapSource");
        new Thread(new MapSourceLoader(drawerDelegate, tileSetConfig, mapSourceName)).start();
    }
}
