package app.ui.scale;

/**
 * A label and the bar length in pixels for that label.
 */
public class ScaleResult {

    public final String label;
    public final float length;

    public ScaleResult(String label, float length) {
        this.label = label;
        this.length = length;
    }
}
