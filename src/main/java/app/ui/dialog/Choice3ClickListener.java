/*
 * Handles a tap on the digit-three key of the duration picker by passing the string "3" to its
 * appendDigit method.
 */
package app.ui.dialog;

import android.view.View;

public final class Choice3ClickListener
        implements
        View.OnClickListener
{
    private final DurationPickerDialog fragment;

    public Choice3ClickListener(DurationPickerDialog argFragment)
    {
        this.fragment = argFragment;
    }

    @Override
    public final void onClick(View view)
    { fragment.appendDigit("3"); }
}
