/*
 * Builds a modal dialog that asks for a number, using the title, message and default float passed
 * in the fragment arguments. The value field sits in a full-width FrameLayout with 20 dp side
 * margins. The OK button hands the fragment and the EditText to NumberInputListener, and Cancel
 * has no listener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.at.prironor.R;

import shared.utils.CommonUtils;

/**
 * Custom numeric input modal dialog
 */
public class InputDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Runs once per dialog creation, so the default text is rebuilt from the arguments each time
     * the dialog is recreated.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // get input from requester
        String title = null;
        String message = null;
        // Stays 0.0f when no arguments were set, and Bundle.getFloat also yields 0.0f for a
        // missing key, so the field then shows "0.0".
        float defaultValue = 0.0f;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("EXTRA_TITLE");
            message = arguments.getString("EXTRA_MESSAGE");
            defaultValue = arguments.getFloat("EXTRA_DEFAULT_VALUE");
        }

        // show dialog with numeric input field
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), 0);
        final MaterialAlertDialogBuilder params = builder;
        params.setTitle(title);
        params.setMessage(message);
        final FrameLayout container = new FrameLayout(getActivity());
        container.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                )
        );
        final EditText input = new EditText(getActivity());
        // Only the requested keyboard changes; the prefilled text is not filtered.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(defaultValue));
        container.addView(input);
        // The cast works only because addView has already given the EditText FrameLayout
        // parameters; reading them before addView would give null.
        final FrameLayout.LayoutParams editTextParams =
                (FrameLayout.LayoutParams) input.getLayoutParams();
        editTextParams.leftMargin =
                CommonUtils.dpToPx(getActivity(), 20);
        editTextParams.rightMargin =
                CommonUtils.dpToPx(getActivity(), 20);
        input.setLayoutParams(editTextParams);
        final MaterialAlertDialogBuilder viewParams = builder;
        viewParams.setView(container);

        builder.setPositiveButton(R.string.common_ok,
                new NumberInputListener(
                        this, input
                        )
        );
        // With a null listener the Cancel button just closes the dialog.
        builder.setNegativeButton(R.string.common_cancel,
                null
        );

        // return formatted dialog
        return builder.create();
    }

}
