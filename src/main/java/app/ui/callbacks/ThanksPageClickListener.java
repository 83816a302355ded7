/*
 * Click listener on the information screen that opens the thanks page in the in-app web view. The
 * page is named by its bundled HTML path.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.InformationActivity;
import com.at.prironor.activity.WebViewActivity;

import java.util.Objects;

public final class ThanksPageClickListener implements View.OnClickListener {
    public final InformationActivity activity;

    public final void onClick(View view) {
        InformationActivity informationActivity = this.activity;
        Objects.requireNonNull(informationActivity);
        Intent intent = new Intent(informationActivity, WebViewActivity.class);
        // WebViewActivity reads this extra as the path of a bundled HTML file to load.
        intent.putExtra("EXTRA_HTML_FILE", "html/pages/thanks.html");
        informationActivity.startActivity(intent);
    }

    public ThanksPageClickListener(InformationActivity informationActivity) {
        this.activity = informationActivity;
    }
}
