/*
 * A NestedScrollView whose scrolling can be switched off with setScrollable. When it is off, the
 * view neither takes touches away from its children nor claims new gestures.
 */
package com.at.prironor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class CustomScrollView extends NestedScrollView {
    public boolean scrollable = true;

    public CustomScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Refusing ACTION_DOWN means the rest of that gesture is not sent here. A gesture already
        // under way when scrolling is turned off still reaches super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !scrollable) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setScrollable(boolean enabled) {
        scrollable = enabled;
    }
}
