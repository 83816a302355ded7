package com.at.prironor.free.application;

import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;
import app.prironor.api.AdsConsentManager;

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
        super.onCreate();
    }
}
