/*
 * Passes a URL and an animation flag to LoadUrlTask on the UI thread. It does no work itself, so
 * it can be run from any thread.
 */
package app.map.ui;

import java.net.URL;

public final class UrlLoadTask implements Runnable {
    public final boolean animated;
    public final URL url;
    public final MapController delegate;

    public UrlLoadTask(MapController mapEditDelegate, URL url, boolean animated) {
        this.delegate = mapEditDelegate;
        this.url = url;
        this.animated = animated;
    }

    @Override
    public final void run() {
        MapController mapEditDelegate = this.delegate;
        URL url = this.url;
        boolean animated = this.animated;
        mapEditDelegate.activity.runOnUiThread(new LoadUrlTask(mapEditDelegate, url, animated));
    }
}
