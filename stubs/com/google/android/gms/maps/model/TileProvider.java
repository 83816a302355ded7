// Stand-in for the Google Maps SDK's TileProvider (not served: needs Google Play services)
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned by getTile when there is no tile at that place (null means: not available yet). */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
