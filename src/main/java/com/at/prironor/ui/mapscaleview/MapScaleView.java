package com.at.prironor.ui.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.scale.ScaleAttributes;
import app.ui.scale.ScaleCalculator;
import app.ui.scale.ScaleDrawing;
import app.ui.scale.ScalePair;
import app.ui.scale.ScaleResult;

/**
 * A view that shows the current map scale.
 */
public class MapScaleView extends View {

    /**
     * The preferred screen width of the scale bar.
     */
    public final int maxWidth;

    /**
     * The scale bar builder for creating scale bars.
     */
    public final ScaleCalculator scaleBuilder;

    /**
     * The scale bar renderer for drawing scale bars.
     */
    public final ScaleDrawing scaleRenderer;

    /**
     * The current units mode for the scale bar: 2 shows imperial units only,
     * 3 shows metric and imperial units.
     */
    public int unitMode = 3;

    /**
     * The current scale to draw.
     */
    public ScalePair scale;

    /**
     * Initializes a scale view with the given context and attribute set.
     *
     * @param context the context.
     * @param attrs   the attribute set for customizing the view.
     */
    public MapScaleView(Context context, AttributeSet attrs) {
        // Density is handed to both the calculator and the renderer so that their sizes scale with
        // the screen.
        super(context, attrs, 0);
        float scale = getResources().getDisplayMetrics().density;

        scaleBuilder = new ScaleCalculator(scale);
        ScaleAttributes scaleAttributes = new ScaleAttributes(context, attrs);

        this.scaleRenderer = new ScaleDrawing(scaleAttributes.color,
                scaleAttributes.textSize,
                scaleAttributes.strokeWidth,
                scale,
                scaleAttributes.showOutline,
                scaleAttributes.expandRtl);
        this.maxWidth = scaleAttributes.pixelLength;

        // If showMiles is set, the view starts in mode 2. Otherwise it keeps the default mode 3.
        if (scaleAttributes.showMiles) {
            this.unitMode = 2;
        }
    }

    /**
     * Compute the measured size from a given measure spec.
     *
     * @param preferredSize The preferred size of the view.
     * @param measureSpec   The measure spec to be considered.
     * @return The preferred size in compliance with the measure spec.
     */
    public final int measureSize(int preferredSize, int measureSpec) {
        // EXACTLY takes the parent's size as is, AT_MOST caps the preferred size, and UNSPECIFIED
        // keeps it. For example, preferred 300 with AT_MOST 200 gives 200.
        int measuredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            measuredSize = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            measuredSize = Math.min(preferredSize, specSize);
        } else {
            measuredSize = preferredSize;
        }
        return measuredSize;
    }

    /**
     * Measure the view and its content to determine the
     * measured width and the measured height.  This method is invoked by {@link #measure(int, int)} and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     * <p>
     * <p>
     * CONTRACT: When overriding this method, you
     * <b>must</b> call method {@link #setMeasuredDimension(int, int)} to store the
     * measured width and height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by {@link #measure(int, int)}
     * .</p>
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = measureSize(maxWidth, widthMeasureSpec);
        // The preferred height is the text stroke plus three text sizes, leaving room for two text
        // rows and the bar. For example, stroke 2 and text 12 give 38.
        final int measuredHeight = measureSize((int) (scaleRenderer.textPaint.getStrokeWidth() + scaleRenderer.textPaint.getTextSize() * 3.0F), heightMeasureSpec);

        // Both widths must be set before updateScale, because the scale is computed against the
        // available width.
        scaleBuilder.availableWidth = measuredWidth;
        scaleRenderer.viewWidth = measuredWidth;
        updateScale();
        // scale is never null after updateScale, but either bar may be null. A missing bar counts
        // as length 0.
        ScaleResult primary = scale.primary;
        float primaryLength = primary == null ? 0.0F : primary.length;
        ScaleResult secondary = scale.secondary;
        float maxLength = Math.max(primaryLength, secondary != null ? secondary.length : 0.0F);
        // The reported width is the longer bar plus the line stroke, not measuredWidth. For
        // example, bars 150.4 and 120 with stroke 3 give 153.
        final int calculatedWidth = Math.round(scaleRenderer.linePaint.getStrokeWidth() + maxLength);

        setMeasuredDimension(calculatedWidth, measuredHeight);
    }

    /**
     * Render the contents of this view on the given canvas.
     *
     * @param canvas The canvas on which to render.
     */
    @Override
    public void onDraw(Canvas canvas) {
        ScaleDrawing renderer = this.scaleRenderer;
        ScalePair scale = this.scale;
        // Nothing is drawn until a scale with a primary bar exists.
        if (scale != null) {
            ScaleResult top = scale.primary;
            if (top != null) {
                // Expanding right to left needs a known view width
                if (renderer.expandRtl && renderer.viewWidth == 0) {
                    // This flag stays off until setExpandRtlEnabled turns it back on.
                    renderer.expandRtl = false;
                }
                // With RTL, text is anchored at the right edge and grows leftwards. Otherwise it
                // starts at x = 0.
                if (renderer.expandRtl) {
                    renderer.outlinePaint.setTextAlign(Paint.Align.RIGHT);
                    renderer.textPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    renderer.outlinePaint.setTextAlign(Paint.Align.LEFT);
                    renderer.textPaint.setTextAlign(Paint.Align.LEFT);
                }
                // The outline text goes first so the filled text is painted over it.
                if (renderer.useOutline) {
                    renderer.outlinePaint.setStrokeWidth(renderer.textOutlineWidth);
                    canvas.drawText(top.text, renderer.expandRtl ? renderer.viewWidth : 0.0F, renderer.textHeight, renderer.outlinePaint);
                }
                canvas.drawText(top.text, renderer.expandRtl ? renderer.viewWidth : 0.0F, renderer.textHeight, renderer.textPaint);

                // The path is rewound and reused on every draw. It starts half a stroke in so the
                // stroke is not clipped at the view edge.
                renderer.linePath.rewind();
                renderer.linePath.moveTo(renderer.expandRtl ? renderer.viewWidth - renderer.halfStrokeWidth : renderer.halfStrokeWidth, renderer.lineY);
                renderer.linePath.lineTo(renderer.expandRtl ? renderer.viewWidth - top.length : top.length, renderer.lineY);
                // With an outline, the primary tick is extended by half a stroke so the outline
                // stub drawn later meets it.
                if (renderer.useOutline) {
                    renderer.linePath.lineTo(renderer.expandRtl ? renderer.viewWidth - top.length : top.length, renderer.textHeight + renderer.halfStrokeWidth);
                } else {
                    renderer.linePath.lineTo(renderer.expandRtl ? renderer.viewWidth - top.length : top.length, renderer.textHeight);
                }

                ScaleResult bottom = scale.secondary;
                if (bottom != null) {
                    // Only a longer secondary bar needs the horizontal line extended. Otherwise
                    // the path just jumps to the secondary tick.
                    if (bottom.length > top.length) {
                        renderer.linePath.moveTo(renderer.expandRtl ? renderer.viewWidth - top.length : top.length, renderer.lineY);
                        renderer.linePath.lineTo(renderer.expandRtl ? renderer.viewWidth - bottom.length : bottom.length, renderer.lineY);
                    } else {
                        renderer.linePath.moveTo(renderer.expandRtl ? renderer.viewWidth - bottom.length : bottom.length, renderer.lineY);
                    }
                    renderer.linePath.lineTo(renderer.expandRtl ? renderer.viewWidth - bottom.length : bottom.length, renderer.textHeight * 2.0F);

                    // For example, textHeight 20 and lineY 25 give 10 + 45 = 55.
                    float bottomTextY = renderer.textHeight / 2.0F + (renderer.lineY + renderer.textHeight);
                    if (renderer.useOutline) {
                        canvas.drawText(bottom.text, renderer.expandRtl ? renderer.viewWidth : 0.0F, bottomTextY, renderer.outlinePaint);
                    }
                    canvas.drawText(bottom.text, renderer.expandRtl ? renderer.viewWidth : 0.0F, bottomTextY, renderer.textPaint);
                }

                if (renderer.useOutline) {
                    // The outline paint is switched from text outline width back to line outline
                    // width. This must come after both texts are drawn, because they share this
                    // paint.
                    renderer.outlinePaint.setStrokeWidth(renderer.outlineWidth);
                    renderer.outlinePath.rewind();
                    // The outline path adds short stubs beyond the line ends so the wider outline
                    // also covers the bar's ends.
                    renderer.outlinePath.moveTo(renderer.expandRtl ? renderer.viewWidth : 0.0F, renderer.lineY);
                    renderer.outlinePath.lineTo(renderer.expandRtl ? renderer.viewWidth - renderer.halfStrokeWidth : renderer.halfStrokeWidth, renderer.lineY);
                    renderer.outlinePath.moveTo(renderer.expandRtl ? renderer.viewWidth - top.length : top.length, renderer.textHeight + renderer.halfStrokeWidth);
                    renderer.outlinePath.lineTo(renderer.expandRtl ? renderer.viewWidth - top.length : top.length, renderer.textHeight);
                    if (bottom != null) {
                        renderer.outlinePath.moveTo(renderer.expandRtl ? renderer.viewWidth - bottom.length : bottom.length, renderer.textHeight * 2.0F);
                        renderer.outlinePath.lineTo(renderer.expandRtl ? renderer.viewWidth - bottom.length : bottom.length, renderer.textHeight * 2.0F + renderer.halfStrokeWidth);
                    }
                    canvas.drawPath(renderer.outlinePath, renderer.outlinePaint);
                    // The outline stroke goes under the line path, so the line is drawn last on
                    // top of it.
                    canvas.drawPath(renderer.linePath, renderer.outlinePaint);
                }
                canvas.drawPath(renderer.linePath, renderer.linePaint);
            }
        }
    }

    /**
     * Updates the current scale and requests a new layout pass as well as a redraw.
     */
    public final void updateScale() {
        ScaleResult barBoth = null;
        ScaleResult barPrimary;
        // Mode 2 yields computeScale(false) as the only bar. Any other mode uses
        // computeScale(true) as primary, and only mode 3 adds computeScale(false) as secondary.
        if (this.unitMode == 2) {
            barPrimary = scaleBuilder.computeScale(false);
        } else {
            barPrimary = scaleBuilder.computeScale(true);
            if (this.unitMode == 3)
                barBoth = scaleBuilder.computeScale(false);
        }
        scale = new ScalePair(barPrimary, barBoth);

        requestLayout();
        invalidate();
    }

    /**
     * Switches between imperial units only and metric plus imperial units.
     *
     * @param miles True to show imperial units only.
     */
    @Deprecated
    public void setIsMiles(boolean miles) {
        if (miles) {
            this.unitMode = 2;
            updateScale();
        } else {
            this.unitMode = 3;
            updateScale();
        }
    }

    /**
     * Sets the color for the scale bar.
     *
     * @param color The color of the scale bar.
     */
    public void setColor(int color) {
        // The outline paint color is left unchanged.
        scaleRenderer.textPaint.setColor(color);
        scaleRenderer.linePaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the width for the scale bar.
     *
     * @param strokeWidth The width of the scale bar in pixels.
     */
    public void setStrokeWidth(float strokeWidth) {
        scaleRenderer.linePaint.setStrokeWidth(strokeWidth);
        // The outline is kept at twice the stroke and the half stroke at half of it. For example,
        // 4 gives 8 and 2.
        scaleRenderer.outlineWidth = strokeWidth * 2.0F;
        scaleRenderer.halfStrokeWidth = strokeWidth / 2.0F;
        scaleRenderer.updateTextMetrics();
        invalidate();
        // Layout is requested because the measured width includes the line stroke width.
        requestLayout();
    }

    /**
     * Sets the text size for the scale bar.
     *
     * @param textSize The text size of the scale bar in pixels.
     */
    public void setTextSize(float textSize) {
        scaleRenderer.textPaint.setTextSize(textSize);
        scaleRenderer.updateTextMetrics();
        invalidate();
        // Layout is requested because the measured height depends on the text size.
        requestLayout();
    }

    /**
     * Enables or disables the text outline around the scale bar.
     *
     * @param enabled True to enable the outline, false to disable it.
     */
    public void setOutlineEnabled(boolean enabled) {
        scaleRenderer.useOutline = enabled;
        scaleRenderer.updateTextMetrics();
        invalidate();
    }

    /**
     * Enables or disables RTL text that expands outwards.
     *
     * @param enabled True to enable expand RTL, false to disable it.
     */
    public void setExpandRtlEnabled(boolean enabled) {
        // Only a redraw is needed, since onDraw picks the alignment each time.
        scaleRenderer.expandRtl = enabled;
        invalidate();
    }
}
