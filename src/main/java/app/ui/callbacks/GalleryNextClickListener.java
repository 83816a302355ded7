package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.MarkerPhotosGalleryActivity;

/**
 * ON_CLICK For MarkerPhotosGalleryActivity.
 */
public final class GalleryNextClickListener implements View.OnClickListener
{
	public final MarkerPhotosGalleryActivity activity;

	public GalleryNextClickListener(MarkerPhotosGalleryActivity activity)
	{
		this.activity = activity;
	}

	@Override // View.OnClickListener
	public final void onClick(@SuppressWarnings("unused") View v)
	{
		// Without an adapter the click does nothing.
		if (activity.viewPager.getAdapter() != null)
		{
			// Below index getCount() - 1 the pager moves on by one; otherwise the activity finishes
			// with result code 10 and nextMarkerId.
			if (activity.viewPager.getCurrentItem() < activity.viewPager.getAdapter().getCount() - 1)
			{
				activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1, true);
			}
			else
			{
				Intent resultIntent = new Intent();
				resultIntent.putExtra("RESULT_EXTRA_SHOW_MARKER_ID", activity.nextMarkerId);
				activity.setResult(10, resultIntent);
				activity.finish();
			}
		}
	}
}
