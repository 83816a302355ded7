package app.map.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient whose onJsAlert returns false, leaving alerts to the WebView's default handling.
 */
public final class SilentWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // Returning false means this client does not handle the alert and leaves jsResult
        // untouched.
        return false;
    }
}
