/*
 * Groups two scale results, kept as primary and secondary in the order given.
 */
package app.ui.scale;

public class ScalePair {

    public final ScaleResult primary;
    public final ScaleResult secondary;

    public ScalePair(ScaleResult first, ScaleResult second) {
        this.primary = first;
        this.secondary = second;
    }

}
