package app.trek.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.at.prironor.R;
import e.p.a.l;

public class WhatsUpDialog extends l {
    @Override
    public Dialog W1(Bundle savedInstanceState) {
        // Build the dialog
        f.e.b.b.m.b_2 dialogBuilder = new f.e.b.b.m.b_2(s0(), 0);
        dialogBuilder.n(R.string.whats_up_dialog_title);

        // The description is a TextView built in code rather than an inflated layout.
        TextView descriptionView = new TextView(F1());
        descriptionView.setText(R.string.whats_up_dialog_description);
        descriptionView.setTextColor(e.b0.s.o(F1(), R.color.darkGrey));
        descriptionView.setPadding(
                e.b0.s.i(F1(), 24),
                e.b0.s.i(F1(), 10),
                e.b0.s.i(F1(), 24),
                0);

        // Use the description as the dialog's custom view
        AlertController.b_2 dialogParams = dialogBuilder.a_4;
        dialogParams.u = descriptionView;
        dialogParams.t = 0;

        // Each URL is paired with its own listener. The strings must match the links in the
        // description text.
        e.b0.s.f(descriptionView, "https://trekapp.example/eula", new EulaLinkListener(this));
        e.b0.s.f(descriptionView, "https://trekapp.example/privacy", new PrivacyLinkListener(this));
        e.b0.s.f(descriptionView, "https://trekapp.example/tos", new TosLinkListener(this));


        // Neutral button
        MigrationNoticeClickListener neutralListener = new MigrationNoticeClickListener(this);
        // The neutral button gets MigrationNoticeClickListener, while OK has no listener and only
        // closes the dialog.
        dialogParams.l = dialogParams.a.getText(R.string.whats_up_dialog_neutral_button);
        dialogParams.m = neutralListener;
        dialogBuilder.l(R.string.common_ok, null);

        // CREATE DIALOG
        Dialog dialog = dialogBuilder.a();
        // Tapping outside no longer closes the dialog, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
