/*
 * Calls PrironorApi.signIn with the stored email and password. On return it posts SignInDoneAction
 * to the UI thread. On any exception it calls showError with SHOW_SIGN_IN_FORM instead.
 */
package app.ui.callbacks;

import app.prironor.api.PrironorApi;
import com.at.prironor.activity.SignInUpActivity;

/**
 * RUNNABLE For SignInUpActivity.
 */
public final class SignInRunnable implements Runnable
{
	public final SignInUpActivity activity;
	public final String email;
	public final String password;

	public SignInRunnable(SignInUpActivity activity, String email, String password)
	{
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	@Override // Runnable
	public final void run()
	{
		SignInUpActivity activity = this.activity;
		String email = this.email;
		String password = this.password;

		try
		{
			PrironorApi.signIn(activity, email, password);
			activity.runOnUiThread(new SignInDoneAction(activity));
		}
		catch (Exception e)
		{
			// showError is called on the thread running this runnable; only the success path goes
			// through runOnUiThread here.
			activity.showError(e, SignInUpActivity.AuthScreen.SHOW_SIGN_IN_FORM);
		}
	}
}
