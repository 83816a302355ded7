/*
 * Opens a YouTube channel. It first starts a VIEW intent with the app URL and, if that throws,
 * starts a VIEW intent with the web URL for the same channel id.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.at.prironor.activity.InformationActivity;

/**
 * Click Listener for the youtube channel button
 */
public final class YoutubeClickListener implements View.OnClickListener {
  /**
   * The information activity
   */
  public final InformationActivity activity;

  /**
   * The default constructor
   *
   * @param activity The information activity
   */
  public YoutubeClickListener(InformationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    String webUrl = "https://www.youtube.com/channel/" + "UC0000000000000000000000";
    String appUrl = "vnd.youtube.com/channel/" + "UC0000000000000000000000";
    // Try the YouTube app first, then fall back to the browser
    try {
      // Any exception, such as ActivityNotFoundException when nothing handles the first URL,
      // triggers the web fallback; an exception from the fallback itself is not caught here.
      activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(appUrl)));
    } catch (Exception exception) {
      activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(webUrl)));
    }
  }
}
