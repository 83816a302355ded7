/*
 * Button handler for the title and description dialog that only hides the soft keyboard through
 * the fragment's activity and sends no fragment result back.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import shared.utils.CommonUtils;

public final class CloseDialogClickListener
        implements DialogInterface.OnClickListener
{
    private final TitleDescriptionDialogFragment fragment;

    public CloseDialogClickListener(TitleDescriptionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        CommonUtils.hideKeyboard(fragment.getActivity());
    }
}
