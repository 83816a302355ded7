/*
 * Adapts a bitmap cache load into a marker icon for a KmlWriter.BitmapCallback. A loaded bitmap is
 * scaled through the owning FeatureTouchController, while a null bitmap or a load error falls back
 * to the MsaUtils default icon. Both paths use the icon spec's rotation and sortOrder, and with no
 * listener the result is dropped.
 */
package app.map.overlay2;

import android.content.Context;
import android.graphics.Bitmap;

import app.kml.icon.MarkerOverlay;
import app.map.overlay2.bitmap.BitmapCache;

import com.at.msa.utils.MsaUtils;

public class MarkerIconCallback implements BitmapCache.LoadCallback
{
  public final FeatureTouchController owner;
  public final KmlWriter.BitmapCallback listener;
  public final Context context;
  public final MarkerOverlay iconSpec;

  public MarkerIconCallback(FeatureTouchController owner, KmlWriter.BitmapCallback listener, Context context, MarkerOverlay iconSpec)
  {
    this.owner = owner;
    this.listener = listener;
    this.context = context;
    this.iconSpec = iconSpec;
  }

  @Override
  public void onStart()
  {
    // ignore
  }

  @Override
  public void onSuccess(Bitmap value)
  {
    if (listener != null)
    {
      if (value != null)
      {
        listener.onBitmapReady(owner.createScaledIcon(context, value, iconSpec.rotation, iconSpec.sortOrder));
      }
      else
      {
        listener.onBitmapReady(MsaUtils.createDefaultIcon(context, iconSpec.rotation, iconSpec.sortOrder));
      }
    }
  }

  @Override
  public void onError()
  {
    if (listener != null)
    {
      listener.onBitmapReady(MsaUtils.createDefaultIcon(context, iconSpec.rotation, iconSpec.sortOrder));
    }
  }
}
