/*
 * Waits for the fragment's web view to reach its next pre-draw pass and then applies the text
 * through ApplyWebViewTextTask.
 */
package app.map.ui;

import android.webkit.WebView;

import shared.utils.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewTextTask implements Runnable {
    public final String finalText;
    public final MapFragment fragment;

    public WebViewTextTask(MapFragment mapFragment, String finalText) {
        this.fragment = mapFragment;
        this.finalText = finalText;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.fragment;
        String finalText = this.finalText;
        WebView webView = mapFragment.webView;
        // Throws NullPointerException when the fragment has no web view yet.
        Intrinsics.checkNotNull(webView);
        CommonUtils.runAfterPreDraw(webView, new ApplyWebViewTextTask(mapFragment, finalText));
    }
}
