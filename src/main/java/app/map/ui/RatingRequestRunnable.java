/*
 * Records when the rating request was made, then shows a yes/no rating dialog on the bulk download
 * delegate's activity.
 */
package app.map.ui;

import android.content.SharedPreferences;

import com.at.prironor.R;

import java.util.Date;

import app.mapdb.AppPreferences;
import app.ui.dialog.choice.ChoiceDialogFragment;

/**
 * After enough bulk downloads, asks the user to rate the app. The request date is stored so the
 * next request waits; MainActivity2 handles the answer under the dialog's tag.
 */
public final class RatingRequestRunnable implements Runnable {
    public final BulkDownloadDelegate owner;

    public RatingRequestRunnable(BulkDownloadDelegate owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A finishing activity gets neither the dialog nor a new request date.
        if (owner.activity.isFinishing()) {
            return;
        }
        // The date is written before the dialog is shown, so it counts as asked even if the user
        // dismisses the dialog without answering.
        SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(owner.activity);
        // Stored as epoch milliseconds.
        editor.putLong("USER_RATING.LAST_REQUEST_DATE", new Date().getTime());
        editor.commit();
        // Passes null as the second argument; the tag is the key that identifies this dialog in
        // the fragment manager.
        ChoiceDialogFragment.newPositiveNegativeDialog(owner.activity, null, R.string.rating_request_dialog_title,
                R.string.rating_request_dialog_message, R.string.rating_request_dialog_positive_button,
                R.string.rating_request_dialog_negative_button)
                .show(owner.activity.getSupportFragmentManager(), "MainActivity2.RATE_PRIRONOR_AFTER_BULK_DOWNLOAD_DIALOG");
    }
}
