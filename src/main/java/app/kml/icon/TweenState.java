package app.kml.icon;

public abstract class TweenState {
    public Object tag;
    public TileProvider provider;

    public abstract void start();
    public abstract void stop();

    public int frame = 0;
    public float scale = 1.0f;
    /**
     * A new instance counts as running before start is ever called.
     */
    public boolean running = true;
}
