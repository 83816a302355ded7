/*
 * Sets up the drawer's action button from the premium status that AdsConsentManager reports for
 * the holder's activity. A non-premium user gets a visible button with a DrawerStoreClickListener
 * and 56dp of bottom padding on the drawer root. A premium user gets a hidden button.
 */
package app.map.ui;

import android.view.View;
import shared.utils.CommonUtils;

import app.prironor.api.AdsConsentManager;

public final class PaddingUpdater implements Runnable {

    public final DrawerDelegate holder;

    public PaddingUpdater(DrawerDelegate holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int bottomPadding;
        DrawerDelegate holder = this.holder;
        if (!AdsConsentManager.getInstance(holder.activity).isPremium()) {
            paddingLeft = holder.drawer.root.getPaddingLeft();
            paddingTop = holder.drawer.root.getPaddingTop();
            paddingRight = holder.drawer.root.getPaddingRight();
            // Only the bottom padding is replaced, with 56dp converted to pixels for the
            // activity's screen. Left, top and right are read back so they stay unchanged.
            bottomPadding = CommonUtils.dpToPx(holder.activity, 56);
            holder.drawer.root.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding);
            holder.drawer.actionButton.setVisibility(View.VISIBLE);
            holder.drawer.actionButton.setOnClickListener(new DrawerStoreClickListener(holder));
            return;
        }
        // The premium path leaves the drawer root's padding as it is.
        holder.drawer.actionButton.setVisibility(View.GONE);
    }
}
