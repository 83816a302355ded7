/*
 * Shows the progress of moving the workspace from one storage location to another. onCreateDialog
 * looks up display names for both paths, builds a view with a message, a progress bar and two
 * buttons, and registers a local broadcast receiver. Each broadcast sets progress and copyError
 * and calls showStep, which rewrites the message, progress, buttons and cancelability for that
 * step. Broadcasts that arrive before primaryButton and secondaryButton are set are dropped.
 * onDestroy unregisters the receiver and copies the stored workspace location into the
 * displayed-location preference.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;
import com.at.prironor.R;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;

/**
 * A dialog displaying the state of workspace location changes:
 * 1. Default
 * 2. Initialising
 * 3. Copy in progress
 * 4. Copy error
 * 5. Deletion in progress
 * 6. Deletion error
 * 7. Done
 */
public class WorkspaceChangeDialog extends androidx.fragment.app.DialogFragment {
    // region TYPES
    public enum WorkspaceChangeStep {
        /**
         * showStep switches on these constants by name, not by ordinal. A new constant changes no
         * views until showStep has a case for it.
         */
        DEFAULT,
        INITIALISING,
        COPY_IN_PROGRESS,
        COPY_ERROR,
        DELETION_IN_PROGRESS,
        DELETION_ERROR,
        DONE
    }
    // endregion

    // region FIELDS
    public String fromLocation;
    public String toLocation;
    /**
     * Display names for the two paths. Each stays "-" when no storage location has a matching
     * absolute path, and that "-" then appears in the messages.
     */
    public String fromName = "-";
    public String toName = "-";
    public TextView messageView;
    public LinearLayout progressContainer;
    public ProgressBar progressBar;
    public TextView progressText;
    public Button primaryButton;
    public Button secondaryButton;
    /**
     * Starts at DEFAULT and is saved under EXTRA_CURRENT_STEP.
     */
    public WorkspaceChangeStep step = WorkspaceChangeStep.DEFAULT;
    /**
     * Copy progress as a fraction, or null for any step that has none. COPY_IN_PROGRESS unboxes
     * it, so it must hold a value for that step.
     */
    public Float progress = null;
    /**
     * Reason for a failed copy. Only the copy-error broadcast sets it, and COPY_ERROR picks its
     * message by the ordinal.
     */
    public WorkspaceFiles.CopyError copyError = null;
    /**
     * Kept in a field so that onDestroy can unregister the same instance.
     */
    public BroadcastReceiver receiver;
    // endregion

    // region LIFECYCLE
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both locations are absolute path strings. The loop compares them with
        // File.getAbsolutePath, so a path in any other form finds no name.
        fromLocation = getArguments().getString("EXTRA_FROM_LOCATION");
        toLocation = getArguments().getString("EXTRA_TO_LOCATION");
        // Each pair is a storage directory and its display name; when several pairs match, the
        // last one wins.
        for (Pair p : WorkspaceFiles.listStorageLocations(getActivity())) {
            if (((File) p.first).getAbsolutePath().equals(fromLocation)) {
                fromName = (String) p.second;
            }
            if (((File) p.first).getAbsolutePath().equals(toLocation)) {
                toName = (String) p.second;
            }
        }

        com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity(), 0);
        LinearLayout dialogView = new LinearLayout(getActivity());
        getActivity().getLayoutInflater().inflate(R.layout.ui_dialog_workspace_change, dialogView);
        // Use the inflated layout as the dialog's custom view
        dialogBuilder.setView(dialogView);

        dialogBuilder.setTitle(R.string.preferences_miscellaneous_workspace_location_change_dialog_title);
            // showStep fills these views, so they and both buttons must be set before its first
            // call.
            messageView = dialogView.findViewById(R.id.messageTextView);
            progressContainer = dialogView.findViewById(R.id.progressBarContainer);
            progressBar = dialogView.findViewById(R.id.progressBar);
            progressText = dialogView.findViewById(R.id.progressBarProgressTextView);

            // These labels are the same ones showStep(DEFAULT) sets, so the dialog looks the same
            // before the first step is shown.
            dialogBuilder.setNegativeButton(R.string.common_cancel, null);
            dialogBuilder.setPositiveButton(R.string.preferences_miscellaneous_workspace_location_change_dialog_start_button, null);

        // CREATE DIALOG
        AlertDialog dialog = dialogBuilder.create();
        // savedInstanceState is handed to the show listener. After a recreation it holds the step,
        // progress and error written in onSaveInstanceState.
        dialog.setOnShowListener(new LocationDialogShowListener(this, dialog, savedInstanceState));

        // Add broadcast listener
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Return early if view attributes not ready
                if (primaryButton == null || secondaryButton == null) { return; }

                // Unknown types fall through the switch and change nothing. Each case clears
                // progress or copyError when its step does not use them, so the saved state never
                // pairs a step with a stale value; for example, copy-error clears progress.
                switch (intent.getStringExtra("type")) {
                    case "copy-progress":
                        // A copy-progress broadcast without this extra yields -1, which showStep
                        // shows as "-100 %".
                        progress = intent.getFloatExtra("copy-progress", -1f);
                        copyError = null;
                        showStep(WorkspaceChangeStep.COPY_IN_PROGRESS);
                        break;
                    case "copy-error":
                        progress = null;
                        // showStep(COPY_ERROR) reads this value's ordinal, so the broadcast must
                        // carry it.
                        copyError = (WorkspaceFiles.CopyError) intent.getSerializableExtra("copy-error");
                        showStep(WorkspaceChangeStep.COPY_ERROR);
                        break;
                    case "deletion-done":
                        progress = null;
                        copyError = null;
                        showStep(WorkspaceChangeStep.DONE);
                        break;
                    case "deletion-error":
                        progress = null;
                        copyError = null;
                        showStep(WorkspaceChangeStep.DELETION_ERROR);
                        break;
                    // The deletion start, done and error broadcasts carry no data beyond their
                    // type.
                    case "deletion-started":
                        progress = null;
                        copyError = null;
                        showStep(WorkspaceChangeStep.DELETION_IN_PROGRESS);
                        break;
                }
            }
        };

        // The receiver lives as long as the dialog, so a result sent while it is paused still
        // reaches it. Only broadcasts with this action reach the receiver, and their "type" extra
        // selects the step.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.receiver, new IntentFilter("workspace-location-change-notification"));
        // Display content
        return dialog;
    }

    @Override
    public void onDestroy() {
        // This unregistration matches the registration in onCreateDialog. The preference line
        // below then sets the displayed location to the stored workspace location, whichever step
        // the move reached.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // Update preference with actual location
        AppPreferences.setDisplayedWorkspaceLocation(getActivity(), AppPreferences.getWorkspaceLocation(getActivity()));
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All three values are Serializable, and progress and copyError may be null; a null value
        // restores as null.
        outState.putSerializable("EXTRA_CURRENT_STEP", this.step);
        outState.putSerializable("EXTRA_PROGRESS", this.progress);
        outState.putSerializable("EXTRA_COPY_ERROR", this.copyError);
        super.onSaveInstanceState(outState);
    }
    // endregion

    // region FUNCTIONS
    public final void showStep(WorkspaceChangeStep step) {
        // Remember the step so that it is saved with the instance state
        this.step = step;

        // Set the dialog content
        switch (step) {
            // The start screen: every "$1" in the message becomes toName, the progress row is
            // hidden, and both buttons show with their start labels. The dialog can be cancelled
            // in this step.
            case DEFAULT:
                // Update views
                messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_default_message).replace("$1", toName));
                progressContainer.setVisibility(View.GONE);
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.VISIBLE);

                // Set button content
                primaryButton.setText(R.string.preferences_miscellaneous_workspace_location_change_dialog_start_button);
                secondaryButton.setText(R.string.common_cancel);

                // Display dialog
                setCancelable(true);
                break;

            // There are no buttons and no cancelling, so the dialog leaves this step only through
            // another showStep call.
            case INITIALISING:
                // Set message
                messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_initializing_message));

                // Set progress
                progressContainer.setVisibility(View.GONE);

                // Reset buttons
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);

                // Display dialog
                setCancelable(false);
                break;

            case COPY_IN_PROGRESS:
                // Set message
                messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_copy_in_progress_message).replace("$1", toName));

                // Set progress
                progressContainer.setVisibility(View.VISIBLE);
                // This label is overwritten below, in the same call, once the percentage is known.
                progressText.setText("0 %");
                // End progress

                // Reset buttons
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);

                // Display dialog
                setCancelable(false);

                // Update progress
                int percent = Math.round(progress * 100);
                // Example: progress 0.427 gives 42.7, which rounds to 43, so the bar is set to 43
                // and the label reads "43 %".
                progressBar.setProgress(percent);
                progressText.setText(percent + " %");
                break;

            // secondaryButton keeps whatever the previous step set, which is hidden when coming
            // from COPY_IN_PROGRESS. The primary button gets a new OK listener built from this
            // fragment.
            case COPY_ERROR:
                // Set message
                messageView.setText("");

                // Reset progress
                progressContainer.setVisibility(View.GONE);

                // Reset buttons
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.common_ok);
                primaryButton.setOnClickListener(new DismissCancelListener(this));

                // Display dialog
                setCancelable(true);

                // Update message
                switch (copyError.ordinal()) {
                    // Ordinal 1 uses the disk-space message with toName. Ordinals 0 and 2 to 4 use
                    // the copy message, with the error's name for "$1" and fromName for "$2". Any
                    // other ordinal leaves the message empty.
                    case 1:
                        // Not enough disk space
                        messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_error_message_not_enough_disk_space).replace("$1", toName));
                        break;
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                        messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_error_message_copying).replace("$1", copyError.name()).replace("$2", fromName));
                        break;
                }
                break;

            // This message names the source location, fromName, not the destination.
            case DELETION_IN_PROGRESS:
                // Set message
                messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_deletion_in_progress_message).replace("$1", fromName));

                // Set progress
                progressContainer.setVisibility(View.GONE);

                // Reset buttons
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);

                // Display dialog
                setCancelable(false);
                break;

            // Three placeholders are replaced in order: "$1" by toName, "$2" by fromName and "$3"
            // by the raw fromLocation path. As in COPY_ERROR, the secondary button is left as it
            // was.
            case DELETION_ERROR:
                // Set message
                messageView.setText("");

                // Reset progress
                progressContainer.setVisibility(View.GONE);

                // Reset buttons
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.common_ok);
                primaryButton.setOnClickListener(new DismissButtonListener(this));

                // Display dialog
                setCancelable(true);

                // Update message
                messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_error_message_deleting).replace("$1", toName).replace("$2", fromName).replace("$3", fromLocation));
                break;

            // The dialog cannot be cancelled in this step. The primary button becomes an exit
            // button with a listener built from this fragment, and the secondary button keeps its
            // previous state.
            case DONE:
                // Set message
                messageView.setText(getString(R.string.preferences_miscellaneous_workspace_location_change_dialog_done_message).replace("$1", toName));

                // Set progress
                progressContainer.setVisibility(View.GONE);

                // Update buttons
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.preferences_miscellaneous_workspace_location_change_dialog_exit_button);
                primaryButton.setOnClickListener(new ExitAppClickListener(this));

                // Display dialog
                setCancelable(false);
                break;
        }
    }
    // endregion
}
