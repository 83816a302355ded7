/*
 * Touch listener that sends every event it receives to the fragment's map view.
 */
package app.map.ui;

import android.view.MotionEvent;
import android.view.View;

public final class MapTouchForwarder implements View.OnTouchListener {
    public final MapFragment mapFragment;

    public MapTouchForwarder(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MapFragment mapFragment = this.mapFragment;
        mapFragment.ui.mapView.dispatchTouchEvent(motionEvent);
        // Stops the map view's parent from intercepting the rest of the gesture; returning true
        // marks the event as consumed by this view.
        mapFragment.ui.mapView.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }
}
