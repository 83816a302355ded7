/*
 * Handles a tap on the digit-four key of the duration picker by passing the string "4" to its
 * appendDigit method.
 */
package app.ui.dialog;

import android.view.View;

public final class Choice4ClickListener
        implements
        View.OnClickListener
{
    private final DurationPickerDialog fragment;

    public Choice4ClickListener(DurationPickerDialog durationDialog)
    {
        this.fragment = durationDialog;
    }

    @Override
    public final void onClick(View view)
    { fragment.appendDigit("4"); }
}
