/*
 * Downloads the north-west child of a stitched 512-pixel tile on its own thread into slot 0 of the
 * array shared with OnlineTileProvider, which joins it before combining.
 */
package app.map.tile;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;

public class TileFetchThread0 extends Thread {

    public final OnlineTileProvider provider;
    public final String[] urls;
    public final byte[][] tiles;

    public TileFetchThread0(OnlineTileProvider provider, byte[][] tiles, String[] urls) {
        super();
        this.provider = provider;
        this.tiles = tiles;
        this.urls = urls;
    }

    @Override
    public void run() {
        try {
            // Unknown hosts and missing files leave slot 0 null silently; other I/O errors are
            // logged, and the null slot marks the stitch as failed.
            this.tiles[0] = AppUtils.downloadBytesWithTimeout(this.urls[0], this.provider.tileSource.userAgent, 30000);
        }
        catch (UnknownHostException | FileNotFoundException e) {
            // Not an error
        }
        catch (IOException e) {
            Log.e(TileFetchThread0.class.getName(), "Unable to load tile at: " + this.urls[0] + " with UA " + this.provider.tileSource.userAgent);
            e.printStackTrace();
        }
    }

}
