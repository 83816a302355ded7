package app.map.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards the click to the tracking-destination dialog of its controller.
 */
public final class DelegatingClickListener implements View.OnClickListener {
    public final /* synthetic */ UserLocationController owner;

    public /* synthetic */ DelegatingClickListener(UserLocationController userLocationController) {
        this.owner = userLocationController;
    }

    public final void onClick(View v) {
        UserLocationController userLocationController = this.owner;
        Intrinsics.checkNotNullParameter(userLocationController, "this$0");
        userLocationController.showTrackingDestinationDialog();
    }
}
