package app.ui.scale;

/**
 * Two scale results, both kept by reference as given.
 */
public class ScalePair {

    public final ScaleResult first;
    public final ScaleResult second;

    public ScalePair(ScaleResult first, ScaleResult second) {
        this.first = first;
        this.second = second;
    }

}
