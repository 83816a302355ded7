package app.mapdb;

import app.prironor.api.AdsConsentManager;

import java.util.Objects;

public final class SettingsSyncTask implements Runnable {
    public final MapDatabase owner;

    @Override
    public final void run() {
        MapDatabase owner = this.owner;
        Objects.requireNonNull(owner);

        // The Max subscription allows bulk download and caching of entry 0, the Topo map, so the
        // cache must hold at least one entry.
        boolean enabled = AdsConsentManager.getInstance(MapDatabase.appContext).isMaxSubscribed();
        owner.baseMapSourceCache.get(0).bulkDownloadAllowed = enabled;
        owner.baseMapSourceCache.get(0).cachingAllowed = enabled;
    }

    public SettingsSyncTask(MapDatabase owner) {
        super();
        this.owner = owner;
    }
}
