/*
 * Hides the compass button when the fade-out animation ends, and also when it is cancelled, so a
 * cancelled fade still leaves the button gone.
 */
package app.map.ui;

import android.animation.Animator;

import kotlin.jvm.internal.Intrinsics;

public final class CompassHideListener implements Animator.AnimatorListener {
    public final CompassController compass;

    public CompassHideListener(CompassController compass) {
        this.compass = compass;
    }

    @Override public void onAnimationStart(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override public void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        // setCompassVisible(false) sets both visibility GONE and alpha 0.
        compass.setCompassVisible(false);
    }

    @Override public void onAnimationCancel(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        onAnimationEnd(animator);
    }

    @Override public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }
}
