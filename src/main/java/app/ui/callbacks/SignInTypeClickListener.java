/*
 * Retry click handler on the sign-in/up screen. It hides the info card, then acts on the ordinal
 * of the current auth screen.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInTypeClickListener implements View.OnClickListener {
    public final SignInUpActivity activity;

    @Override
    public final void onClick(View it) {
        activity.getUi().infoCard.setVisibility(View.GONE);
        // Restore what was shown before the error, by the retry action's position
        switch (activity.getAuthScreen().ordinal()) {
            // Ordinals outside 0 to 2 only hide the info card.
            case 0:
                activity.getUi().headerSection.saveButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                activity.getUi().footerSection.formFrame.setVisibility(View.VISIBLE);
                break;
            // The third screen state ends the activity with result code 12 instead of restoring a
            // view.
            case 2:
                activity.finishWithResult(12);
                break;
        }
    }

    public SignInTypeClickListener(SignInUpActivity activity) {
        super();
        this.activity = activity;
    }
}
