/*
 * Switches the store screen's subscription section to the subscribed state. It shows the active
 * label and the stop chip, hides the price and the subscribe chip, and sets the subscribed
 * description. It also shows a renewal line built from a message resource and a date.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.at.prironor.R;
import com.at.prironor.activity.StoreActivity;

import java.util.Date;

public final class StoreSubscriptionUpdateRunnable implements Runnable
{
    @NonNull private final StoreActivity activity;
    @StringRes private final int messageRes;
    @NonNull private final Date date;

    public StoreSubscriptionUpdateRunnable(@NonNull StoreActivity activity, @StringRes int messageRes, @NonNull Date date)
    {
        super();
        this.activity = activity;
        this.messageRes = messageRes;
        this.date = date;
    }

    @Override
    public final void run()
    {
        activity.prironorMaxActiveTextView.setVisibility(View.VISIBLE);
        activity.prironorMaxPriceTextView.setVisibility(View.GONE);
        activity.prironorMaxSubscribeChip.setVisibility(View.GONE);
        activity.prironorMaxStopChip.setVisibility(View.VISIBLE);
        activity.prironorMaxDescriptionTextView.setText(R.string.store_activity_prironor_max_subscription_description_textview_subscribed);
        // Every $1 in the template becomes the date part of date in the activity's dateFormat, and
        // every $2 becomes its time in timeFormat. For example, "… $1 … $2" gets both filled; a
        // template with neither placeholder is shown unchanged.
        activity.prironorMaxRenewingDateTextView.setText(activity.getString(messageRes).replace("$1", activity.dateFormat.format(date)).replace("$2", activity.timeFormat.format(date)));
        activity.prironorMaxRenewingDateTextView.setVisibility(View.VISIBLE);
    }
}
