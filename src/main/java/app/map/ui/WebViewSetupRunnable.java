package app.map.ui;

import android.view.View;
import android.webkit.WebView;

import app.prironor.api.ResultCallback;

import kotlin.text.StringsKt;

import java.util.Objects;

/**
 * Prepares the description WebView: with HTML content it adds the "Android" bridge and formats
 * the content on a background thread, otherwise it loads an empty page and reports 0.
 */
public final class WebViewSetupRunnable implements Runnable {
    public final MapFragment owner;
    public final String htmlContent;
    public final ResultCallback callback;

    public WebViewSetupRunnable(MapFragment fragment, String htmlContent, ResultCallback callback) {
        this.owner = fragment;
        this.htmlContent = htmlContent;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MapFragment mapFragment = this.owner;
        String htmlContent = this.htmlContent;
        ResultCallback resultCallback = this.callback;
        WebView webView = mapFragment.webView;
        // The WebView must already exist. Every use below checks it again and throws
        // NullPointerException if it is null.
        Objects.requireNonNull(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Invisible, so the photo container keeps its layout space while hidden.
        mapFragment.binding.photosContainer.setVisibility(View.INVISIBLE);
        // Null, empty or whitespace-only content loads an empty page and reports 0. The callback
        // must be non-null on this path.
        if (htmlContent == null || StringsKt.isBlank(htmlContent)) {
            WebView webView2 = mapFragment.webView;
            Objects.requireNonNull(webView2);
            webView2.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            Objects.requireNonNull(resultCallback);
            resultCallback.onResult(0);
            return;
        }
        WebView webView3 = mapFragment.webView;
        Objects.requireNonNull(webView3);
        // The "Android" bridge is added before formatting starts on a new thread, and the callback
        // reaches it through SizeFetchBridge.
        webView3.addJavascriptInterface(new SizeFetchBridge(mapFragment, resultCallback), "Android");
        new Thread(new DescriptionHtmlFormatter(htmlContent, mapFragment)).start();
    }
}
