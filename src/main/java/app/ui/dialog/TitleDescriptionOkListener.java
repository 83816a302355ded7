/*
 * OK-button handler for the title and description dialog that returns both texts, plus any extra
 * arguments bundle, as a fragment result under the dialog's tag; with no tag it sends nothing.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class TitleDescriptionOkListener
        implements
        DialogInterface.OnClickListener
{
    private final TitleDescriptionDialogFragment fragment;

    public TitleDescriptionOkListener(TitleDescriptionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String resultKey    = fragment.getTag();

        if (resultKey!=null)
        {
            Bundle result = new Bundle();
                   // The title is read from secondInput and the description from firstInput.
                   result.putString("RESULT_TITLE", String.valueOf(fragment.ui.secondInput.getText()));
                   result.putString("RESULT_DESCRIPTION", String.valueOf(fragment.ui.firstInput.getText()));

            // Extras are copied only when both the arguments and that bundle exist.
            if (fragment.getArguments() != null)
            {
                Bundle extraArguments = fragment.getArguments().getBundle("EXTRA_EXTRA_ARGUMENTS");
                if (extraArguments!=null) result.putBundle("RESULT_EXTRA_ARGUMENTS", extraArguments);
            }

            fragment.getParentFragmentManager().setFragmentResult(resultKey, result);
        }
    }
}
