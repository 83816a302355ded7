/*
 * Runnable that performs one of two actions on the main activity, chosen by the code given at
 * construction. Code 3 opens the route filter dialog, code 4 opens the custom circle setup dialog,
 * and any other code does nothing.
 */
package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.ui.dialog.FilterRoutesDialogFragment;
import com.at.prironor.activity.MainActivity2;

public final class FilterRoutesRunnable implements Runnable {
        public final int action;
    public final MainActivity2 activity;

    public FilterRoutesRunnable(int action, MainActivity2 activity) {
            this.action = action;
            this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 3:
                FilterRoutesDialogFragment f = new FilterRoutesDialogFragment();
                // The dialog gets an empty argument bundle; the tag lets the fragment manager find
                // this dialog again.
                Bundle bundle = new Bundle();
                f.setArguments(bundle);
                FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
                f.show(supportFragmentManager, "MainActivity2.FILTER_ROUTES_DIALOG");
                return;
            case 4:
                this.activity.getCustomCirleDelegate().showSetupDialog();
                return;
            default:
                return;
        }
    }
}
