/*
 * Creates the Tile for tile coordinates x and y at the given zoom.
 */
package app.kml.icon;

public interface TileProvider {

    Tile createTile(int x,
                            int y, int zoom);
}
