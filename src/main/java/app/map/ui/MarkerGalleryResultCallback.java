/*
 * Handles the return from the marker photo gallery: it redraws the map, and may focus a marker
 * chosen there after a short delay.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerGalleryResultCallback implements ActivityResultCallback {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ MarkerGalleryResultCallback(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void onActivityResult(Object obj) {
        MapFragment mapFragment = this.owner;
        ActivityResult activityResult = (androidx.activity.result.ActivityResult) obj;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        Intrinsics.checkNotNullParameter(activityResult, "result");
        // result code returned by MarkerPhotosGalleryActivity
        if (activityResult.getResultCode() == 10) {
            // The map is redrawn for this result code even when no marker id comes back. Every
            // other result code is ignored.
            mapFragment.activity.getMapDelegate().invalidateMap();
            Intent intent = activityResult.getData();
            if (intent != null) {
                String stringExtra = intent.getStringExtra("RESULT_EXTRA_SHOW_MARKER_ID");
                if (stringExtra != null) {
                    // The marker is shown 500 ms later rather than at once, after invalidateMap
                    // has been called.
                    CommonUtils.postDelayed2(500, new ShowMarkerRunnable(mapFragment, stringExtra));
                }
            }
        }
    }
}
