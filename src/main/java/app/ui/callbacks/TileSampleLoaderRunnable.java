/*
 * Fetches a tile image from the given URL and saves a copy as tile-sample-url.png in the workspace
 * temp directory. It then downloads the image again as a bitmap, scales it to 128 by 128 pixels
 * without filtering and hands it to MapSourceImageSetter on the UI thread.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;

public final class TileSampleLoaderRunnable implements Runnable {
   public final AddOrHandleXYZMapSourceActivity activity;
   public final String url;

   @Override
   public final void run() {
      AddOrHandleXYZMapSourceActivity activity = this.activity;
      String url = this.url;
      try {
         File file = new File(WorkspaceFiles.tempDirectory(activity), "tile-sample-url.png");
         AppUtils.downloadToFile(new URL(url), file);
         Bitmap bitmap = Bitmap.createScaledBitmap(AppUtils.downloadBitmap(url), 128, 128, false);
         activity.runOnUiThread(new MapSourceImageSetter(activity, bitmap));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public TileSampleLoaderRunnable(AddOrHandleXYZMapSourceActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }
}
