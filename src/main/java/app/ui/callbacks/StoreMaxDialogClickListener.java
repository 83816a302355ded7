/*
 * On click, builds a choice dialog with newPositiveDialog and shows it on the store activity. The
 * dialog carries the store's stop dialog title and message strings and the common OK string, and a
 * null second argument is passed through.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.StoreActivity;

import app.ui.dialog.choice.ChoiceDialogFragment;

public final class StoreMaxDialogClickListener implements View.OnClickListener {
    public final StoreActivity activity;

    public StoreMaxDialogClickListener(StoreActivity activity){
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        ChoiceDialogFragment.newPositiveDialog(activity, null, R.string.store_activity_stop_prironor_max_dialog_title,
                R.string.store_activity_stop_prironor_max_dialog_message, R.string.common_ok).showDialog(activity);
    }
}
