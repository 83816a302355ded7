/*
 * Supplies empty lifecycle, permission, state, connectivity and reset hooks that the map delegates
 * override selectively. A delegate overrides only the events it cares about, and the host can call
 * every hook on every delegate.
 */
package app.map.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment {
    public void onCreate(Bundle bundle) {
    }

    public void onDestroy() {
    }

    public void onDestroyView() {
    }

    public void onPause() {
    }

    /**
     * Intrinsics.checkNotNullParameter throws NullPointerException, so a subclass calling super
     * with null arrays fails here, even though the method does nothing else.
     */
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults, boolean z) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
    }

    public void onResume() {
    }

    /**
     * Like the permission hook, this rejects a null bundle even though it stores nothing.
     */
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    /**
     * Forwards the bundle unchanged to onRestoreInstanceState. A delegate that overrides only the
     * restore hook therefore still receives this call.
     */
    public void onSaveState(Bundle bundle) {
        onRestoreInstanceState(bundle);
    }

    /** The restore hook under the name some delegates override; onSaveState hands the saved state on. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestart() {
    }

    public void onInternetConnected() {
    }

    public void reset() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
