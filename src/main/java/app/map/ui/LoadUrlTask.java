package app.map.ui;

import java.net.URL;

import app.kml.source.UrlSource;

public final class LoadUrlTask implements Runnable {
    public final MapController owner;
    public final URL url;
    public final boolean flag;

    public LoadUrlTask(MapController owner, URL url, boolean flag) {
        this.owner = owner;
        this.url = url;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Loads from the URL through the owner, passing the flag on unchanged.
        // The loader draws on the map, so it runs on the UI thread; its parse task downloads.
        owner.activity.runOnUiThread(() -> owner.loadKmlSource(new UrlSource(url), flag, null));
    }
}
