/*
 * Handles the return from a settings screen by starting user-location tracking, but only if a
 * location provider is now enabled.
 */
package app.map.ui;

import androidx.activity.result.ActivityResultCallback;

import com.at.prironor.activity.MainActivity2;

import app.mapdb.AppPreferences;

/**
 * Activity result callback
 */
public final class TrackLocationCallback implements ActivityResultCallback<androidx.activity.result.ActivityResult> {
  public final MapPresenter trackingFragment;

  public TrackLocationCallback(MapPresenter trackingFragment) {
    this.trackingFragment = trackingFragment;
  }

  @Override
  public final void onActivityResult(androidx.activity.result.ActivityResult obj) {
    final MapPresenter trackingFragment = this.trackingFragment;
    // The returned result is not read. The provider check alone decides, so if no provider was
    // enabled the mode and button stay as they were.
    if (trackingFragment.userLocationHelper.isAnyProviderEnabled()) {
      MainActivity2.UserLocationMode userLocationMode = MainActivity2.UserLocationMode.TRACK_USER_LOCATION;
      // The state is set before the button refresh, so the button image shows the tracking mode.
      // Updates then use the interval and distance from preferences.
      trackingFragment.requestedState = userLocationMode;
      trackingFragment.updateLocationButtonImage2();
      trackingFragment.userLocationHelper.requestUpdates(AppPreferences.getGpsUpdateInterval(trackingFragment.activity),
          AppPreferences.getGpsUpdateDistance(trackingFragment.activity));
    }
  }
}
