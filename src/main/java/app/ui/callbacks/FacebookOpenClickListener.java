package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.at.prironor.activity.InformationActivity;

import java.util.Objects;

/**
 * Opens the information page's Facebook page, preferring the app over the browser.
 */
public final class FacebookOpenClickListener implements View.OnClickListener {
    private final InformationActivity activity;

    public FacebookOpenClickListener(InformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity=this.activity;
        Objects.requireNonNull(activity);
        String facebookPageId = "100000000000000";
        String urlFacebook = "https://www.facebook.com/samplepage";
        try {
            // open the page in the Facebook app if it is installed
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/" + facebookPageId)));
        } catch (Exception e) {
            //Facebook App not installed, open URL to facebook page
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlFacebook)));
        }
    }
}
