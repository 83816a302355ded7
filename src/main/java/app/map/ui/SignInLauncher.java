/*
 * Opens SignInUpActivity from the fragment's activity through the fragment's activityLauncher,
 * with no launch options; each run starts a new launch.
 */
package app.map.ui;

import android.content.Intent;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInLauncher implements Runnable {
    public final MapFragment mapFragment;

    public SignInLauncher(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapFragment mapFragment = this.mapFragment;
        mapFragment.activityLauncher.launch(new Intent(mapFragment.activity, SignInUpActivity.class), null);
    }
}
