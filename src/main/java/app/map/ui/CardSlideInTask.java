package app.map.ui;

import android.view.View;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.tile.AppUtils;

// Shows the info card and animates its bottom margin down to 0
// Runs ClearFlagRunnable with the callback when the animation ends
public final class CardSlideInTask implements Runnable {
    public final MapFragment mapFragment;
    public final ConstraintLayout.LayoutParams cardParams;
    public final long durationMs;
    public final int animationOffset;
    public final Runnable onDone;

    public CardSlideInTask(MapFragment mapFragment, ConstraintLayout.LayoutParams cardParams, long durationMs, int animationOffset, Runnable onDone) {
        this.mapFragment = mapFragment;
        this.cardParams = cardParams;
        this.durationMs = durationMs;
        this.animationOffset = animationOffset;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        ConstraintLayout.LayoutParams cardParams = this.cardParams;
        long durationMs = this.durationMs;
        int animationOffset = this.animationOffset;
        Runnable onDone = this.onDone;
        // The panel and its card are made visible before the animation so the first frame shows them.
        mapFragment.ui.root.setVisibility(View.VISIBLE);
        mapFragment.ui.cardView.setVisibility(View.VISIBLE);
        // The animation starts from the current bottom margin, wherever the card currently sits,
        // and always ends at 0.
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{cardParams.bottomMargin, 0});
        animator.addUpdateListener(new CardViewMarginAnimator(cardParams, animationOffset, mapFragment));
        // Attached before start() so the end is not missed, even with a zero duration.
        AppUtils.runOnAnimationEnd(animator, new ClearFlagRunnable(mapFragment, onDone));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(durationMs);
        animator.start();
    }
}
