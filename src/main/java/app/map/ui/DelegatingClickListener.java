/*
 * Click listener that opens the tracking-destination dialog of its MapPresenter; the clicked view
 * is not used.
 */
package app.map.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class DelegatingClickListener implements View.OnClickListener {
    public final /* synthetic */ MapPresenter owner;

    public /* synthetic */ DelegatingClickListener(MapPresenter userLocationController) {
        this.owner = userLocationController;
    }

    public final void onClick(View v) {
        MapPresenter userLocationController = this.owner;
        Intrinsics.checkNotNullParameter(userLocationController, "this$0");
        userLocationController.showTrackingDestinationDialog();
    }
}
