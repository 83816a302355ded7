/*
 * Dialog button handler for the string picker that hides the soft keyboard through its host
 * activity; it sends no result and changes no state.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import shared.utils.CommonUtils;

public final class CloseClickListener
        implements
        DialogInterface.OnClickListener
{
    private final StringPickerDialogFragment fragment;

    public CloseClickListener(StringPickerDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        CommonUtils.hideKeyboard(fragment.getActivity());
    }
}
