/*
 * Passes every touch event of a view to a gesture detector so that gestures are recognized.
 */
package app.ui.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchForwarder implements View.OnTouchListener {
    private final androidx.core.view.GestureDetectorCompat detector;

    public GestureTouchForwarder(androidx.core.view.GestureDetectorCompat detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        androidx.core.view.GestureDetectorCompat detector=this.detector;
        detector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // clicks and scrolling, still runs.
        return false;
    }
}
