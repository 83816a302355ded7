/*
 * Dialog with a single OK button that renders an HTML string in a WebView under a title. Both the
 * title and the HTML come from the EXTRA_TITLE and EXTRA_HTML arguments.
 */
package app.trek.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;


import com.at.prironor.R;
import androidx.fragment.app.DialogFragment;

public class WebViewDialog extends androidx.fragment.app.DialogFragment {
    /**
     * A colour int of 0 has every ARGB channel at zero, which is fully transparent.
     */
    public static final int defaultValue = 0;

    // region LIFECYCLE
    @SuppressLint("AddJavascriptInterface")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are required here; without them getArguments returns null.
        Bundle arguments = getArguments();
        String title = arguments.getString("EXTRA_TITLE");
        String html = arguments.getString("EXTRA_HTML");

        com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity(), 0);
        LinearLayout dialogView = new LinearLayout(getActivity());
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_webview, dialogView);
        WebView webView = dialogView.findViewById(R.id.webView);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // The transparent page background lets the dialog's own background show through the HTML.
        webView.setBackgroundColor(defaultValue);
        // Custom view and title
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(title);

        dialogBuilder.setPositiveButton(R.string.common_ok, null);

        // CREATE DIALOG
        return dialogBuilder.create();
    }
    // endregion
}
