package app.ui.dialog.report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment allows to catch onClick events outside of the Activity owning the dialog, and trigger some actions
 * or UI elements update accordingly
 */
public class ButtonDialogFragment extends DialogFragment {
    // messages
    public static final String RESULT_EXTRA_DATA = "RESULT_EXTRA_DATA";
    public static final String RESULT_CLICKED_BUTTON = "RESULT_CLICKED_BUTTON";
    public static final int UNSET = 0;

    // inner-types
    public enum ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    // members
    public Bundle extraData;

    // ========================================================================

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState (savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // the arguments hold the dialog texts
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), UNSET);
        Bundle p_2 = getArguments ();

        // When p_2 is null, the builder gets no image, texts or buttons, and extraData keeps its
        // previous value.
        if (p_2 != null) {
            // The containsKey check keeps a missing image as null, because getInt alone would
            // return 0. These keys must match those written by ChoiceDialogFragment.create.
            Integer imageResource = p_2.containsKey ("EXTRA_IMAGE_RESOURCE_ID") ? p_2.getInt ("EXTRA_IMAGE_RESOURCE_ID"): null;
            String labelTitle = p_2.getString ("EXTRA_TITLE");
            String labelMessage = p_2.getString ("EXTRA_MESSAGE");
            String labelPositiveButton = p_2.getString ("EXTRA_POSITIVE_BUTTON_TITLE");
            String labelNegativeButton = p_2.getString ("EXTRA_NEGATIVE_BUTTON_TITLE");
            String labelNeutralButton = p_2.getString ("EXTRA_NEUTRAL_BUTTON_TITLE");

            // extraData is read again on every build. It is what the button listeners send back
            // with the result.
            extraData = p_2.getBundle ("EXTRA_DATA");

            if (imageResource != null) {
                // build dialog image
                builder.setIcon (imageResource);
            }

            if (labelTitle != null) {
                // build dialog title
                builder.setTitle (labelTitle);
            }

            if (labelMessage != null) {
                // build dialog details
                builder.setMessage (labelMessage);
            }

            // Setup buttons
            if (labelPositiveButton != null) {
                // Add onClickListener for positive button
                DialogInterface.OnClickListener listener = new PositiveButtonListener (this);

                // Label and listener are set as a pair. A null label leaves both the button and
                // its listener out.
                builder.setPositiveButton (labelPositiveButton, listener);
            }
            if (labelNegativeButton != null) {
                // Add onClickListener for negative button
                DialogInterface.OnClickListener listener = new NegativeButtonListener (this);

                builder.setNegativeButton (labelNegativeButton, listener);
            }
            if (labelNeutralButton != null) {
                // Add onClickListener for neutral button
                DialogInterface.OnClickListener listener = new NeutralButtonListener (this);

                builder.setNeutralButton (labelNeutralButton, listener);
            }
        }

        return builder.create ();
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored (savedInstanceState);
    }
}
