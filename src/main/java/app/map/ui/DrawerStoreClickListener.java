/*
 * Click handler for a drawer entry: it closes the drawer through its delegate, then starts
 * StoreActivity through the activity's mapsReloadLauncher, passing null as the second argument.
 */
package app.map.ui;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.StoreActivity;

public final class DrawerStoreClickListener implements View.OnClickListener {
    public final DrawerDelegate drawerDelegate;

    public DrawerStoreClickListener(DrawerDelegate drawerDelegate) {
        this.drawerDelegate = drawerDelegate;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The field is read once into a local that both steps use.
        DrawerDelegate drawerDelegate = this.drawerDelegate;
        // The drawer is closed before StoreActivity is launched through the activity's result
        // launcher.
        drawerDelegate.closeDrawer();
        drawerDelegate.activity.mapsReloadLauncher.launch(new Intent(drawerDelegate.activity, StoreActivity.class), null);
    }
}
