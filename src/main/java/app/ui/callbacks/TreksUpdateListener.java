package app.ui.callbacks;

import android.os.Bundle;

import com.at.prironor.activity.TreksActivity;

/**
 * RESULT_LISTENER For TreksActivity.
 */
public final class TreksUpdateListener implements e.p.a.j0
{
	public final TreksActivity activity;

	public TreksUpdateListener(TreksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void a(String resultKey, Bundle result)
	{
		// resultKey and result are ignored; every result posts the sync starter to the UI thread.
		activity.runOnUiThread(new TreksIgnRandoSyncStarter(activity));
	}
}
