/*
 * Layer state whose z-index, transparency and visibility accessors read and write frame, scale and
 * running. clearTileCache and remove only call the subclass's start and stop. setVisible changes
 * the flag alone and triggers neither start nor stop.
 */
package app.kml.icon;

public abstract class TweenState {
    public Object tag;
    public TileProvider provider;

    public abstract void start();
    public abstract void stop();

    public int frame = 0;
    public float scale = 1.0f;
    public boolean running = true;

    public int getZIndex() {
        return frame;
    }

    public void setZIndex(int zIndex) {
        this.frame = zIndex;
    }

    /** The layer's alpha, kept in scale. */
    public float getTransparency() {
        return scale;
    }

    public void setTransparency(float value) {
        this.scale = value;
    }

    public boolean getVisible() {
        return running;
    }

    public void setVisible(boolean value) {
        this.running = value;
    }

    public void clearTileCache() {
        start();
    }

    public void remove() {
        stop();
    }
}
