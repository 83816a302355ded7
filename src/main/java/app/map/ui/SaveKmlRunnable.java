package app.map.ui;

import android.widget.Toast;

import app.map.overlay2.KmlWriter;
import app.trek.dialog.MessageDialogFragment;

import com.at.prironor.R;

/**
 * Saves the edited KML file (as KMZ, with its pictures) off the UI thread, then closes the saving
 * dialog.
 */
public final class SaveKmlRunnable implements Runnable {
    public final KmlWriter kmlFile;
    public final MapController owner;
    public final MessageDialogFragment dialog;

    public SaveKmlRunnable(KmlWriter kmlFile, MapController owner, MessageDialogFragment dialog) {
        this.kmlFile = kmlFile;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        boolean saved;
        try {
            kmlFile.saveAsKmzWithAssets(owner.activity);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        final boolean success = saved;
        owner.activity.runOnUiThread(() -> {
            dialog.dismissAllowingStateLoss();
            if (!success) {
                Toast.makeText(owner.activity, R.string.details_trek_saving_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
