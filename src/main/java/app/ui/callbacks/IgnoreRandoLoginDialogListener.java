/*
 * Handles the result of a button dialog on the treks screen. When the user pressed the positive
 * button it opens the IGN login dialog; any other button does nothing.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import app.ui.dialog.IgnLoginDialog;
import app.ui.dialog.report.ButtonDialogFragment;
import com.at.prironor.activity.TreksActivity;

import java.util.Objects;

public final class IgnoreRandoLoginDialogListener implements FragmentResultListener {

        private final TreksActivity activity;

        public IgnoreRandoLoginDialogListener(TreksActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onFragmentResult(String requestKey, Bundle result) {
            androidx.fragment.app.FragmentActivity activity=this.activity;
            Objects.requireNonNull(activity);
            // The result bundle carries the clicked ButtonType under RESULT_CLICKED_BUTTON; a
            // missing entry reads as null and so matches no button.
            ButtonDialogFragment.ButtonType buttonClicked=(ButtonDialogFragment.ButtonType) result.getSerializable("RESULT_CLICKED_BUTTON");
            if(buttonClicked==ButtonDialogFragment.ButtonType.POSITIVE) {
                IgnLoginDialog dialog=IgnLoginDialog.newInstance();
                dialog.show(activity.getSupportFragmentManager(),"IGN_RANDO_LOGIN_DIALOG");
            }
            return;
        }
    }
