/*
 * JavaScript bridge that the overlay WebView's page calls with its content size. It stores the
 * size in pixels, shows the WebView container on the UI thread, and then hands control back to the
 * controller.
 */
package app.map.ui;

import shared.utils.CommonUtils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.at.msa.utils.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewSizeBridge {
    public final /* synthetic */ MapOverlayController host;

    public WebViewSizeBridge(MapOverlayController mapOverlayController) {
        this.host = mapOverlayController;
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread. That is
     * why visibility changes go through runOnUiThread.
     */
    @JavascriptInterface
    public final void onSizeFetched(int width, int height) {
        WebView webView = this.host.webView;
        Intrinsics.checkNotNull(webView);
        // Width and height arrive in dp and are stored as pixels, with LatLng used as a pair in
        // the view's tag. Example: 100 x 50 dp on a density-2 screen is stored as (200, 100).
        webView.setTag(new LatLng(CommonUtils.dpToPx(this.host.activity, width), CommonUtils.dpToPx(this.host.activity, height)));
        this.host.activity.runOnUiThread(new ShowViewRunnable(this.host));
        // The controller is notified after the show task is queued, which may be before that task
        // has run.
        this.host.runOnMainThread();
    }
}
