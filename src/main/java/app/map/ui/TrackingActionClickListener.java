/*
 * Click listener for the tracking action button that pauses the current tracking through the
 * presenter.
 */
package app.map.ui;

import android.view.View;

/**
 * Tracking action click listener
 */
public final class TrackingActionClickListener implements View.OnClickListener {
  public final MapPresenter trackingFragment;

  public TrackingActionClickListener(MapPresenter trackingFragment) {
    this.trackingFragment = trackingFragment;
  }

  @Override
  public final void onClick(final View v) {
    MapPresenter trackingFragment = this.trackingFragment;
    // Whatever pauseTracking does with the service or state is left to the presenter.
    trackingFragment.pauseTracking();
  }
}
