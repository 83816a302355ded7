/*
 * Builds a restore confirmation dialog from RestoreFragment's four restore check boxes and shows
 * it as a ChoiceDialogFragment. Each checked box appends one localized line ending in a newline,
 * in the fixed order treks, offline maps, base maps, overlay maps. The joined lines fill the "$1"
 * placeholder of the message template. The dialog reports back to the owner through
 * setTargetFragment with request code BUTTON_POSITIVE.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.view.View;

import app.ui.dialog.choice.ChoiceDialogFragment;
import com.at.prironor.R;

/**
 * ON_CLICK For RestoreFragment.
 */
public final class RestoreConfirmClickListener implements View.OnClickListener
{
	public final RestoreFragment owner;

	public RestoreConfirmClickListener(RestoreFragment owner)
	{
		this.owner = owner;
	}

	@Override // View.OnClickListener
	public final void onClick(@SuppressWarnings("unused") View v)
	{
		// Every string lookup goes through owner.getActivity(), so nothing is built or shown
		// while it returns null.
		if (owner.getActivity() != null)
		{
			// Starts empty, so with no box checked "$1" is replaced by nothing and the dialog
			// still opens.
			String message = "";

			if (owner.restoreTreksCheckBox.isChecked())
			{
				message = new StringBuilder(message).append(owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_treks)).append("\n").toString();
			}

			if (owner.restoreOfflineMapSourcesCheckBox.isChecked())
			{
				message = new StringBuilder(message).append(owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_offline_maps)).append("\n").toString();
			}

			if (owner.restoreBaseMapSourcesCheckBox.isChecked())
			{
				message = new StringBuilder(message).append(owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_base_maps)).append("\n").toString();
			}

			if (owner.restoreOverlayMapSourcesCheckBox.isChecked())
			{
				message = new StringBuilder(message).append(owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_overlay_maps)).append("\n").toString();
			}

			// String.replace swaps every "$1" literally; with treks and base maps checked the
			// inserted text is two lines, the second also ending in a newline.
			message = owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_message).replace("$1", message);

			ChoiceDialogFragment dialog = ChoiceDialogFragment.create(null, owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_title), message, owner.getActivity().getString(R.string.backup_activity_restore_tab_confirmation_dialog_positive_button), owner.getActivity().getString(R.string.common_cancel), null, null);
			dialog.setTargetFragment(owner, DialogInterface.BUTTON_POSITIVE);
			dialog.show(owner.getParentFragmentManager(), null);
		}
	}
}
