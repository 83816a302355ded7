package app.trek.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.at.prironor.R;

/**
 * A generic message dialog without any button.
 */
public class MessageDialogFragment extends e.p.a.l {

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

        fragment.K1(arguments);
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
        fragment.K1(arguments);
        return fragment;
    }

    // endregion Factories

    //region Overrides e.p.a.l
    @Override
    public Dialog W1(Bundle savedInstanceState) {

        String title = null;
        String message = null;

        // Without arguments both strings stay null, and the message view gets a null text.
        if (p_2 != null) {
            title = p_2.getString("EXTRA_TITLE");
            message = p_2.getString("EXTRA_MESSAGE");
        }

        LinearLayout dialogView;
        f.e.b.b.m.b_2 dialogBuilder =
                new f.e.b.b.m.b_2(s0(), 0);

        // A null or empty title leaves the dialog without one.
        if (title != null && !title.isEmpty()) {
            dialogBuilder.a_4.e = title;
        }
        // Use the progress layout as the dialog's view and make the dialog non-cancelable
        AlertController.b_2 params = dialogBuilder.a_4;
        // The layout id is set first and then replaced by the inflated view with the id reset to
        // 0, so only the inflated view is used.
        params.u = null;
        params.t = R.layout.ui_dialog_progress;
        params.n = false;
        dialogView = new LinearLayout(s0());
        s0().getLayoutInflater().inflate(R.layout.ui_dialog_progress, dialogView);
        params.u = dialogView;
        params.t = 0;

        TextView messageView = dialogView.findViewById(R.id.messageTextView);
        messageView.setText(message);

        Dialog dialog = dialogBuilder.a();

        // With no buttons and cancelling turned off, the dialog only closes when the host
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        this.Y1(false);

        return dialog;
    }
    // endregion Overrides e.p.a.l
}
