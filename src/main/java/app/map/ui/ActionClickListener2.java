package app.map.ui;

import android.view.View;

/**
 * A View.OnClickListener that opens the tracking destination dialog.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final MapPresenter owner;

    public ActionClickListener2(MapPresenter userLocationController) {
        this.owner = userLocationController;
    }

    @Override
    public final void onClick(View view) {
        MapPresenter userLocationController = this.owner;
        // The clicked view is ignored; every click opens the tracking destination dialog again.
        userLocationController.showTrackingDestinationDialog();
    }
}
