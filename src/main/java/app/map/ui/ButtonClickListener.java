/*
 * Click listener that asks the stored presenter to bind the tracking service on every click,
 * whichever view was clicked.
 */
package app.map.ui;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final app.map.ui.MapPresenter presenter;

    public ButtonClickListener(app.map.ui.MapPresenter presenter) { this.presenter = presenter; }

    @Override
    public final void onClick(View it) {
        presenter.bindTrackingService();
    }
}
