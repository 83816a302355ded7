/*
 * Click handler that opens StoreActivity through the activity's mapsReloadLauncher, so the
 * launcher's result callback receives the store's result.
 */
package app.map.ui;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.StoreActivity;

public final class StoreOpenListener implements View.OnClickListener {
    public final AdBannerController fragment;

    public StoreOpenListener(AdBannerController adBannerController) {
        this.fragment = adBannerController;
    }

    @Override
    public final void onClick(View view) {
        AdBannerController adBannerController = this.fragment;
        adBannerController.activity.mapsReloadLauncher.launch(new Intent(adBannerController.activity, StoreActivity.class), null);
    }
}
