/*
 * Makes the overlay controller's WebView container visible. WebViewSizeBridge posts it to the UI
 * thread once the page has reported its size.
 */
package app.map.ui;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * View visibility must change on the UI thread, which is why this is a Runnable and not a direct
 * call from the bridge.
 */
public final class ShowViewRunnable implements Runnable {
    public final /* synthetic */ MapOverlayController owner;

    public /* synthetic */ ShowViewRunnable(MapOverlayController mapOverlayController) {
        this.owner = mapOverlayController;
    }

    public final void run() {
        MapOverlayController mapOverlayController = this.owner;
        Intrinsics.checkNotNullParameter(mapOverlayController, "this$0");
        mapOverlayController.hud.webViewLayout.setVisibility(View.VISIBLE);
    }
}
