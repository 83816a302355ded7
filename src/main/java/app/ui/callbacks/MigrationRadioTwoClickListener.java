/*
 * Handles the second migration radio option by disabling the install button and showing that
 * option's message as red error text. The first option's listener does the same with its own
 * message string.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.MigrationRequiredActivity;

public final class MigrationRadioTwoClickListener implements View.OnClickListener {
    public final MigrationRequiredActivity activity;

    @Override
    public final void onClick(View v) {
        activity.installButton.setEnabled(false);
        activity.errorTextView.setVisibility(View.VISIBLE);
        activity.errorTextView.setText(R.string.migration_activity_message_for_radio_button_2);
        activity.errorTextView.setTextColor(shared.utils.CommonUtils.getColorCompat(activity, R.color.red));
    }

    public MigrationRadioTwoClickListener(MigrationRequiredActivity activity) {
        super();
        this.activity = activity;
    }
}
