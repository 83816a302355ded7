/*
 * Closes the WMS map source screen without applying anything: a tap marks the activity as canceled
 * and then finishes it.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.at.prironor.activity.HandleWMSMapSourceActivity;

public final class HandleWMSCancelClickListener implements View.OnClickListener {
    /**
     * The activity this listener closes. It is set once in the constructor.
     */
    public final HandleWMSMapSourceActivity activity;

    @Override
    public final void onClick(View it) {
        // setResult comes before finish so the caller receives RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public HandleWMSCancelClickListener(HandleWMSMapSourceActivity activity) {
        super();
        this.activity = activity;
    }
}
