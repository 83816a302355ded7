/*
 * Runnable that loads ready HTML into the owner's web view with a fixed base URL, text/html type
 * and UTF-8 encoding.
 */
package app.map.ui;

import android.webkit.WebView;

/**
 * Loads the prepared description HTML into the fragment's web view. Pictures named inside the
 * route or KMZ file are asked for under MapWebViewClient's fake host, so that host is the base URL.
 */
public final class ApplyWebViewTextTask implements Runnable {
    public final MapFragment owner;
    public final String html;

    public ApplyWebViewTextTask(MapFragment owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public final void run() {
        WebView webView = owner.webView;
        // The web view may be gone by the time this runs; then the HTML is dropped.
        if (webView != null) {
            // Relative image paths in the HTML resolve against this base URL; the null history URL
            // leaves the default.
            webView.loadDataWithBaseURL("http://photo.host.example/", html, "text/html", "UTF-8", null);
        }
    }
}
