/*
 * Decodes owner.imageResourceId sized to the image view's current width and height, then posts a
 * SetBitmapRunnable to the main looper so the bitmap is applied on the UI thread.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import app.map.tile.AppUtils;

import java.io.IOException;

/**
 * RUNNABLE For StartupFragment.
 */
public final class LoadMapImageRunnable implements Runnable
{
	public final StartupFragment owner;
	public final ImageView imageView;

	public LoadMapImageRunnable(StartupFragment owner, ImageView imageView)
	{
		this.owner = owner;
		this.imageView = imageView;
	}

	@Override // Runnable
	public final void run()
	{
		StartupFragment owner = this.owner;
		ImageView imageView = this.imageView;

		// getActivity() is null while the fragment is detached, and then nothing is decoded or
		// posted.
		if (owner.getActivity() != null)
		{
			try
			{
				final Bitmap bitmap = AppUtils.decodeRawResource(owner.getActivity(), owner.imageResourceId, imageView.getWidth(), imageView.getHeight());
				new Handler(Looper.getMainLooper()).post(new SetBitmapRunnable(imageView, bitmap));
			}
			catch (Exception e)
			{
				// Any decode failure is only printed; the image view keeps whatever it showed
				// before.
				e.printStackTrace();
			}
		}
	}
}
