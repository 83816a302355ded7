/*
 * Turns z,x,y tile requests into tiles by calling the subclass's loadTileBytes. It first flips y
 * for sources with a south-west origin and answers zooms outside the configured range with a
 * precomputed empty tile. On high-density devices with the high-resolution preference on, a
 * 256-pixel source is served by stitching four tiles from the next zoom level into one image, so a
 * request at zoom z reads zoom z+1.
 */
package app.map.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.at.prironor.R;

import shared.utils.CommonUtils;

import app.kml.icon.Tile;
import app.kml.icon.TileProvider;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.mapdb.AppPreferences;

import java.io.ByteArrayOutputStream;

public abstract class TileProviderBase implements TileProvider {
    protected Context context;
    protected MapSourceConfig config;
    private Tile emptyTile;
    private boolean hiDpi;

    public TileProviderBase(Context c, MapSourceConfig config) {
        context = c;
        this.config = config;

        // determine if source should be treated as hi-dpi
        boolean isHighResolutionDevice = CommonUtils.isHighDensity(c);
        boolean isOptimisePreferenceActive = AppPreferences.isOptimiseMapForHighResolutionDevices(c);
        // Only 256 by 256 sources qualify. In that case the empty tile is decoded from the 512
        // image, so it matches the stitched size.
        hiDpi = config.tileSize.latitude == 256 && config.tileSize.longitude == 256 && (isHighResolutionDevice && isOptimisePreferenceActive);

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), hiDpi ? R.drawable.tile_empty_512 : R.drawable.tile_empty_256);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        emptyTile = new Tile((int) config.tileSize.latitude, (int) config.tileSize.longitude, out.toByteArray());
    }

    /*
        load a tile from the source provided in the constructor corresponding to the specified z,x,y
        return null if the tile doesn't exist
    */
    protected abstract byte[] loadTileBytes(int z, int x, int y);

    @Override
    public Tile createTile(int x, int y, int z) {
        if (config.origin == MapLayerBase.TileSetOrigin.SOUTH_WEST) {
            // Converts between top-down and bottom-up row numbering: at z 3, y 2 becomes 8 - 2 - 1
            // = 5.
            y = (1 << z) - y - 1;
        }

        if (hiDpi) {
            // The range shifts down by one because the children are read one zoom deeper. With
            // minZoom 5 and maxZoom 18, z 4 to 17 is accepted.
            if (z < config.minZoom - 1 || z > config.maxZoom - 1) {
                return emptyTile;
            }

            byte[] tileBytes1, tileBytes2, tileBytes3, tileBytes4;
            // The children of x 3, y 5 at z 3 are x 6 or 7 and y 10 or 11 at z 4. The y order
            // swaps with the origin, so the first pair is always the northern row.
            if (config.origin == MapLayerBase.TileSetOrigin.SOUTH_WEST) {
                tileBytes1 = loadTileBytes(z + 1, 2 * x, 2 * y + 1);
                tileBytes2 = loadTileBytes(z + 1, 2 * x + 1, 2 * y + 1);
                tileBytes3 = loadTileBytes(z + 1, 2 * x, 2 * y);
                tileBytes4 = loadTileBytes(z + 1, 2 * x + 1, 2 * y);
            } else {
                tileBytes1 = loadTileBytes(z + 1, 2 * x, 2 * y);
                tileBytes2 = loadTileBytes(z + 1, 2 * x + 1, 2 * y);
                tileBytes3 = loadTileBytes(z + 1, 2 * x, 2 * y + 1);
                tileBytes4 = loadTileBytes(z + 1, 2 * x + 1, 2 * y + 1);
            }

            // Only when all four children are missing is null returned instead of the empty tile;
            // if any child is present, the tiles are stitched.
            if (tileBytes1 == null && tileBytes2 == null && tileBytes3 == null && tileBytes4 == null) {
                return null;
            }

            Bitmap.CompressFormat compressFormat;

            // PNG is used when any child is missing or for PNG overlays; every other set of four
            // complete children is recompressed as JPEG.
            if (tileBytes1 == null || tileBytes2 == null || tileBytes3 == null || tileBytes4 == null) {
                compressFormat = Bitmap.CompressFormat.PNG;
            } else if (config.type == MapSourceConfig.LayerKind.OVERLAY && config.imageFormat == MapSourceConfig.ImageFormat.PNG) {
                compressFormat = Bitmap.CompressFormat.PNG;
            } else {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }

            byte[] combinedBytes = CommonUtils.combineBitmaps(new byte[][]{tileBytes1, tileBytes2, tileBytes3, tileBytes4}, compressFormat);

            return combinedBytes == null ? emptyTile : new Tile((int) config.tileSize.latitude, (int) config.tileSize.longitude, combinedBytes);
        } else {
            if (z < config.minZoom || z > config.maxZoom) {
                return emptyTile;
            }
            byte[] tileBytes = loadTileBytes(z, x, y);
            return tileBytes == null ? emptyTile : new Tile((int) config.tileSize.latitude, (int) config.tileSize.longitude, tileBytes);
        }
    }
}
