/*
 * Captures three counts at construction and, when run, writes them as decimal text into the first,
 * second and third value text views of the activity's UI, in that order. setText touches views, so
 * this has to run on the UI thread. getUi() is fetched again for each view.
 */
package app.ui.callbacks;

import com.at.prironor.activity.UserProfileActivity;

/**
 * RUNNABLE For UserProfileActivity.
 */
public final class UpdateProfileCountsRunnable implements Runnable
{
	public final UserProfileActivity activity;
	public final int firstValue;
	public final int secondValue;
	public final int thirdValue;

	public UpdateProfileCountsRunnable(UserProfileActivity activity, int firstValue, int secondValue, int thirdValue)
	{
		this.activity = activity;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
	}

	@Override // Runnable
	public final void run()
	{
		UserProfileActivity activity = this.activity;
		int firstValue = this.firstValue;
		int secondValue = this.secondValue;
		int thirdValue = this.thirdValue;

		// String.valueOf gives plain digits with no grouping, for example 1200 becomes "1200" and
		// -3 becomes "-3".
		activity.getUi().firstValueTextView.setText(String.valueOf(firstValue));
		activity.getUi().secondValueTextView.setText(String.valueOf(secondValue));
		activity.getUi().thirdValueTextView.setText(String.valueOf(thirdValue));
	}
}
