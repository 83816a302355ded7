package app.map.ui;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates the camera back to bearing 0 and tilt 0 when the compass is tapped.
 */
public final class CompassResetClickListener implements View.OnClickListener {
    public final CompassController owner;

    public CompassResetClickListener(CompassController compassController) {
        this.owner = compassController;
    }

    @Override
    public final void onClick(View view) {
        CompassController this$0 = this.owner;
        // Only a fully opaque compass reacts; taps while it is faded are ignored.
        if (this$0.compassButton.getAlpha() == 1.0f) {
            // The animated bearing starts from the current one. Below 180 it ends at 0, otherwise
            // at 360, so it takes the shorter way round. For example, 270 goes up to 360.
            float bearingEnd = this$0.activity.getMapDelegate().getCameraBearing() < 180.0f ? 0.0f : 360.0f;
            ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("bearing", this$0.activity.getMapDelegate().getCameraBearing(), bearingEnd), PropertyValuesHolder.ofFloat("tilt", this$0.activity.getMapDelegate().getCameraTilt(), 0.0f));
            anim.addUpdateListener(new CameraAnimationListener(this$0));
            anim.addListener(new CompassFadeListener(this$0));
            anim.setDuration(300L);
            anim.start();
        }
    }
}
