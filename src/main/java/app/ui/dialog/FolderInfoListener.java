/*
 * Handles a link click in SaveAsDialog by opening an informational ButtonDialogFragment. The
 * title, message and OK label come from string resources and are passed as arguments, and the
 * dialog is shown with no tag through the activity's support fragment manager.
 */
package app.ui.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.ui.dialog.report.ButtonDialogFragment;
import app.ui.span.LinkSpan.LinkClickListener;

import com.at.prironor.R;

public final class FolderInfoListener implements LinkClickListener {
    private final SaveAsDialog fragment;
    public FolderInfoListener(SaveAsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLinkClicked() {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the link is clicked.
        androidx.fragment.app.FragmentActivity activity = fragment.requireActivity();
        Bundle args = new Bundle();
        FragmentManager fm = activity.getSupportFragmentManager();
        args.putString("EXTRA_TITLE", activity.getResources().getString(R.string.ui_file_system_explorer_ign_rando_folder_info_dialog_title));
        args.putString("EXTRA_MESSAGE", activity.getResources().getString(R.string.ui_file_system_explorer_ign_rando_folder_info_dialog_message));
        args.putString("EXTRA_POSITIVE_BUTTON_TITLE", activity.getResources().getString(R.string.common_ok));
        ButtonDialogFragment dlg = new ButtonDialogFragment();
        dlg.setArguments(args);
        dlg.show(fm, null);
    }
}
