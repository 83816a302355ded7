/*
 * Click listener that turns the user-location display on or off once the location permissions are
 * available.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class RequestLocationClickListener implements View.OnClickListener {
    public final /* synthetic */ MapPresenter owner;

    public /* synthetic */ RequestLocationClickListener(MapPresenter userLocationController) {
        this.owner = userLocationController;
    }

    public final void onClick(View v) {
        MapPresenter userLocationController = this.owner;
        Intrinsics.checkNotNullParameter(userLocationController, "this$0");
        // Coarse and fine location are requested together with request code 0. The toggle runs
        // only when the check returns true; otherwise nothing more happens in this click.
        if (CommonUtils.checkAndRequestPermissions(userLocationController.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 0)) {
            userLocationController.toggleUserLocation();
        }
    }
}
