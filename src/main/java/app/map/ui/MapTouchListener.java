/*
 * Routes touches on an overlay either to a gesture detector or to the map view underneath, or
 * swallows them entirely.
 */
package app.map.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener
 */
public final class MapTouchListener implements View.OnTouchListener {
  public final MapFragment mapFragment;
  public final GestureDetector detector;

  public MapTouchListener(MapFragment mapFragment, GestureDetector detector) {
    this.mapFragment = mapFragment;
    this.detector = detector;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    final MapFragment mapFragment = this.mapFragment;
    final GestureDetector detector = this.detector;

    boolean consumed;
    // While touchLocked is set, every event is reported as consumed, and neither the detector nor
    // the map view sees it.
    if ((mapFragment.touchLocked)) {
      consumed = true;
    } else {
      // Events not handled by the gesture detector are passed on to the map view
      if (event != null) {
        if ((!detector.onTouchEvent(event))) {
          mapFragment.binding.mapView.dispatchTouchEvent(event);
        }
      }
      // Returning false lets the view system keep offering the event after it has been forwarded.
      consumed = false;
    }
    return consumed;
  }
}
