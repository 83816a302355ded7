/*
 * Reads the map scale view's styled attributes once, falling back to density-scaled defaults, and
 * exposes them as final fields.
 */
package app.ui.scale;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.at.prironor.R;

public class ScaleAttributes {

    public final int color;
    public final float textSize;
    public final float strokeWidth;
    public final boolean showMiles;
    public final boolean showOutline;
    public final boolean expandRtl;

    public final int pixelLength;

    public ScaleAttributes(Context context, AttributeSet attrs) {
        final float density = context.getResources().getDisplayMetrics().density;
        // The bar's base length is 100 density-independent pixels, which is 200 px on a density
        // 2.0 screen.
        pixelLength = (int) (100.0F * density);

        Resources.Theme theme = context.getTheme();
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, R.styleable.MapScaleView, 0, 0);
        try {
            color = styledAttrs.getColor(R.styleable.MapScaleView_scale_color, Color.parseColor("#333333"));
            // Defaults are given in dp and converted to pixels: 12 dp text and a 1.5 dp stroke
            // become 24 px and 3 px at density 2.0.
            textSize = styledAttrs.getDimension(R.styleable.MapScaleView_scale_textSize, (density * 12));
            strokeWidth = styledAttrs.getDimension(R.styleable.MapScaleView_scale_strokeWidth, (density * 1.5f));
            showMiles = styledAttrs.getBoolean(R.styleable.MapScaleView_scale_miles, false);
            showOutline = styledAttrs.getBoolean(R.styleable.MapScaleView_scale_outline, true);
            expandRtl = styledAttrs.getBoolean(R.styleable.MapScaleView_scale_expandRtl, false);
        } finally {
            // recycle in finally returns the TypedArray even if a read throws; the array must not
            // be used after this.
            styledAttrs.recycle();
        }
    }

}
