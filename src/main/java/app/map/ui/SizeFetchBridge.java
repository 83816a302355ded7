/*
 * Bridge object exposed to page JavaScript so the page can report its image fetch progress back to
 * the map fragment.
 */
package app.map.ui;

import android.webkit.JavascriptInterface;

import app.prironor.api.ResultCallback;

public final class SizeFetchBridge {
  public final MapFragment mapFragment;
  public final ResultCallback<Integer> callback;

  public SizeFetchBridge(MapFragment mapFragment, ResultCallback<Integer> callback) {
    this.mapFragment = mapFragment;
    this.callback = callback;
  }

  @JavascriptInterface
  public final void onSizeFetched(int noOfTotalImages, int fetchedImages) {
    MapFragment mapFragment = this.mapFragment;
    mapFragment.activity.runOnUiThread(new DescriptionWebViewUpdater(mapFragment, fetchedImages,
        this.callback));
  }
}
