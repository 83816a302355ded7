/*
 * Checkbox listener that keeps the restore fragment's restore button in step with the selection.
 */
package app.ui.callbacks;

import android.widget.CompoundButton;

/**
 * ON_CHECKED_CHANGE For RestoreFragment.
 */
public final class BaseMapSourcesCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * The fragment whose restore button state is recomputed on each toggle.
	 */
	public final RestoreFragment owner;

	public BaseMapSourcesCheckedChangeListener(RestoreFragment owner)
	{
		this.owner = owner;
	}

	@Override // CompoundButton.OnCheckedChangeListener
	public final void onCheckedChanged(@SuppressWarnings("unused") CompoundButton buttonView, @SuppressWarnings("unused") boolean isChecked)
	{
		// The new checked state is unused; updateRestoreButton runs on every toggle, checked or
		// unchecked.
		owner.updateRestoreButton();
	}
}
