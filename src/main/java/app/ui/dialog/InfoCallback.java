/*
 * Handles a click on the file picker's IGN rando more-info link. It builds a ButtonDialogFragment
 * whose title, message and OK button label come from string resources. It then shows that dialog
 * with no tag.
 */
package app.ui.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.ui.span.LinkSpan;
import app.ui.dialog.report.ButtonDialogFragment;

import com.at.prironor.R;

public final /* synthetic */ class InfoCallback implements LinkSpan.LinkClickListener {
    public final /* synthetic */ FilePickerDialog owner;

    public /* synthetic */ InfoCallback(FilePickerDialog filePickerDialog) {
        this.owner = filePickerDialog;
    }

    public final void onLinkClicked() {
        FilePickerDialog filePickerDialog = this.owner;
        androidx.fragment.app.FragmentActivity activity = filePickerDialog.requireActivity();
        Bundle bundle = new Bundle();
        // The activity's support fragment manager is used, not the picker's parent manager, so the
        // info dialog is added at activity level.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        bundle.putString("EXTRA_TITLE", activity.getResources().getString(R.string.ui_file_system_explorer_ign_rando_folder_info_dialog_title));
        bundle.putString("EXTRA_MESSAGE", activity.getResources().getString(R.string.ui_file_system_explorer_ign_rando_folder_info_dialog_message));
        bundle.putString("EXTRA_POSITIVE_BUTTON_TITLE", activity.getResources().getString(R.string.common_ok));
        ButtonDialogFragment buttonDialogFragment = new ButtonDialogFragment();
        buttonDialogFragment.setArguments(bundle);
        buttonDialogFragment.show(fragmentManager, null);
    }
}
