package app.map.ui;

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
        // Non-premium users get a bottom padding computed from 56, keeping the left, top and right
        // padding. The visibility values are 0 for VISIBLE and 8 for GONE.
        if (!AdsConsentManager.getInstance(holder.activity).isPremium()) {
            paddingLeft = holder.drawer.contentView.getPaddingLeft();
            paddingTop = holder.drawer.contentView.getPaddingTop();
            paddingRight = holder.drawer.contentView.getPaddingRight();
            bottomPadding = e.b0.s.i(holder.activity, 56);
            holder.drawer.contentView.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding);
            holder.drawer.upgradeButton.setVisibility(0);
            holder.drawer.upgradeButton.setOnClickListener(new StoreClickListener2(holder));
            return;
        }
        holder.drawer.upgradeButton.setVisibility(8);
    }
}
