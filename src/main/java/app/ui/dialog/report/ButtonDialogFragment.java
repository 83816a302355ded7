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
        Bundle arguments = getArguments ();

        // When arguments is null, the builder gets no image, texts or buttons, and extraData keeps its
        // previous value.
        if (arguments != null) {
            // The containsKey check keeps a missing image as null, because getInt alone would
            // return 0. These keys must match those written by ChoiceDialogFragment.create.
            Integer imageResource = arguments.containsKey ("EXTRA_IMAGE_RESOURCE_ID") ? arguments.getInt ("EXTRA_IMAGE_RESOURCE_ID"): null;
            String labelTitle = arguments.getString ("EXTRA_TITLE");
            String labelMessage = arguments.getString ("EXTRA_MESSAGE");
            String labelPositiveButton = arguments.getString ("EXTRA_POSITIVE_BUTTON_TITLE");
            String labelNegativeButton = arguments.getString ("EXTRA_NEGATIVE_BUTTON_TITLE");
            String labelNeutralButton = arguments.getString ("EXTRA_NEUTRAL_BUTTON_TITLE");

            // extraData is read again on every build. It is what the button listeners send back
            // with the result.
            extraData = arguments.getBundle ("EXTRA_DATA");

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
