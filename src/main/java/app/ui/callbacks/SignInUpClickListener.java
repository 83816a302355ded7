/*
 * Click handler that flips the sign-in and sign-up cards of the activity; the clicked view is not
 * used.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.SignInUpActivity;

public final class SignInUpClickListener implements View.OnClickListener
{
	public final SignInUpActivity activity;

	public SignInUpClickListener(SignInUpActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.flipCards();
	}
}
