package app.map.overlay2;

public abstract class SharedHolder {
    /**
     * One static slot, null until some code assigns it.
     */
    public static SharedHolder shared;
}
