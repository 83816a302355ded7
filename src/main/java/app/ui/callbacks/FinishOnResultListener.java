package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.app.Activity;

import com.at.prironor.activity.MainActivity2;

/**
 * ON_ACTIVITY_RESULT For MainActivity2.
 */
public final class FinishOnResultListener implements ActivityResultCallback<ActivityResult>
{
	public final MainActivity2 activity;

	public FinishOnResultListener(MainActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(ActivityResult o)
	{
		ActivityResult result = o;

		// Only result.getResultCode() equal to RESULT_CANCELED finishes the activity; any other
		// value leaves it open.
		if (result.getResultCode() == Activity.RESULT_CANCELED)
		{
			activity.finish();
		}
	}
}
