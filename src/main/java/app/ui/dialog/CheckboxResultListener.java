package app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentManager;

import kotlin.Pair;

/**
 * Sends the checkbox states back to the fragment result listener when the dialog button is clicked
 *
 * @param fragment CheckboxDialogFragment The dialog fragment instance requesting this listener
 * @param arguments Bundle? The extra arguments bundle, if any, that was attached to the original
 * request
 */
public final class CheckboxResultListener
        implements
        DialogInterface.OnClickListener
{
    private final SignOutDialogFragment fragment;
    private final Bundle arguments;

    public CheckboxResultListener(SignOutDialogFragment fragment, Bundle arguments)
    {
        this.fragment  = fragment;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog's tag doubles as the fragment-result request key, so a dialog shown without a
        // tag sends nothing.
        final String      resultRequestKey  = fragment.getTag();

        if (resultRequestKey != null)
        {
            FragmentManager manager = fragment.getParentFragmentManager();
            // The receiver reads these fixed key strings back. The extra arguments bundle is
            // passed along as given and may be null.
            Pair[]          results = new Pair[4];

            results[0] = new Pair<>("RESULT_IS_CHECKBOX_1_CHECKED", fragment.binding.checkFirst.isChecked());
            results[1] = new Pair<>("RESULT_IS_CHECKBOX_2_CHECKED", fragment.binding.checkSecond.isChecked());
            results[2] = new Pair<>("RESULT_IS_CHECKBOX_3_CHECKED", fragment.binding.checkThird.isChecked());
            results[3] = new Pair<>("RESULT_EXTRA_ARGUMENTS", arguments);

            manager.setFragmentResult(resultRequestKey, BundleKt.bundleOf(results));
        }
    }
}
