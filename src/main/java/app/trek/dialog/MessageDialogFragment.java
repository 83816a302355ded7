package app.trek.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.at.prironor.R;

/**
 * A generic message dialog without any button.
 */
public class MessageDialogFragment extends DialogFragment {

    // region Factories

    /**
     * Creates a message dialog fragment.
     * @param context A context to retrieve a string resource from.
     * @param messageId A string resource.
     * @return A message dialog fragment.
     */
    public static MessageDialogFragment newMessageInstance(Context context, int messageId) {

        MessageDialogFragment fragment = new MessageDialogFragment();

        // The capacity matches the single argument stored.
        Bundle arguments = new Bundle(1);
        arguments.putString("EXTRA_MESSAGE", context.getString(messageId));

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates a titled message dialog fragment.
     * @param context A context to retrieve a string resource from.
     * @param titleId A string resource.
     * @param messageId A string resource.
     * @return A titled message dialog fragment.
     */
    public static MessageDialogFragment newTitledInstance(Context context, int titleId, int messageId) {

        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle arguments = new Bundle(2);
        arguments.putString("EXTRA_TITLE", context.getString(titleId));
        arguments.putString("EXTRA_MESSAGE", context.getString(messageId));
        fragment.setArguments(arguments);
        return fragment;
    }

    // endregion Factories

    //region Overrides DialogFragment
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = null;
        String message = null;

        // Without arguments both strings stay null, and the message view gets a null text.
        if (getArguments() != null) {
            title = getArguments().getString("EXTRA_TITLE");
            message = getArguments().getString("EXTRA_MESSAGE");
        }

        LinearLayout dialogView;
        MaterialAlertDialogBuilder dialogBuilder =
                new MaterialAlertDialogBuilder(requireActivity(), 0);

        // A null or empty title leaves the dialog without one.
        if (title != null && !title.isEmpty()) {
            dialogBuilder.setTitle(title);
        }
        // Use the progress layout as the dialog's view and make the dialog non-cancelable
        dialogBuilder.setCancelable(false);
        dialogView = new LinearLayout(requireActivity());
        requireActivity().getLayoutInflater().inflate(R.layout.ui_dialog_progress, dialogView);
        dialogBuilder.setView(dialogView);

        TextView messageView = dialogView.findViewById(R.id.messageTextView);
        messageView.setText(message);

        Dialog dialog = dialogBuilder.create();

        // With no buttons and cancelling turned off, the dialog only closes when the host
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        return dialog;
    }
    // endregion Overrides DialogFragment
}
