package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import app.mapdb.AppPreferences;

import com.at.prironor.R;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Tutorial tip dialog whose OK button is wired to a "don't show again" check box; it is shown only
 * while the preference for its TutorialStep allows it.
 */
public class DidYouKnowDialog extends DialogFragment {
	public DidYouKnowDialog() {

	}

	public static DidYouKnowDialog newInstance(Context context, int messageId, AppPreferences.TutorialStep tutorialType) {
		DidYouKnowDialog dialog = new DidYouKnowDialog();
		// The message is resolved to text here, so only the string travels in the bundle. The two
		// keys must match the ones read in onCreateDialog and showIfAllowed.
		String message = context.getString(messageId);
		Bundle args = new Bundle(3);
		args.putString("EXTRA_MESSAGE", message);
		args.putSerializable("EXTRA_DID_YOU_KNOW_DIALOG_TYPE", tutorialType);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String message = requireArguments().getString("EXTRA_MESSAGE");
		final AppPreferences.TutorialStep tutorialType = (AppPreferences.TutorialStep) requireArguments().getSerializable("EXTRA_DID_YOU_KNOW_DIALOG_TYPE");

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), 0);
		LinearLayout generalView = new LinearLayout(getActivity());
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		inflater.inflate(R.layout.ui_dialog_did_you_know, generalView);
		builder.setView(generalView);
		builder.setTitle(R.string.ui_alertdialog_did_you_know_title);

		builder.setMessage(message);

		CheckBox dontShowAgainCheckBox = generalView.findViewById(R.id.dontShowAgainCheckBox);

		// The check box is handed to the listener so its state can be read when OK is pressed.
		builder.setPositiveButton(R.string.ui_alertdialog_did_you_know_positive_button,
			new DontShowAgainListener(this, tutorialType, dontShowAgainCheckBox));

		return builder.create();
	}

	/**
	 * Shows the dialog unless the preference for its type says it must not be shown anymore.
	 *
	 * @param context         the context
	 * @param fragmentManager the fragment manager
	 */
	public void showIfAllowed(Context context, FragmentManager fragmentManager) {
		try {
			// Check if DYK box should be displayed
			final AppPreferences.TutorialStep tutorialType = (AppPreferences.TutorialStep) requireArguments().getSerializable("EXTRA_DID_YOU_KNOW_DIALOG_TYPE");
			// One flag per step. For a step named FOO the key is
			// "MUST_SHOW_DID_YOU_KNOW_POPUP.FOO".
			final String showDYKKey = "MUST_SHOW_DID_YOU_KNOW_POPUP" + '.' + tutorialType.name();
			// Defaults to true, so a step with no stored value is always shown.
			final boolean showDYKFlag = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(showDYKKey, true);
			if (showDYKFlag) {
				super.show(fragmentManager, null);
			}
		}
		catch (final IllegalStateException ignored) {
		}
	}
}
