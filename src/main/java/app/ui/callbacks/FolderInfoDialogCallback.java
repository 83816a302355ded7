/*
 * When a link is clicked, builds a ButtonDialogFragment from three string resources and shows it
 * through the activity's support fragment manager. The three strings are the title, the message
 * and a single OK button label. The dialog reads these texts from its arguments under the EXTRA_
 * keys.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.at.prironor.R;
import com.at.prironor.activity.TreksActivity;

import app.ui.dialog.report.ButtonDialogFragment;
import app.ui.span.LinkSpan.LinkClickListener;

public final class FolderInfoDialogCallback implements LinkClickListener {
    public final TreksActivity activity;

    public FolderInfoDialogCallback(TreksActivity act) {
        activity = act;
    }

    @Override
    public final void onLinkClicked() {
        final TreksActivity activity = this.activity;

        Bundle data = new Bundle();
        FragmentManager fm = activity.getSupportFragmentManager();
        data.putString("EXTRA_TITLE", activity.getResources().getString(R.string.ui_file_system_explorer_ign_rando_folder_info_dialog_title));
        data.putString("EXTRA_MESSAGE", activity.getResources().getString(R.string.ui_file_system_explorer_ign_rando_folder_info_dialog_message));
        data.putString("EXTRA_POSITIVE_BUTTON_TITLE", activity.getResources().getString(R.string.common_ok));
        ButtonDialogFragment dialog = new ButtonDialogFragment();
        // Passing the texts as arguments rather than through setters lets the dialog find them
        // again after it is recreated.
        dialog.setArguments(data);
        // With a null tag, the shown dialog cannot later be looked up by tag.
        dialog.show(fm, null);
    }
}
