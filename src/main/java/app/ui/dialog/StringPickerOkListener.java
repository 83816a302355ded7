/*
 * Positive-button handler for the string picker: it checks the input against the minimum length,
 * and either shows an error and keeps the dialog open, or returns the string with any extra
 * arguments as a fragment result and dismisses the dialog.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;

import app.view.binding.FormFieldBinding;

import com.at.prironor.R;

public final class StringPickerOkListener
        implements
        android.view.View.OnClickListener
{
    private final StringPickerDialogFragment fragment;
    private final int minLength;

    public StringPickerOkListener(StringPickerDialogFragment argFragment, int argMinLength)
    {
        this.fragment = argFragment;
        this.minLength = argMinLength;
    }

    @Override
    public final void onClick(View view)
    {
        String     resultKey      = fragment.getTag();

        // Without a tag the click does nothing and the dialog stays open.
        if (resultKey != null)
        {
            FormFieldBinding ui               = fragment.ui;
            String     pickedString   = String.valueOf(ui.inputField.getText());

            // A minimum of zero or less disables the check; with a minimum of 3, the input 'ab'
            // shows the error text formatted with 3.
            if (minLength>0 && pickedString.length()<minLength)
                ui.inputLayout.setError(fragment.getResources().getString(R.string.ui_alertdialog_string_picker_min_length_error, minLength));
            else
            {
                Bundle result = new Bundle();
                result.putString("RESULT_STRING", pickedString);

                if (fragment.getArguments() != null)
                {
                    Bundle extraArguments = fragment.getArguments().getBundle("EXTRA_EXTRA_ARGUMENTS");

                    if (extraArguments!=null)
                        result.putBundle("RESULT_EXTRA_ARGUMENTS", extraArguments);
                }
                fragment.getParentFragmentManager().setFragmentResult(resultKey, result);
                fragment.dismiss();
            }
        }
    }
}
