/*
 * Opens the available plugins screen from the store for a result with request code 0, which lets
 * the store recognize the reply when that screen finishes.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.AvailablePluginsActivity;
import com.at.prironor.activity.StoreActivity;

public final class StoreOpenPluginsListener implements View.OnClickListener {
    public final StoreActivity activity;

    public StoreOpenPluginsListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, AvailablePluginsActivity.class), 0);
    }
}
