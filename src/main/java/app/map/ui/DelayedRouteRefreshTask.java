/*
 * Runnable that makes the ad banner controller's activity recompute its bottom offset whenever it
 * runs.
 */
package app.map.ui;

public final class DelayedRouteRefreshTask implements Runnable {
    public final AdBannerController owner;

    public DelayedRouteRefreshTask(AdBannerController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.updateBottomOffset();

    }
}
