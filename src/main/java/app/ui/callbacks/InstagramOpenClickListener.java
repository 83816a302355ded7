/*
 * Opens a fixed Instagram profile on click, preferring the installed app and falling back to the
 * profile's web page in a browser.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.at.prironor.activity.InformationActivity;

import java.util.Objects;

public final class InstagramOpenClickListener implements View.OnClickListener {
    private final InformationActivity activity;

    public InstagramOpenClickListener(InformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity=this.activity;
        Objects.requireNonNull(activity);
        String instUserName = "samplepage";
        String urlIns = "http://instagram.com/samplepage";
        try {
            // open the profile in the Instagram app if it is installed
            Intent appIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/_u/" + instUserName));
            // Restricting the intent to the Instagram package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which triggers the fallback
            // below; without it a browser could take the /_u/ link directly.
            appIntent.setPackage("com.instagram.android");
            activity.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            // Instagram app not installed, open the profile URL
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlIns)));
        }
    }
}
