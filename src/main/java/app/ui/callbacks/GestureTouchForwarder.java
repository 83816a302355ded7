package app.ui.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.at.prironor.activity.StartupActivity;

public final class GestureTouchForwarder implements View.OnTouchListener {
    private final e.i.i.e_2 detector;

    public GestureTouchForwarder(e.i.i.e_2 detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        e.i.i.e_2 detector=this.detector;
        int i=StartupActivity.FIRST_PAGE;
        ((e.i.i.e_2.b_2) detector.a).a.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after the detector sees it.
        return false;
    }
}
