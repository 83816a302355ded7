package app.ui.callbacks;

import android.app.Activity;

import com.at.prironor.activity.MainActivity2;

/**
 * ON_ACTIVITY_RESULT For MainActivity2.
 */
public final class FinishOnResultListener implements e.a.e.b_2
{
	public final MainActivity2 activity;

	public FinishOnResultListener(MainActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void a(Object o)
	{
		e.a.e.a result = (e.a.e.a) o;

		// Only result.i equal to RESULT_CANCELED finishes the activity; any other value leaves it
		// open.
		if (result.i == Activity.RESULT_CANCELED)
		{
			activity.finish();
		}
	}
}
