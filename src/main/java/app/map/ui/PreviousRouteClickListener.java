/*
 * Click listener for the previous-route button that, as written, only shows a long toast with the
 * text "Show previous route".
 */
package app.map.ui;

import android.view.View;
import android.widget.Toast;

/**
 * Previous route button click listener
 */
public final class PreviousRouteClickListener implements View.OnClickListener {
  public final MapFragment mapFragment;

  public PreviousRouteClickListener(MapFragment mapFragment) {
    this.mapFragment = mapFragment;
  }

  @Override
  public final void onClick(final View v) {
    final MapFragment mapFragment = this.mapFragment;

    Toast.makeText(mapFragment.activity,"Show previous route",Toast.LENGTH_LONG).show();
  }
}
