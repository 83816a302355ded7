/*
 * Hides the info card of SignInUpActivity by setting it to GONE, which also removes it from
 * layout; it touches a view, so it has to run on the UI thread.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.SignInUpActivity;

/**
 * RUNNABLE For SignInUpActivity.
 */
public final class HideProgressRunnable implements Runnable
{
	public final SignInUpActivity activity;

	public HideProgressRunnable(SignInUpActivity activity)
	{
		this.activity = activity;
	}

	@Override // Runnable
	public final void run()
	{
		SignInUpActivity activity = this.activity;

		activity.getUi().infoCard.setVisibility(View.GONE);
	}
}
