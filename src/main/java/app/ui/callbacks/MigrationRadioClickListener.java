/*
 * When the migration radio button is clicked, enables the activity's install button and shows a
 * fixed message in the error text view. The message is coloured dark green, not in an error
 * colour.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

import com.at.prironor.R;
import com.at.prironor.activity.MigrationRequiredActivity;

public final class MigrationRadioClickListener implements View.OnClickListener
{
    @NonNull private final MigrationRequiredActivity activity;

    public MigrationRadioClickListener(@NonNull MigrationRequiredActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.installButton.setEnabled(true);

        activity.errorTextView.setVisibility(View.VISIBLE);
        activity.errorTextView.setText(R.string.migration_activity_message_for_radio_button_3);
        // getColorCompat resolves the colour resource against the activity's context.
        activity.errorTextView.setTextColor(shared.utils.CommonUtils.getColorCompat(activity, R.color.darkGreen));
    }
}
