/*
 * Ad listener that, once an ad has loaded, reveals the info container and removes the placeholder
 * shown in its place.
 */
package app.map.ui;

import android.view.View;
import android.view.ViewGroup;

public final class MarkerInfoShowTask extends com.google.android.gms.ads.AdListener {
  public final MapFragment mapFragment;

  public MarkerInfoShowTask(MapFragment mapFragment) {
    this.mapFragment = mapFragment;
  }

  @Override
  public void onAdLoaded() {

    ViewGroup viewGroup = mapFragment.infoContainer;
    // infoContainer may be null, for example before it is created, so only the placeholder is
    // hidden in that case.
    if (viewGroup != null) {
      viewGroup.setVisibility(View.VISIBLE);
    }
    mapFragment.binding.placeholderView.setVisibility(View.GONE);
  }
}
