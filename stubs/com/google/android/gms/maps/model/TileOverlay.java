// Stand-in for the Google Maps SDK's TileOverlay (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A tile overlay kept by the map. Nothing is drawn, so tiles are fetched only when asked for
 * through getTile; each fetched tile is kept until clearTileCache.
 */
public final class TileOverlay {
    private final GoogleMap map;
    private final TileProvider tileProvider;
    private final Map<String, Tile> cache = new HashMap<>();
    private final float zIndex;
    private final boolean visible;
    private final float transparency;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
        visible = options.visible;
        transparency = options.transparency;
    }

    /**
     * Stand-in only: the tile the map would draw at x/y/zoom, taken from the provider on first use.
     * Null (not available yet) is not kept, so the next call asks the provider again.
     */
    public Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        synchronized (cache) {
            Tile tile = cache.get(key);
            if (tile != null) {
                return tile;
            }
        }
        Tile tile = tileProvider.getTile(x, y, zoom);
        if (tile != null) {
            synchronized (cache) {
                cache.put(key, tile);
            }
        }
        return tile;
    }

    public void clearTileCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public void remove() {
        map.getObjects().remove(this);
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getTransparency() {
        return transparency;
    }
}
