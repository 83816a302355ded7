/*
 * Runnable that, when run, shows the tile download error message through the picker dialog's
 * showError.
 */
package app.trek.dialog;

import com.at.prironor.R;

public final class TileDownloadErrorRunnable implements Runnable {
    public final TileSamplePickerDialog fragment;

    public TileDownloadErrorRunnable(TileSamplePickerDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.showError(R.string.alertdialog_tile_sample_picker_tile_download_error);
    }
}
