/*
 * Stateless touch listener shared through one instance. It reports every event as handled, so the
 * view it is set on never passes touches on.
 */
package app.ui.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
        public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

        // Consumes every touch event
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
         }
}
