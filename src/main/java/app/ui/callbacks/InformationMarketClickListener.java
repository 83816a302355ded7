/*
 * Opens the app's store listing when clicked. It first tries the market URI scheme, which an
 * installed store app handles, and falls back to the store's web page when no activity can handle
 * that scheme.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.view.View;

import com.at.prironor.activity.InformationActivity;

import app.map.tile.AppUtils;

public final class InformationMarketClickListener implements View.OnClickListener {
   public final InformationActivity activity;

   @Override
   public final void onClick(View view) {
      Activity activity = this.activity;
      // Prefer the store app, fall back to the web page when it is missing
      try {
         activity.startActivity(AppUtils.createViewIntent("market://details?id=com.at.prironor.free"));
      } catch (ActivityNotFoundException e) {
         // Only ActivityNotFoundException triggers this fallback; a failure of this second start
         // is not caught.
         activity.startActivity(AppUtils.createViewIntent("https://play.google.com/store/apps/details?id=com.at.prironor.free"));
      }
   }

   public InformationMarketClickListener(InformationActivity activity) {
      this.activity = activity;
   }
}
