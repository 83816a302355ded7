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

import e.p.a.l;
import f.e.b.b.m.b_2;

/**
 * Tutorial tip dialog whose OK button is wired to a "don't show again" check box; it is shown only
 * while the preference for its TutorialStep allows it.
 */
public class DidYouKnowDialog extends l {
	public DidYouKnowDialog() {

	}

	public static DidYouKnowDialog newInstance(Context context, int messageId, AppPreferences.TutorialStep tutorialType) {
		DidYouKnowDialog dialog = new DidYouKnowDialog();
		// The message is resolved to text here, so only the string travels in the bundle. The two
		// keys must match the ones read in W1 and showIfAllowed.
		String message = context.getString(messageId);
		Bundle args = new Bundle(3);
		args.putString("EXTRA_MESSAGE", message);
		args.putSerializable("EXTRA_DID_YOU_KNOW_DIALOG_TYPE", tutorialType);
		dialog.K1(args);
		return dialog;
	}

	@Override
	public Dialog W1(Bundle savedInstanceState) {
		final String message = E1().getString("EXTRA_MESSAGE");
		final AppPreferences.TutorialStep tutorialType = (AppPreferences.TutorialStep) E1().getSerializable("EXTRA_DID_YOU_KNOW_DIALOG_TYPE");

		b_2 builder = new b_2(D1(), 0);
		LinearLayout generalView = new LinearLayout(s0());
		LayoutInflater inflater = D1().getLayoutInflater();
		inflater.inflate(R.layout.ui_dialog_did_you_know, generalView);
		builder.a_4.u = generalView;
		builder.a_4.t = 0;
		builder.n(R.string.ui_alertdialog_did_you_know_title);

		builder.a_4.g = message;

		CheckBox dontShowAgainCheckBox = generalView.findViewById(R.id.dontShowAgainCheckBox);

		// The check box is handed to the listener so its state can be read when OK is pressed.
		builder.l(R.string.ui_alertdialog_did_you_know_positive_button,
			new DontShowAgainListener(this, tutorialType, dontShowAgainCheckBox));

		return builder.a();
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
			final AppPreferences.TutorialStep tutorialType = (AppPreferences.TutorialStep) E1().getSerializable("EXTRA_DID_YOU_KNOW_DIALOG_TYPE");
			// One flag per step. For a step named FOO the key is
			// "MUST_SHOW_DID_YOU_KNOW_POPUP.FOO".
			final String showDYKKey = "MUST_SHOW_DID_YOU_KNOW_POPUP" + '.' + tutorialType.name();
			// Defaults to true, so a step with no stored value is always shown.
			final boolean showDYKFlag = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(showDYKKey, true);
			if (showDYKFlag) {
				super.Z1(fragmentManager, null);
			}
		}
		catch (final IllegalStateException ignored) {
		}
	}
}
