/*
 * Parses the input dialog's text field as a float when a dialog button is clicked. The number is
 * sent as a fragment result under the fragment's tag, keyed RESULT_NUMBER.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.util.Objects;

public final /* synthetic */ class NumberInputListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ EditText input;
    public final /* synthetic */ InputDialogFragment owner;

    public /* synthetic */ NumberInputListener(InputDialogFragment inputDialogFragment, EditText editText) {
        this.owner = inputDialogFragment;
        this.input = editText;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        androidx.fragment.app.Fragment fragment = this.owner;
        EditText editText = this.input;
        Objects.requireNonNull(fragment);
        Float f = null;
        try {
            // Commas become dots first, so "3,5" and "3.5" both give 3.5; text such as "" or "abc"
            // throws NumberFormatException, which is printed and swallowed.
            f = Float.valueOf(Float.parseFloat(editText.getText().toString().replace(",", ".")));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Unparseable input leaves f null, and nothing is sent; neither is anything sent while
        // getTag() is null.
        if (f != null && fragment.getTag() != null) {
            Bundle bundle = new Bundle();
            bundle.putFloat("RESULT_NUMBER", f.floatValue());
            fragment.getParentFragmentManager().setFragmentResult(fragment.getTag(), bundle);
        }
    }
}
