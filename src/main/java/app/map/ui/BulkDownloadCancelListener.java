/*
 * One object serves both cancel paths, as a Runnable and as a dialog button listener; each leaves
 * bulk download mode on the delegate.
 */
package app.map.ui;

import android.content.DialogInterface;

/**
 * Cancel of the bulk download, from the info panel or from the download dialog (whose frame is
 * already hidden): leaves bulk download mode.
 */
public final class BulkDownloadCancelListener implements Runnable, DialogInterface.OnClickListener {
    public final BulkDownloadDelegate owner;

    public BulkDownloadCancelListener(BulkDownloadDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.exitBulkDownloadMode();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored; every button wired to this listener
        // cancels.
        owner.exitBulkDownloadMode();
    }
}
