/*
 * Serves map tiles for one layer from a local zip tile store. The constructor decides once whether
 * to stitch 512-pixel tiles and builds the placeholder tile. createTile then flips rows for
 * south-west origin sets, checks the zoom range and either reads one stored tile or combines four
 * tiles of the next zoom level.
 */
package app.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.at.prironor.R;

import shared.utils.CommonUtils;

import app.kml.icon.Tile;
import app.kml.icon.TileProvider;
import app.map.layers.MapSourceConfig;
import app.map.layers.MapLayerBase.TileSetOrigin;
import app.cache.tile.ZipTileSource;
import app.mapdb.AppPreferences;

import java.io.ByteArrayOutputStream;

/**
 * This class provides bitmaps of tiles read from a local tile store.
 */
public class CachedTileProvider implements TileProvider {

    public MapSourceConfig tileSource;

    /**
     * True only when the source tiles are 256 by 256, the device is high density and the
     * high-resolution preference is on; it switches createTile to stitching.
     */
    public boolean use512Tiles;
    public ZipTileSource tileStore;

    /**
     * Static, so all instances share it and each constructor call replaces it.
     */
    public static Tile emptyTile;

    public CachedTileProvider(Context c, MapSourceConfig layer) {
        this.tileSource = layer;
        boolean highResDevice = CommonUtils.isHighDensity(c);
        boolean optimizeForHighResolution = AppPreferences.isOptimiseMapForHighResolutionDevices(c);
        this.use512Tiles = this.tileSource.tileSize.latitude == 256.0 &&
                this.tileSource.tileSize.longitude == 256.0 &&
                highResDevice && optimizeForHighResolution;
        this.tileStore = new ZipTileSource(layer.sourceFile);
        int emptyTileResourceId = R.drawable.tile_empty_256;
        if (this.use512Tiles) {
            emptyTileResourceId = R.drawable.tile_empty_512;
        }
        Bitmap zoomUnavailableBitmap = BitmapFactory.decodeResource(c.getResources(),
                emptyTileResourceId);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG keeps any transparency in the drawable, which JPEG cannot store.
        zoomUnavailableBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapData3 = bos.toByteArray();
        emptyTile = new Tile((int) this.tileSource.tileSize.latitude, (int) this.tileSource.tileSize.longitude, bitmapData3);
    }

    @Override
    public Tile createTile(int x, int y, int zoomLevel) {
        // Converts the row to bottom-up numbering: at zoom 3 there are 8 rows, so y 2 becomes 8 -
        // 2 - 1 = 5.
        if (this.tileSource.origin == TileSetOrigin.SOUTH_WEST)
            y = (1 << zoomLevel) - y - 1;

        if (this.use512Tiles) {
            // Outside the zoom range, there is nothing to read
            if (zoomLevel < this.tileSource.minZoom - 1 || zoomLevel > this.tileSource.maxZoom - 1)
                return emptyTile;

            // A 512px tile is stitched from the four tiles of the next zoom level
            byte[] bytes1, bytes2, bytes3, bytes4;
            // With a bottom-up origin the 2y+1 row is the northern one, so it is read first and
            // both branches fill the arrays in the same north-west, north-east, south-west,
            // south-east order; (3, 5) at zoom 4 reads (6, 11), (7, 11), (6, 10), (7, 10).
            if (this.tileSource.origin == TileSetOrigin.SOUTH_WEST) {
                bytes1 = this.tileStore.readTile(x * 2, y * 2 + 1, zoomLevel + 1);
                bytes2 = this.tileStore.readTile(x * 2 + 1, y * 2 + 1, zoomLevel + 1);
                bytes3 = this.tileStore.readTile(x * 2, y * 2, zoomLevel + 1);
                bytes4 = this.tileStore.readTile(x * 2 + 1, y * 2, zoomLevel + 1);
            } else {
                bytes1 = this.tileStore.readTile(x * 2, y * 2, zoomLevel + 1);
                bytes2 = this.tileStore.readTile(x * 2 + 1, y * 2, zoomLevel + 1);
                bytes3 = this.tileStore.readTile(x * 2, y * 2 + 1, zoomLevel + 1);
                bytes4 = this.tileStore.readTile(x * 2 + 1, y * 2 + 1, zoomLevel + 1);
            }

            // If no tiles were available, no tile to return anyway
            if (bytes1 == null && bytes2 == null && bytes3 == null && bytes4 == null)
                return null;

            // JPEG has no alpha channel, so it is chosen only when all four quarters are present.
            boolean canBeCompressedAsJPEG = bytes1 != null && bytes2 != null && bytes3 != null && bytes4 != null;
            byte[] data = CommonUtils.combineBitmaps(new byte[][] { bytes1, bytes2, bytes3, bytes4 }, (canBeCompressedAsJPEG) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);

            // When all four reads were null the method has already returned null, so only a failed
            // combine falls back to the placeholder here.
            return (data == null) ? emptyTile : new Tile((int) this.tileSource.tileSize.latitude, (int) this.tileSource.tileSize.longitude, data);
        }

        if (zoomLevel < this.tileSource.minZoom || zoomLevel > this.tileSource.maxZoom)
            return emptyTile;

        byte[] bytes = this.tileStore.readTile(x, y, zoomLevel);
        return (bytes == null) ? emptyTile : new Tile((int) this.tileSource.tileSize.latitude, (int) this.tileSource.tileSize.longitude, bytes);
    }

}
