/*
 * Receives a finished bitmap and hands it to the map fragment's UI thread for display.
 */
package app.map.ui;

import android.graphics.Bitmap;

import app.map.overlay2.KmlWriter.BitmapCallback;


import kotlin.jvm.internal.Intrinsics;

public final class BitmapReadyCallback implements BitmapCallback {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ BitmapReadyCallback(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void onBitmapReady(Bitmap bitmap) {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        // A null bitmap is dropped silently, so no display task is queued.
        if (bitmap != null) {
            // ShowBitmapTask runs on the UI thread, whichever thread delivered the bitmap.
            mapFragment.activity.runOnUiThread(new ShowBitmapTask(mapFragment, bitmap));
        }
    }
}
