/*
 * On any fragment result, whatever its key or bundle, posts a TreksIgnRandoSyncStarter for the
 * activity through runOnUiThread, which runs it at once when already on the UI thread.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import com.at.prironor.activity.TreksActivity;

/**
 * RESULT_LISTENER For TreksActivity.
 */
public final class TreksUpdateListener implements FragmentResultListener
{
	public final TreksActivity activity;

	public TreksUpdateListener(TreksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onFragmentResult(String resultKey, Bundle result)
	{
		activity.runOnUiThread(new TreksIgnRandoSyncStarter(activity));
	}
}
