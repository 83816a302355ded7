/*
 * Shows the sign-up-completed message on the sign-in/up screen. The message has a check icon, a
 * title, the message text, a back button label and icon, the FINISH_AFTER_SIGN_UP screen state and
 * false as the last argument.
 */
package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SignUpDoneRunnable implements Runnable {
   public final SignInUpActivity activity;

   @Override
   public final void run() {
      SignInUpActivity activity = this.activity;
      int icon = R.drawable.ic_check_bold_grey_big;
      int title = R.string.sign_in_up_activity_message_sign_up_done_title;
      String message = activity.getString(R.string.sign_in_up_activity_message_sign_up_done_message);
      activity.showMessage(icon, title, message,
            R.string.sign_in_up_activity_message_button_back, R.drawable.ic_check_circle_light,
            SignInUpActivity.AuthScreen.FINISH_AFTER_SIGN_UP, false);
   }

   public SignUpDoneRunnable(SignInUpActivity activity) {
      this.activity = activity;
   }
}
