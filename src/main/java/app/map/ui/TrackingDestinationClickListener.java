/*
 * Click listener that hands every click to the map presenter's tracking destination dialog.
 */
package app.map.ui;

import android.view.View;

/**
 * A View.OnClickListener that opens the tracking destination dialog.
 */
public final class TrackingDestinationClickListener implements View.OnClickListener {
    /**
     * The presenter is fixed at construction; the constructor names it userLocationController.
     */
    public final MapPresenter owner;

    public TrackingDestinationClickListener(MapPresenter userLocationController) {
        this.owner = userLocationController;
    }

    @Override
    public final void onClick(View view) {
        MapPresenter userLocationController = this.owner;
        // The clicked view is ignored; every click opens the tracking destination dialog again.
        userLocationController.showTrackingDestinationDialog();
    }
}
