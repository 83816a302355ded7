/*
 * Opens the legal notice page by starting WebViewActivity with the path of a bundled HTML file.
 * The path is passed in the EXTRA_HTML_FILE extra, and a new intent is built on every click.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.InformationActivity;
import com.at.prironor.activity.WebViewActivity;

/**
 * Click Listener for the legal notice button
 */
public final class LegalNoticeClickListener implements View.OnClickListener {
    /**
     * The information activity
     */
    public final InformationActivity activity;

    /**
     * The default constructor
     *
     * @param activity The information activity
     */
    public LegalNoticeClickListener(InformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The key and the relative path are plain strings, so renaming either one here must be
        // matched in WebViewActivity.
        intent.putExtra("EXTRA_HTML_FILE", "html/pages/legal-notice.html");
        activity.startActivity(intent);
    }
}
