/*
 * Holds one tile's size and encoded bytes; the constructor stores the given array as is, without
 * copying it.
 */
package app.kml.icon;

/**
 * One map tile: its size in pixels and its encoded image (PNG/JPEG bytes).
 */
public class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
