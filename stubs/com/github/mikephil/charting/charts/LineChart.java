// Stand-in for MPAndroidChart's LineChart (not served: the library is not on Maven Central)
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A line chart view. It keeps its LineData and draws each data set as a line inside the view-port
 * offsets, against its own axis (left or right: range of its values plus 10 % above and below),
 * with the y-axes' labels (through their formatters), grid and axis lines, and the highlighted
 * value. A tap or drag highlights the value nearest the finger and calls the selection listener.
 * Legend, description, x-axis, zoom and value/circle drawing are kept as settings only.
 */
public class LineChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private Highlight highlight;
    private OnChartValueSelectedListener selectionListener;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private boolean scaleYEnabled = true;
    private boolean drawBorders;
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean highlightPerTapEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /** Space in pixels between the view's edges and the plotting area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Highlights the entry h points at (none if h is null or points at nothing), as the library does. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || data == null ? null : data.getEntryForHighlight(h);
        highlight = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (highlight == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, highlight);
            }
        }
        invalidate();
    }

    /** {min, max} of x over all sets (index 0, 1) and of y per axis: left (2, 3) and right (4, 5). */
    private float[] ranges() {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : data.getDataSets()) {
            int i = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 2 : 4;
            for (Entry e : set.getValues()) {
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[i] = Math.min(r[i], e.getY());
                r[i + 1] = Math.max(r[i + 1], e.getY());
            }
        }
        for (int i = 2; i < 6; i += 2) {
            // This stub pads each y-axis by a tenth of its span, or by 1 when its values are all
            // equal; for example, 20..70 becomes 15..75. The library takes this padding from the
            // axis's space-top and space-bottom percentages.
            float space = r[i + 1] > r[i] ? (r[i + 1] - r[i]) * 0.1f : 1f;
            r[i] -= space;
            r[i + 1] += space;
        }
        return r;
    }

    private float px(float x, float[] r) {
        float width = getWidth() - offsetLeft - offsetRight;
        return r[1] > r[0] ? offsetLeft + (x - r[0]) / (r[1] - r[0]) * width : offsetLeft + width / 2;
    }

    private float py(float y, float[] r, YAxis.AxisDependency axis) {
        int i = axis == YAxis.AxisDependency.LEFT ? 2 : 4;
        float height = getHeight() - offsetTop - offsetBottom;
        return getHeight() - offsetBottom - (y - r[i]) / (r[i + 1] - r[i]) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float[] r = ranges();
        drawAxis(canvas, axisLeft, r, density);
        drawAxis(canvas, axisRight, r, density);
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getValues()) {
                float x = px(e.getX(), r);
                float y = py(e.getY(), r, set.getAxisDependency());
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
        LineDataSet set = highlight == null ? null : data.getDataSetByIndex(highlight.getDataSetIndex());
        Entry e = set == null ? null : data.getEntryForHighlight(highlight);
        if (e != null) {
            float x = px(e.getX(), r);
            float y = py(e.getY(), r, set.getAxisDependency());
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(density);
            // This stub always draws the vertical highlight line, one dp wide. The library draws
            // it only while the set's vertical indicator is enabled, and with the set's highlight
            // line width.
            canvas.drawLine(x, offsetTop, x, getHeight() - offsetBottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(offsetLeft, y, getWidth() - offsetRight, y, paint);
            }
        }
    }

    private void drawAxis(Canvas canvas, YAxis axis, float[] r, float density) {
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        int i = left ? 2 : 4;
        if (!axis.isEnabled() || r[i] > r[i + 1]) {
            return; // switched off, or no data set on this axis
        }
        float edge = left ? offsetLeft : getWidth() - offsetRight;
        paint.setStrokeWidth(density);
        paint.setTextSize(10 * density);
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        int count = axis.getLabelCount();
        for (int n = 0; n < count; n++) {
            // Labels sit at count evenly spaced values from the padded minimum to the padded
            // maximum. For example, data 0..100 padded to -10..110 with 5 labels gives -10, 20,
            // 50, 80 and 110. The library rounds the step to a significant value unless label
            // count is forced.
            float value = r[i] + (r[i + 1] - r[i]) * n / (count - 1);
            float y = py(value, r, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(offsetLeft, y, getWidth() - offsetRight, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                paint.setColor(axis.getTextColor());
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(label, edge + (left ? -4 : 4) * density, y + 3 * density, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getGridColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(edge, offsetTop, edge, getHeight() - offsetBottom, paint);
        }
    }

    /** A tap (down) or drag (move) highlights the entry nearest the finger, in x then in y. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean tap = action == MotionEvent.ACTION_DOWN && highlightPerTapEnabled;
        boolean drag = action == MotionEvent.ACTION_MOVE && highlightPerDragEnabled;
        if (data == null || !(tap || drag)) {
            // When data is set, other actions are consumed, so that the move events of a drag
            // still arrive. The library's touch listener would also pan and pinch-zoom, which this
            // stub never does.
            return data != null;
        }
        float[] r = ranges();
        Highlight nearest = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            for (Entry e : set.getValues()) {
                float dx = Math.abs(px(e.getX(), r) - event.getX());
                float dy = Math.abs(py(e.getY(), r, set.getAxisDependency()) - event.getY());
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    nearest = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        if (nearest != null) {
            highlightValue(nearest, true);
        }
        return true;
    }
}
