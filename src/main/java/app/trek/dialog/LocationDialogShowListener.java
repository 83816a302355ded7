/*
 * When WorkspaceChangeDialog is shown, stores its positive and negative buttons in the fragment,
 * attaches LocationChangeStartListener and WorkspaceChangeDismissClickListener, and chooses the
 * first step to display. With no saved state it shows DEFAULT. With saved state it either restores
 * step, progress and copy error or closes the dialog.
 */
package app.trek.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.at.prironor.service.WorkspaceLocationChangeService;

import app.mapdb.WorkspaceFiles;

public final class LocationDialogShowListener implements DialogInterface.OnShowListener
{
    public final WorkspaceChangeDialog fragment;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Bundle savedState;
    
    public LocationDialogShowListener(final WorkspaceChangeDialog fragment, final androidx.appcompat.app.AlertDialog dialog, final Bundle savedState) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.savedState = savedState;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        final WorkspaceChangeDialog fragment = this.fragment;
        final androidx.appcompat.app.AlertDialog dialog = this.dialog;
        final Bundle savedState = this.savedState;
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The buttons exist
        // only once the dialog is shown, which is why they are fetched in onShow.
        fragment.primaryButton = dialog.getButton(-1);
        fragment.secondaryButton = dialog.getButton(-2);
        fragment.primaryButton.setOnClickListener(new LocationChangeStartListener(fragment));
        fragment.secondaryButton.setOnClickListener(new WorkspaceChangeDismissClickListener(fragment));
        if (savedState == null) {
            fragment.showStep(WorkspaceChangeDialog.WorkspaceChangeStep.DEFAULT);
        }
        else {
            // Restore the progress only while the change is still running
            if (WorkspaceLocationChangeService.isRunning) {
                // Values are read back with getSerializable from the keys EXTRA_CURRENT_STEP,
                // EXTRA_PROGRESS and EXTRA_COPY_ERROR, and cast to a step, a Float and a
                // CopyError. step is assigned before showStep, so the field and the view agree.
                fragment.step = (WorkspaceChangeDialog.WorkspaceChangeStep)savedState.getSerializable("EXTRA_CURRENT_STEP");
                fragment.progress = (Float)savedState.getSerializable("EXTRA_PROGRESS");
                fragment.copyError = (WorkspaceFiles.CopyError)savedState.getSerializable("EXTRA_COPY_ERROR");
                fragment.showStep(fragment.step);
                return;
            }
            // If there is saved state but no change is running, dismiss() is called and no
            // step is shown.
            fragment.dismiss();
        }
    }
}
