/*
 * Builds a dialog whose custom view is a padded dark grey text view holding the description. Three
 * links in that text are highlighted, each with a listener built from this fragment. The dialog
 * also has a neutral button wired to MigrationNoticeClickListener and an OK button.
 */
package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;


import com.at.prironor.R;
import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import shared.utils.CommonUtils;

public class WhatsUpDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireActivity(), 0);
        dialogBuilder.setTitle(R.string.whats_up_dialog_title);

        TextView descriptionView = new TextView(requireContext());
        descriptionView.setText(R.string.whats_up_dialog_description);
        descriptionView.setTextColor(CommonUtils.getColorCompat(requireContext(), R.color.darkGrey));
        // The arguments are left, top, right and bottom: 24 dp at the sides, 10 dp on top and none
        // below, each converted to pixels for the device's density.
        descriptionView.setPadding(
                CommonUtils.dpToPx(requireContext(), 24),
                CommonUtils.dpToPx(requireContext(), 10),
                CommonUtils.dpToPx(requireContext(), 24),
                0);

        // Use the description as the dialog's custom view
        dialogBuilder.setView(descriptionView);

        CommonUtils.highlightLinkText(descriptionView, "https://trekapp.example/eula", new EulaLinkListener(this));
        CommonUtils.highlightLinkText(descriptionView, "https://trekapp.example/privacy", new PrivacyLinkListener(this));
        CommonUtils.highlightLinkText(descriptionView, "https://trekapp.example/tos", new TosLinkListener(this));


        // Neutral button
        MigrationNoticeClickListener neutralListener = new MigrationNoticeClickListener(this);
        dialogBuilder.setNeutralButton(R.string.whats_up_dialog_neutral_button, neutralListener);
        // OK has no listener, so a click on it only closes the dialog.
        dialogBuilder.setPositiveButton(R.string.common_ok, null);

        // CREATE DIALOG
        Dialog dialog = dialogBuilder.create();
        // Taps outside the dialog no longer cancel it; the buttons and back still close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
