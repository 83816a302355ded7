/*
 * Updates the treks screen from one message of IgnRandoSyncService, picking a branch by the
 * message type's ordinal. Ordinal 0 updates the sync progress bar, 1 handles a failure, 2 shows
 * the success panel, and any other ordinal does nothing. A failure whose error is NOT_SIGNED_IN
 * hides the sync views and opens a dialog with a cancel and a positive button; any other error
 * shows the finished panel with a bug icon and the error's name in the message.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.dialog.report.ButtonDialogFragment;
import com.at.prironor.R;
import com.at.prironor.R;
import com.at.prironor.activity.TreksActivity;
import com.at.prironor.service.IgnRandoSyncService;

public final class TreksSyncStatusRunnable implements Runnable {
    public final TreksActivity receiver;

    /**
     * Message type of this update; its ordinal, not its name, selects the branch.
     */
    public final IgnRandoSyncService.SyncMessageType syncStatus;

    /**
     * Source of the progress and error extras.
     */
    public final Intent syncIntent;

    public TreksSyncStatusRunnable( TreksActivity receiver,
                                    IgnRandoSyncService.SyncMessageType syncStatus,
                                    Intent syncIntent ) {
        this.receiver = receiver;
        this.syncStatus = syncStatus;
        this.syncIntent = syncIntent;
    }

    @Override
    public final void run() {
        // Dispatch relies on declaration order in SyncMessageType, so reordering its constants
        // changes which branch runs.
        int ordinal = syncStatus.ordinal();
        if ( ordinal != 0 ) {
            if ( ordinal != 1 ) {
                if ( ordinal == 2 ) {
                    // Sync succeeded
                    TreksActivity activity = receiver;
                    activity.ignRandoSyncRunningContainer.setVisibility( View.GONE );
                    activity.ignRandoSyncFinishedContainer.setVisibility( View.VISIBLE );
                    activity.ignRandoSyncFinishedImageView.setImageResource( R.drawable.ic_check_bold_grey_big );
                    activity.ignRandoSyncFinishedTitleTextView.setText( R.string.treks_activity_ign_rando_sync_success_title );
                    activity.ignRandoSyncFinishedMessageTextView.setText( R.string.treks_activity_ign_rando_sync_success_message );
                }
            } else {
                // Sync failed
                IgnRandoSyncService.SyncError error = (IgnRandoSyncService.SyncError) syncIntent.getSerializableExtra( "error" );
                // NOT_SIGNED_IN gets the dialog instead of the finished panel.
                if ( error == IgnRandoSyncService.SyncError.NOT_SIGNED_IN ) {
                    TreksActivity activity = receiver;
                    activity.hideIgnRandoSyncViews();
                    TreksActivity dialogActivity = receiver;
                    Bundle bundle = new Bundle();
                    FragmentManager manager = dialogActivity.getSupportFragmentManager();
                    // The four EXTRA_ strings are the argument keys given to ButtonDialogFragment;
                    // each text is resolved here from resources.
                    bundle.putString( "EXTRA_TITLE", dialogActivity.getResources().getString(
                            R.string.treks_activity_ign_rando_sync_failed_dialog_title ) );
                    bundle.putString( "EXTRA_MESSAGE", dialogActivity.getResources().getString(
                            R.string.treks_activity_ign_rando_sync_failed_dialog_error_expired_ign_rando_customer_token_message ) );
                    bundle.putString( "EXTRA_NEGATIVE_BUTTON_TITLE", dialogActivity.getResources().getString(
                            R.string.common_cancel ) );
                    bundle.putString( "EXTRA_POSITIVE_BUTTON_TITLE", dialogActivity.getResources().getString(
                            R.string.treks_activity_ign_rando_sync_failed_dialog_error_expired_ign_rando_customer_token_positive_button ) );
                    ButtonDialogFragment dialog = new ButtonDialogFragment();
                    dialog.setArguments( bundle );
                    // Shown with a fixed tag, so the dialog can be found through the fragment
                    // manager by that name.
                    dialog.show( manager, "IGN_RANDO_SESSION_EXPIRED_DIALOG" );
                } else {
                    TreksActivity activity = receiver;
                    activity.ignRandoSyncRunningContainer.setVisibility( View.GONE );
                    activity.ignRandoSyncFinishedContainer.setVisibility( View.VISIBLE );
                    activity.ignRandoSyncFinishedImageView.setImageResource( R.drawable.ic_bug_grey_big );
                    activity.ignRandoSyncFinishedTitleTextView.setText( R.string.treks_activity_ign_rando_sync_error_title );
                    // The error's constant name is passed as the format argument of the message
                    // string.
                    activity.ignRandoSyncFinishedMessageTextView.setText( activity.getString(
                            R.string.treks_activity_ign_rando_sync_error_message, error.name() ) );
                }
            }
        } else {
            // Sync progress update
            float progress = syncIntent.getFloatExtra( "progress", 0.0F );
            TreksActivity activity = receiver;
            // Set to determinate on every update so the numeric progress is shown.
            activity.ignRandoSyncRunningProgressBar.setIndeterminate( false );
            // The fraction is scaled and truncated: 0.425 becomes 42, and a missing extra gives 0.
            activity.ignRandoSyncRunningProgressBar.setProgress( (int) ( progress * 100.0F ) );
        }
    }
}
