/*
 * Click handler that switches the upload route page into new-step mode by passing true to
 * setNewStepMode.
 */
package app.ui.callbacks;

import android.view.View;

public final class SaClickListener implements View.OnClickListener
{
	public final UploadRoutePageFragment screen;

	public SaClickListener(UploadRoutePageFragment screen)
	{
		this.screen = screen;
	}

	@Override
	public final void onClick(View view)
	{
		screen.setNewStepMode(true);
	}
}
