/*
 * An activity result callback that ignores the result value. If the fragment holds a pending route
 * URL, it opens that URL with openRoute, just as PendingRouteResultListener does.
 */
package app.map.ui;

import androidx.activity.result.ActivityResultCallback;

public final class RouteRestoreCallback implements ActivityResultCallback {
    public final MapFragment owner;

    public RouteRestoreCallback(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        MapFragment owner = this.owner;
        String pendingUrl = owner.pendingRouteUrl;
        if (pendingUrl != null) {
            owner.openRoute(pendingUrl, null);
        }
    }
}
