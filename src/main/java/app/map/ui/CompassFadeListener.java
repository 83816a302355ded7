/*
 * When an earlier compass animation ends or is cancelled, this starts a second animation that
 * fades the compass button out. The fade runs from 1 to 0 over 300 ms after a 300 ms delay. Each
 * value goes to a ButtonAlphaListener, and a CompassHideListener hides the button when the fade
 * finishes.
 */
package app.map.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;

import kotlin.jvm.internal.Intrinsics;

public final class CompassFadeListener implements Animator.AnimatorListener {
    public final CompassController compass;

    public CompassFadeListener(CompassController compass) {
        this.compass = compass;
    }

    @Override public void onAnimationStart(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }

    @Override public void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOut.addUpdateListener(new ButtonAlphaListener(compass, fadeOut));
        fadeOut.addListener(new CompassHideListener(compass));
        fadeOut.setDuration(300);
        fadeOut.setStartDelay(300);
        fadeOut.start();
    }

    @Override public void onAnimationCancel(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        // A cancel is treated like an end, so an interrupted animation still leads to the
        // fade-out.
        onAnimationEnd(animator);
    }

    @Override public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
    }
}
