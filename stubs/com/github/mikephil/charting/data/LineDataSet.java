// Stand-in for MPAndroidChart's LineDataSet (not served: the library is not on Maven Central)
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/** One line: its entries (in x order) and how it is drawn; defaults as in the library. */
public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawHorizontalHighlightIndicator = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> yVals, String label) {
        values = yVals == null ? new ArrayList<>() : yVals;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /** The entry nearest to x (of those, the one nearest to y), or null if the set is empty. */
    public Entry getEntryForXValue(float x, float y) {
        Entry best = null;
        for (Entry e : values) {
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)
                    || (e.getX() == best.getX() && Math.abs(e.getY() - y) < Math.abs(best.getY() - y))) {
                best = e;
            }
        }
        return best;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        // This stub keeps the width as given, while the library clamps it to 0..10 and stores it
        // in pixels, so getLineWidth gives pixels there but dp here.
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlightIndicator;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
