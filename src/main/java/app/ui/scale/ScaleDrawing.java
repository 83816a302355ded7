/*
 * Holds the paints, paths and text measurements used to draw a map scale bar. The constructor sets
 * up a text paint and a line paint in the given color and derives an opaque white outline paint
 * from the line paint. It then measures text height, from which lineY is derived.
 */
package app.ui.scale;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class ScaleDrawing {

    // Text
    public final Paint textPaint = new Paint();

    // Scale lines, etc
    public final Paint linePaint = new Paint();
    public final Path linePath = new Path();
    public final Paint outlinePaint = new Paint();
    public final Path outlinePath = new Path();

    /**
     * These defaults are overwritten by the constructor.
     */
    public float outlineWidth = 2;                 // stroke width * 2
    public float halfStrokeWidth = 2f / 2f / 2f;   // stroke width / 2
    public float textOutlineWidth = 3;             // text outline width * 2
    public float textHeight;
    public float lineY;

    public boolean useOutline = true;
    public boolean expandRtl;

    public int unitIndex;
    public int viewWidth;

    public ScaleDrawing(int color, float textSize, float strokeWidth, float textOutlineWidth, boolean useOutline, boolean expandRtl) {
        //initialize paint objects
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);

        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        // Copying linePaint first gives the outline the same antialiasing, stroke style and width
        // before it is turned opaque white.
        outlinePaint.set(linePaint);
        outlinePaint.setARGB(255, 255, 255, 255);
        outlineWidth = (strokeWidth * 2.0f);
        halfStrokeWidth = (strokeWidth / 2f);
        // The given text outline width is doubled, so passing 1.5 stores 3.
        this.textOutlineWidth = (textOutlineWidth * 2.0f);

        this.useOutline = useOutline;
        this.expandRtl = expandRtl;

        updateTextMetrics();
    }

    /**
     * Must run again after textPaint's size or useOutline changes, because outlinePaint's text
     * size is copied here rather than shared.
     */
    public void updateTextMetrics() {
        outlinePaint.setTextSize(textPaint.getTextSize());
        outlinePaint.setStrokeWidth(textOutlineWidth);
        Rect textBounds = new Rect();
        final Paint usePaint = (useOutline) ? outlinePaint : textPaint;
        // Measures a sample of the digits and unit letters that labels use; lineY becomes 1.5
        // times the height, for example 30 for a height of 20.
        usePaint.getTextBounds("1234567890kmift", 0, 15, textBounds);
        textHeight = (textBounds.height());
        lineY = (textHeight + (textHeight / 2.0f));
    }

}
