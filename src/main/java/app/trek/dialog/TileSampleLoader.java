package app.trek.dialog;

import android.graphics.Bitmap;

import app.map.tile.AppUtils;

import java.io.IOException;

/**
 * Runs on a worker thread. The result is handed back through runOnUiThread, because the views may
 * only be touched there.
 */
public final class TileSampleLoader implements Runnable {
    private final TileSamplePickerDialog fragment;
    private final String path;
    public TileSampleLoader(TileSamplePickerDialog fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public final void run() {
        TileSamplePickerDialog parent = this.fragment;
        String path = this.path;

        try {
            // onTextChanged clears sampleBitmap before starting this task, so a failed fetch
            // leaves it null and takes the error path.
            parent.sampleBitmap = AppUtils.downloadBitmap(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Bitmap bitmap = parent.sampleBitmap;
        if (bitmap == null) {
            if (parent.getActivity() != null) {
                parent.getActivity().runOnUiThread(new TileDownloadErrorRunnable(parent));
            }
        }
        else {
            // The tile is scaled to a fixed 128x128 without filtering.
            Bitmap image = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
            if (parent.getActivity() != null) {
                parent.getActivity().runOnUiThread(new TileSampleImageUpdater(parent, image));
            }
        }
    }
}
