/*
 * Click listener that asks its InformationActivity to send the contact-support email, whichever
 * view was clicked.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.InformationActivity;

public final class InfoButtonClickListener implements View.OnClickListener {

    // -------------------------------------------------------------------------
    // Constructor(s)
    // -------------------------------------------------------------------------

    public InfoButtonClickListener(final InformationActivity activity) {
        this.activity = activity;
    }

    // -------------------------------------------------------------------------
    // Implementation of OnClickListener
    // -------------------------------------------------------------------------

    @Override
    public final void onClick(View view) {
        // The listener keeps a reference to the activity for as long as the view holds this
        // listener.
        activity.sendContactSupportEmail();
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    public final InformationActivity activity;

}
