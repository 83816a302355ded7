/*
 * A fragment result listener that opens the fragment's pending route URL with openRoute on any
 * result, if a URL is set. The request key and the bundle contents are ignored.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class PendingRouteResultListener implements FragmentResultListener {
    public final MapFragment owner;

    public PendingRouteResultListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        MapFragment owner = this.owner;
        String pendingUrl = owner.pendingRouteUrl;
        if (pendingUrl != null) {
            owner.openRoute(pendingUrl, null);
        }
    }
}
