/*
 * Handles taps on the profile edition screen's message button. It reads the button's tag through
 * the activity's binding. A tag of "close" finishes the activity with RESULT_OK, and any other tag
 * hands the same view to a new ProfileSaveClickListener2.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.at.prironor.activity.UserProfileEditionActivity;

import java.util.Objects;

import app.view.binding.UserProfileEditionBinding;

/**
 * One button serves two roles. Its tag decides whether a tap saves the profile or closes the
 * screen.
 */
public final class MessageButtonClickListener implements View.OnClickListener {
   public final UserProfileEditionActivity activity;

   @Override
   public final void onClick(View view) {
      UserProfileEditionActivity activity = this.activity;
      // Objects.equals treats a null tag as different from "close", so a button with no tag takes
      // the save path.
      UserProfileEditionBinding ui = activity.ui;
      // The button closes the screen or saves, depending on its current tag
      if (Objects.equals(ui.messageButton.getTag(), "close")) {
         // The caller treats closing here as a finished edit.
         activity.setResult(Activity.RESULT_OK);
         activity.finish();
      } else {
         // A new save listener is built on each tap and gets the tapped view, so saving runs
         // exactly as if it had been clicked itself.
         new ProfileSaveClickListener2(activity).onClick(view);
      }
   }

   public MessageButtonClickListener(UserProfileEditionActivity activity) {
      this.activity = activity;
   }
}
