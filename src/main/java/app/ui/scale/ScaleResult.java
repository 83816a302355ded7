/*
 * One scale bar's label text and its length in pixels.
 */
package app.ui.scale;

public class ScaleResult {

    public final String text;
    public final float length;

    public ScaleResult(String label, float length) {
        this.text = label;
        this.length = length;
    }
}
