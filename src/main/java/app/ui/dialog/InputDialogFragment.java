package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertController;

import com.at.prironor.R;

/**
 * Custom numeric input modal dialog
 */
public class InputDialogFragment extends e.p.a.l {

    @Override
    public Dialog W1(final Bundle savedInstanceState) {

        // get input from requester
        String title = null;
        String message = null;
        float defaultValue = 0.0f;
        // Without arguments, the title and message stay null and the field starts at 0.0. A
        // missing EXTRA_DEFAULT_VALUE key also reads as 0.0.
        if (p_2 != null) {
            title = p_2.getString("EXTRA_TITLE");
            message = p_2.getString("EXTRA_MESSAGE");
            defaultValue = p_2.getFloat("EXTRA_DEFAULT_VALUE");
        }

        // show dialog with numeric input field
        final f.e.b.b.m.b_2 builder = new f.e.b.b.m.b_2(s0(), 0);
        final AlertController.b_2 params = builder.a_4;
        params.e = title;
        params.g = message;
        final FrameLayout container = new FrameLayout(s0());
        container.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                )
        );
        final EditText input = new EditText(s0());
        // This only requests a numeric keyboard and does not filter the typed characters. The
        // default is shown as a float, so 5 appears as "5.0".
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(defaultValue));
        container.addView(input);
        // The cast relies on addView above having given the EditText FrameLayout.LayoutParams.
        // Reading them before adding it would not give these params.
        final FrameLayout.LayoutParams editTextParams =
                (FrameLayout.LayoutParams) input.getLayoutParams();
        editTextParams.leftMargin =
                e.b0.s.i(s0(), 20);
        editTextParams.rightMargin =
                e.b0.s.i(s0(), 20);
        input.setLayoutParams(editTextParams);
        final AlertController.b_2 viewParams = builder.a_4;
        viewParams.u = container;
        viewParams.t = 0;

        builder.l(R.string.common_ok,
                new NumberInputListener(
                        this, input
                        )
        );
        // A null listener leaves the dialog to simply close on cancel.
        builder.j(R.string.common_cancel,
                null
        );

        // return formatted dialog
        return builder.a();
    }

}
