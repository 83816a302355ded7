package app.trek.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertController;

import com.at.prironor.R;
import e.p.a.l;

public class WebViewDialog extends l {
    /**
     * Colour 0 is fully transparent, so the WebView lets the dialog background show through.
     */
    public static final int defaultValue = 0;

    // region LIFECYCLE
    @SuppressLint("AddJavascriptInterface")
    @Override
    public Dialog W1(Bundle savedInstanceState) {
        Bundle arguments = p_2;
        String title = arguments.getString("EXTRA_TITLE");
        String html = arguments.getString("EXTRA_HTML");

        f.e.b.b.m.b_2 dialogBuilder = new f.e.b.b.m.b_2(s0(), 0);
        LinearLayout dialogView = new LinearLayout(s0());
        s0().getLayoutInflater().inflate(R.layout.ui_dialog_webview, dialogView);
        WebView webView = dialogView.findViewById(R.id.webView);
        // A null base URL is used, and the "EXTRA_HTML" string is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        webView.setBackgroundColor(defaultValue);
        // Custom view and title
        AlertController.b_2 dialogParams = dialogBuilder.a_4;
        dialogParams.u = dialogView;
        dialogParams.t = 0;
        // The title comes from "EXTRA_TITLE" and is set directly on the parameters, not through a
        // resource id.
        dialogParams.e = title;

        dialogBuilder.l(R.string.common_ok, null);

        // CREATE DIALOG
        return dialogBuilder.a();
    }
    // endregion
}
