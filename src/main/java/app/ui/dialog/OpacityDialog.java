/*
 * Edits an opacity as a whole percentage, with a seek bar and a text field kept in step. The
 * EXTRA_OPACITY argument, a fraction, is rounded to a percent and clamped to 0..100 before both
 * views are set. Typing moves the bar through a text watcher, and dragging the bar rewrites the
 * text while that watcher is detached. OpacityConfirmListener and FocusProgressListener receive
 * this fragment and reach its public view fields.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.at.prironor.R;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class OpacityDialog extends DialogFragment {
	public static final int DEFAULT_INDEX = 0;

	// ===========================================================
	//  Fields
	// ===========================================================

	public EditText opacityEditText;
	public SeekBar opacitySeekBar;
	public TextWatcher textWatcher;

	// ===========================================================
	//  Constructors
	// ===========================================================

	public OpacityDialog() {
	}

	// ===========================================================
	//  Methods
	// ===========================================================

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final float alpha = requireArguments().getFloat("EXTRA_OPACITY");
		// Example: 0.456 becomes Math.round(45.6) = 46; a missing argument reads as 0.0f and gives
		// 0.
		int percentage = Math.round(alpha * 100);

		// Clamping keeps out-of-range fractions inside the bar's range: 1.2 gives 120, which
		// becomes 100.
		if (percentage < 0) percentage = 0;
		if (percentage > 100) percentage = 100;

		// build dialog
		final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity(), 0);

		// layout
		final LinearLayout generalView = new LinearLayout(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		inflater.inflate(R.layout.ui_dialog_ground_overlay_attributes_edition, generalView);
		dialogBuilder.setView(generalView);

		dialogBuilder.setTitle(R.string.main_activity_ground_overlay_attributes_edition_dialog_title);

		// -- OK
		dialogBuilder.setPositiveButton(R.string.common_ok, new OpacityConfirmListener(this));

		// -- cancel
		dialogBuilder.setNegativeButton(R.string.common_cancel, null);

		opacitySeekBar = generalView.findViewById(R.id.seekbar_opacity);
		opacityEditText = generalView.findViewById(R.id.edittext_opacity);

		opacitySeekBar.setMax(100);
		opacitySeekBar.setProgress(percentage);
		opacityEditText.setText(String.valueOf(percentage));

		textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// An empty field counts as 100, so clearing the text moves the bar to full;
					// non-numeric text is ignored and leaves the bar as it was. Typing 150 puts
					// the bar at its maximum, since SeekBar clamps progress, while the text keeps
					// 150.
					String strValue = (opacityEditText.getText().toString().isEmpty() ? "100" : opacityEditText.getText().toString());
					int intValue = Integer.parseInt(strValue);
					opacitySeekBar.setProgress(intValue);
				}
				catch (NumberFormatException e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags rewrite the text; setProgress from the text watcher also reaches
				// this listener, with fromUser false, and is skipped.
				if (fromUser) {
					// The watcher is detached around setText so the new text does not set the bar
					// again through afterTextChanged.
					opacityEditText.removeTextChangedListener(textWatcher);
					opacityEditText.setText(String.valueOf(progress));
					opacityEditText.addTextChangedListener(textWatcher);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};

		View.OnFocusChangeListener focusChangeListener = new FocusProgressListener(this);

		opacityEditText.setOnFocusChangeListener(focusChangeListener);
		// The watcher is attached after the starting percentage was written to the field, so that
		// initial setText does not trigger it.
		opacityEditText.addTextChangedListener(textWatcher);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

		return dialogBuilder.create();
	}
}
