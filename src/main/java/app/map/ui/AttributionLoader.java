/*
 * Fills the overlay controller's existing WebView with the map attribution as a small styled HTML
 * page and measures it. JavaScript and DOM storage are switched on, and a WebViewSizeBridge is
 * exposed to the page as "Android". The page's onload handler then reports the content's pixel
 * width and height back through that bridge. The WebView must already exist before run(), because
 * each access to it is null-checked and throws.
 */
package app.map.ui;

import kotlin.jvm.internal.Intrinsics;

public final class AttributionLoader implements Runnable {
    public final MapOverlayController owner;

    public AttributionLoader(MapOverlayController owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        MapOverlayController owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.getSettings().setDomStorageEnabled(true);
        Intrinsics.checkNotNull(owner.webView);
        owner.webView.getSettings().setJavaScriptEnabled(true);
        Intrinsics.checkNotNull(owner.webView);
        // The bridge is registered before loadDataWithBaseURL because checkSize() calls
        // Android.onSizeFetched as soon as the body loads.
        owner.webView.addJavascriptInterface(
                new WebViewSizeBridge(owner), "Android");
        Intrinsics.checkNotNull(owner.webView);
        // getAttributionText() is concatenated in as raw HTML, so links in it keep their markup
        // and get the white, non-underlined style.
        owner.webView.loadDataWithBaseURL(null,
                "<html><head><style>html, body { height: 100%;  width: 100%; " +
                        "margin: 0px; padding: 0px; }body { overflow: hidden; }#attribution { " +
                        "height: 20px; overflow: hidden; display: table-cell; " +
                        "vertical-align: middle; line-height: 8px; font-size: 8px; color: white; " +
                        "}#attribution #content { overflow: hidden; vertical-align: " +
                        "middle; }#attribution #content a { color: white; text-decoration: none; " +
                        "}</style></head><body onload='checkSize()'><div id='attribution'>" +
                        "<div id='content'>" + owner.getAttributionText() + "</div></div>" +
                        "<script type='text/javascript'>" +
                        "function checkSize() {" +
                        "var content = document.getElementById('content');" +
                        "Android.onSizeFetched(content.offsetWidth, content.offsetHeight);" +
                        "}" +
                        "</script>" +
                        "</body></html>",
                "text/html", "UTF-8", null);
    }
}
