/*
 * Immutable pair passed to BitmapCache.load, whose decode step takes both fields as the maximum
 * width and height.
 */
package app.map.overlay2.bitmap;

/**
 * Largest size in pixels an image is decoded to (Integer.MAX_VALUE for no limit).
 */
public class SizeLimit {

    public final int maxWidth;
    public final int maxHeight;

    public SizeLimit(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
