/*
 * Fetches a sample tile for HandleWMSMapSourceActivity. It saves the raw download from the URL
 * into the workspace temp directory under a fixed name. It then downloads the same URL again as a
 * bitmap and scales it to 128 by 128 pixels. Finally it hands the bitmap to the UI thread through
 * SetBitmapFadeTask.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class OfflineMapTileDownloadRunnable implements Runnable {
    public final HandleWMSMapSourceActivity activity;
    public final String url;
    public OfflineMapTileDownloadRunnable(HandleWMSMapSourceActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        HandleWMSMapSourceActivity activity = this.activity;
        String $url = url;
        try {
            File file = new File(WorkspaceFiles.tempDirectory(activity), "tile-sample-url.png");
            AppUtils.downloadToFile(new URL($url), file);

            // The filter argument is false, so scaling uses no bilinear filtering. An IOException
            // from either download skips the UI update and is only printed.
            Bitmap bitmap = Bitmap.createScaledBitmap(AppUtils.downloadBitmap($url), 128, 128, false);

            activity.runOnUiThread(new SetBitmapFadeTask(activity, bitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
