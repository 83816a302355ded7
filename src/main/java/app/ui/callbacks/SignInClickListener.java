/*
 * A click flips the sign-in and sign-up cards on the activity; the clicked view is not used.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    public SignInClickListener(SignInUpActivity signInUpActivity) {
        this.activity = signInUpActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.flipCards();
    }
}
