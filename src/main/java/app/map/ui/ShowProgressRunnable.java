/*
 * Waits until the overlay controller's WebView is ready, then runs WebViewResizeTask.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ShowProgressRunnable implements Runnable {
    public final /* synthetic */ MapOverlayController owner;

    public /* synthetic */ ShowProgressRunnable(MapOverlayController mapOverlayController) {
        this.owner = mapOverlayController;
    }

    public final void run() {
        MapOverlayController mapOverlayController = this.owner;
        Intrinsics.checkNotNullParameter(mapOverlayController, "this$0");
        // The resize is handed to runWhenWebViewReady rather than run at once, so it never acts on
        // a WebView that is not ready.
        mapOverlayController.runWhenWebViewReady(new WebViewResizeTask(mapOverlayController));
    }
}
