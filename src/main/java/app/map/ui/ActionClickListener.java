/*
 * Pauses tracking on the owning MapPresenter on any click of the view it is attached to.
 */
package app.map.ui;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final MapPresenter owner;
    public ActionClickListener(MapPresenter owner) { this.owner = owner; }

    @Override
    public final void onClick(View v) {
        MapPresenter owner = this.owner;
        owner.pauseTracking();
    }
}
