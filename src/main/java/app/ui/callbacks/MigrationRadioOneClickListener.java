/*
 * Handles the first migration radio option by disabling the install button and showing that
 * option's message as red error text. The second option's listener does the same with its own
 * message string.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.MigrationRequiredActivity;

public final class MigrationRadioOneClickListener implements View.OnClickListener {
    public final MigrationRequiredActivity activity;

    @Override
    public final void onClick(View v) {
        activity.installButton.setEnabled(false);
        activity.errorTextView.setVisibility(View.VISIBLE);
        activity.errorTextView.setText(R.string.migration_activity_message_for_radio_button_1);
        activity.errorTextView.setTextColor(shared.utils.CommonUtils.getColorCompat(activity, R.color.red));
    }

    public MigrationRadioOneClickListener(MigrationRequiredActivity activity) {
        super();
        this.activity = activity;
    }
}
