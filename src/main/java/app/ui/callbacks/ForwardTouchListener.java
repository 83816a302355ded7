/*
 * Passes every touch on the attached view to the upload route page's map container and claims the
 * gesture. Returning true means the touched view consumes each event itself.
 */
package app.ui.callbacks;

import android.view.MotionEvent;
import android.view.View;

public final class ForwardTouchListener implements View.OnTouchListener {
    public final UploadRoutePageFragment screen;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        screen.uiBinding.mapContainer.dispatchTouchEvent(event);
        // Keep the parent from taking over the gesture
        screen.uiBinding.mapContainer.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public ForwardTouchListener(UploadRoutePageFragment screen) {
        super();
        this.screen = screen;
    }
}
