/*
 * Fetches a sample tile for a WMS URL away from the UI thread. It scales the tile to 128 by 128
 * pixels without filtering and hands it to AddWmsSampleImageRunnable on the UI thread for display.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import com.at.prironor.activity.AddWMSMapSourceActivity;

import app.map.tile.AppUtils;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class AddWmsSampleTileRunnable implements Runnable {
    public final AddWMSMapSourceActivity activity;
    public final String url;

    public AddWmsSampleTileRunnable(AddWMSMapSourceActivity activity, String url){
        this.activity = activity;
        this.url = url;
    }

    @Override public final void run() {
        try {
            File file = new File(WorkspaceFiles.tempDirectory(activity), "tile-sample-url.png");
            AppUtils.downloadToFile(new URL(url), file);
            // The bitmap comes from a second download of url, not from the tile-sample-url.png
            // file written in the workspace temp directory just above.
            Bitmap bitmap = Bitmap.createScaledBitmap(AppUtils.downloadBitmap(url), 128, 128, false);
            activity.runOnUiThread(new AddWmsSampleImageRunnable(activity, bitmap));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
