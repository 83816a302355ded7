/*
 * Snackbar action that restarts tracking on the map presenter when tapped.
 */
package app.map.ui;

import android.view.View;

/**
 * "Resume" action of the paused-recording snackbar: recording starts again, as a new segment of the
 * same track.
 */
public final class SnackbarActionListener implements View.OnClickListener {
    public final MapPresenter owner;

    public SnackbarActionListener(MapPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Uses the same call as a normal start; which view was clicked plays no part.
        owner.startTracking();
    }
}
