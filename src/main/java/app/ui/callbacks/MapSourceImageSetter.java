/*
 * Runnable that puts a fetched sample tile bitmap into the map source screen's preview image and
 * fades it to full opacity over 300 ms. The fade is visible only if the view's alpha was lowered
 * beforehand.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

public final class MapSourceImageSetter implements Runnable {
  public final AddOrHandleXYZMapSourceActivity activity;
  
  public final Bitmap bitmap;
  
  
  public MapSourceImageSetter(AddOrHandleXYZMapSourceActivity activity, Bitmap bitmap) {
    this.activity = activity;
    this.bitmap = bitmap;
  }
  
  @Override
  public final void run() {
    AddOrHandleXYZMapSourceActivity activity = this.activity;
    Bitmap $bitmap = this.bitmap;
    activity.tileSampleImageView.setImageBitmap($bitmap);
    activity.tileSampleImageView.animate().alpha(1).setDuration(300L);
  }
}
