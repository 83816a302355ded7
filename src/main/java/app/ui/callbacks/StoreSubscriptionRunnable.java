/*
 * Switches the store screen to its not-subscribed state: the progress bar and the
 * active-subscription views are hidden, the price and subscribe chip are shown, and the
 * description is set to the not-subscribed text.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.StoreActivity;

public final class StoreSubscriptionRunnable implements Runnable {
    public final StoreActivity activity;

    public final String message;

    public StoreSubscriptionRunnable( StoreActivity activity,
                                      String message ) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        activity.progressBar.setVisibility( View.GONE );
        activity.prironorMaxPriceTextView.setVisibility( View.VISIBLE );
        activity.prironorMaxSubscribeChip.setVisibility( View.VISIBLE );
        activity.prironorMaxActiveTextView.setVisibility( View.GONE );
        activity.prironorMaxStopChip.setVisibility( View.GONE );
        activity.prironorMaxDescriptionTextView.setText(
                R.string.store_activity_prironor_max_subscription_description_textview_not_subscribed );
        // The price view shows the message passed in, not a price computed here.
        activity.prironorMaxPriceTextView.setText( message );
    }
}
