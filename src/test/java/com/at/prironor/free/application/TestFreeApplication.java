/*
 * Nulls four static instances, and also LocalBroadcastManager's private `mInstance` field through
 * reflection. Only then does it hand over to `FreeApplication.onCreate`, so the superclass starts
 * without any of those earlier objects.
 */
package com.at.prironor.free.application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.prironor.api.AdsConsentManager;
import lib.hiking.app.data.BackgroundSyncManager;

/**
 * Robolectric uses this instead of FreeApplication in tests. A real start is a new process with no
 * singletons; each test's application clears those the previous test left, then starts as usual.
 */
public class TestFreeApplication extends FreeApplication {
    @Override
    public void onCreate() {
        MapDatabase.instance = null;
        PluginRepository.INSTANCE = null;
        AdsConsentManager.instance = null;
        BackgroundSyncManager.instance = null;
        try {
            // local broadcast receivers of the previous test's screens and services
            java.lang.reflect.Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field can't be found or set, the start fails here rather than carrying on
            // with the previous manager.
            throw new IllegalStateException(e);
        }
        // Runs last so the normal start sees the cleared fields.
        super.onCreate();
    }
}
