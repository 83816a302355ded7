/*
 * Moves the startup pager to the tapped tab's page with a smooth scroll, but only once the
 * activity reports setup as complete; earlier taps do nothing.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.at.prironor.activity.StartupActivity;

public final class StartupPageTabClickListener implements View.OnClickListener {
   public final StartupActivity activity;

   @Override
   public final void onClick(View view) {
      StartupActivity activity = this.activity;
      // The tapped tab carries the index of its page as tag
      int page = (Integer) view.getTag();
      if (activity.isSetupComplete()) {
         ViewPager pager = activity.viewPager;
         pager.setCurrentItem(page, true);
      }
   }

   public StartupPageTabClickListener(StartupActivity activity) {
      this.activity = activity;
   }
}
