/*
 * Click listener whose only action is to have the presenter bind to the tracking service.
 */
package app.map.ui;

import android.view.View;

public final class ReturnClickListener implements View.OnClickListener {
    public final MapPresenter owner;

    public ReturnClickListener(MapPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.bindTrackingService();
    }
}
