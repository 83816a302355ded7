/*
 * On click, calls onAdsChecked(false) on the owner fragment's activity when it implements
 * StartupFragment.StartupFragmentListener; a detached fragment or any other activity makes the
 * click do nothing.
 */
package app.ui.callbacks;

import android.view.View;

/**
 * ON_CLICK For StartupFragment.
 */
public final class RetryClickListener implements View.OnClickListener
{
	public final StartupFragment owner;

	public RetryClickListener(StartupFragment owner)
	{
		this.owner = owner;
	}

	@Override // View.OnClickListener
	public final void onClick(@SuppressWarnings("unused") View v)
	{
		if (owner.getActivity() instanceof StartupFragment.StartupFragmentListener)
		{
			((StartupFragment.StartupFragmentListener) owner.getActivity()).onAdsChecked(false);
		}
	}
}
