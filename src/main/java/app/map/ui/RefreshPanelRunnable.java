package app.map.ui;

/**
 * Asks the main activity to update its bottom offset.
 */
public final class RefreshPanelRunnable implements Runnable {
    public final AdBannerController owner;

    public RefreshPanelRunnable(AdBannerController adBannerController) {
        this.owner = adBannerController;
    }

    @Override
    public final void run() {
        AdBannerController adBannerController = this.owner;
        // This keeps no state of its own; every run asks the activity to recompute the offset.
        adBannerController.activity.updateBottomOffset();
    }
}
