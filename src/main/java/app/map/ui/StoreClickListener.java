/*
 * Opens StoreActivity through the activity's mapsReloadLauncher, so the store's result goes to the
 * callback registered on that launcher.
 */
package app.map.ui;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.StoreActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StoreClickListener implements View.OnClickListener {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ StoreClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void onClick(View v) {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        mapFragment.activity.mapsReloadLauncher.launch(new Intent(mapFragment.activity, StoreActivity.class), null);
    }
}
