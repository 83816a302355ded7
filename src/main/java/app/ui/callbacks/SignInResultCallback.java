package app.ui.callbacks;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

/**
 * On the sign-in result, shows the signing-in status and hides the progress container (4 is
 * INVISIBLE). The result is then handed to StartSignInThreadTask.
 */
public final class SignInResultCallback implements e.a.e.b_2 {
    public final SignInUpActivity activity;

    public final void a(Object obj) {
        SignInUpActivity signInUpActivity = this.activity;
        e.a.e.a activityResult = (e.a.e.a) obj;
        int i = SignInUpActivity.REQUEST_NONE;
        b.v.d.j.f(signInUpActivity, "this$0");
        signInUpActivity.setStatusText(R.string.sign_in_up_activity_sign_in_card_signing_in_label);
        signInUpActivity.getUi().signInCard.progressContainer.setVisibility(4);
        e.b0.s.N(300, new StartSignInThreadTask(activityResult, signInUpActivity));
    }

    public SignInResultCallback(SignInUpActivity signInUpActivity) {
        this.activity = signInUpActivity;
    }
}
