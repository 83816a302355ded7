/*
 * A view that asks the system, from Android Q on, not to handle edge gestures over its whole area.
 * onLayout sizes the one shared exclusionRect to the view and registers the list holding it, and
 * onDraw registers that list again.
 */
package com.at.prironor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

// A view to disable back gesture on android Q.
// Its own bounds are excluded from system gestures.

public class GesturesExclusionView extends View {

    public Rect exclusionRect = new Rect(0, 0, 0, 0);
    public ArrayList<Rect> exclusionRects;

    public GesturesExclusionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        exclusionRects = new ArrayList<Rect>();
        exclusionRects.add(exclusionRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSystemGestureExclusionRects(exclusionRects);
        }
    }
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Rects are in the view's own coordinates, so the origin stays 0,0 and only the size
            // counts. For example, left 100 and right 400 give right 300.
            exclusionRect.left = 0;
            exclusionRect.top = 0;
            exclusionRect.right = right - left;
            exclusionRect.bottom = bottom - top;
            setSystemGestureExclusionRects(exclusionRects);
        }
    }
}
