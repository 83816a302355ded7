package app.map.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Toggles user location only when the permission call returns true.
 */
public final class RequestLocationClickListener implements View.OnClickListener {
    public final /* synthetic */ UserLocationController owner;

    public /* synthetic */ RequestLocationClickListener(UserLocationController userLocationController) {
        this.owner = userLocationController;
    }

    public final void onClick(View v) {
        UserLocationController userLocationController = this.owner;
        Intrinsics.checkNotNullParameter(userLocationController, "this$0");
        // Both coarse and fine location are requested together. On false, nothing happens here.
        if (e.b0.s.e(userLocationController.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 0)) {
            userLocationController.toggleUserLocation();
        }
    }
}
