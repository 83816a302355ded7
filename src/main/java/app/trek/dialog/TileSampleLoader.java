/*
 * Downloads one tile sample on a background thread and passes the result to the picker dialog.
 * Each loader takes a number from a static counter when it is constructed. After its download,
 * only the loader whose number is still the latest stores its bitmap and updates the UI, so a slow
 * earlier request cannot overwrite a newer one.
 */
package app.trek.dialog;

import android.graphics.Bitmap;

import app.map.tile.AppUtils;

import java.io.IOException;

public final class TileSampleLoader implements Runnable {
    private final TileSamplePickerDialog fragment;
    private final String path;
    /**
     * Highest sequence number handed out so far. It is read and written only under the class lock.
     */
    private static int latest;
    private final int seq;
    public TileSampleLoader(TileSamplePickerDialog fragment, String path) {
        this.fragment = fragment;
        this.path = path;
        synchronized (TileSampleLoader.class) {
            this.seq = ++latest;
        }
    }

    @Override
    public final void run() {
        TileSamplePickerDialog parent = this.fragment;
        String path = this.path;

        Bitmap bitmap = null;
        try {
            bitmap = AppUtils.downloadBitmap(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        synchronized (TileSampleLoader.class) {
            // Example: three quick edits create loaders 1, 2 and 3, which leaves latest at 3.
            // Loaders 1 and 2 return here when they finish, whatever order they finish in.
            if (seq != latest) {
                return;
            }
            // sampleBitmap keeps the full-size bitmap, or null on failure. Only the copy shown on
            // screen is scaled to 128×128.
            parent.sampleBitmap = bitmap;
        }
        if (bitmap == null) {
            if (parent.getActivity() != null) {
                parent.getActivity().runOnUiThread(new TileDownloadErrorRunnable(parent));
            }
        }
        else {
            Bitmap image = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
            if (parent.getActivity() != null) {
                parent.getActivity().runOnUiThread(new TileSampleImageUpdater(parent, image));
            }
        }
    }
}
