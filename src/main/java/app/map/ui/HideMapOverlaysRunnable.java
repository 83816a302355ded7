/*
 * Removes the three tracking action buttons and their three label cards from the layout, using
 * GONE so they take no space, then marks the presenter's tracking actions as not visible.
 */
package app.map.ui;

import android.view.View;

/**
 * End of the tracking actions' fade-out: the add-marker, pause and stop buttons and their labels
 * leave the layout.
 */
public final class HideMapOverlaysRunnable implements Runnable {
    public final MapPresenter owner;

    public HideMapOverlaysRunnable(MapPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fabs.fabPrimary.setVisibility(View.GONE);
        owner.fabs.fabThird.setVisibility(View.GONE);
        owner.fabs.fabFourth.setVisibility(View.GONE);
        owner.fabs.cardFirst.setVisibility(View.GONE);
        owner.fabs.cardSecond.setVisibility(View.GONE);
        owner.fabs.cardThird.setVisibility(View.GONE);
        // The flag is cleared only after every view is gone.
        owner.trackingActionsVisible = false;
    }
}
