/*
 * List dialog handler that returns the index of the tapped item as a fragment result under the
 * dialog's tag, along with any extra arguments bundle given to the dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class ListItemClickListener
        implements
        DialogInterface.OnClickListener
{
    private final ListPickerDialog fragment;

    public ListItemClickListener(ListPickerDialog listPickerDialogFragment)
    {
        this.fragment = listPickerDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String resultKey = fragment.getTag();

        if (resultKey!=null)
        {
            Bundle bundle = new Bundle();
                   // which is the position of the tapped item, for example 2 for the third entry.
                   bundle.putInt("RESULT_CLICKED_ITEM_INDEX",which);

            // The extras bundle is copied only when both the arguments and that bundle are
            // present.
            if (fragment.getArguments() != null)
            {
                Bundle extraArguments = fragment.getArguments().getBundle("EXTRA_EXTRA_ARGUMENTS");
                if (extraArguments!=null)
                    bundle.putBundle("RESULT_EXTRA_ARGUMENTS",extraArguments);
            }
            fragment.getParentFragmentManager()
                    .setFragmentResult(resultKey,bundle);
        }
    }
}
