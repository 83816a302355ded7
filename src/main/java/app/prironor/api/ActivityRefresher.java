/*
 * Runs to tell every connection listener held by the owner's manager's list that a connection was
 * made, in list order.
 */
package app.prironor.api;

public final class ActivityRefresher implements Runnable {
    public final AdsConsentManager.Refresher owner;

    public ActivityRefresher(AdsConsentManager.Refresher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        for (AdsConsentManager.ConnectionListener listener : this.owner.manager.connectionListeners) {
            listener.onConnected();
        }
    }
}
