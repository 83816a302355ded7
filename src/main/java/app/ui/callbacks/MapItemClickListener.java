package app.ui.callbacks;

import android.content.DialogInterface;
import android.util.Pair;

import com.at.prironor.activity.MainActivity2;

import app.cache.tile.GeoPoint2;
import app.map.layers.MapSourceConfig;
import app.mapdb.AppPreferences;

import java.util.ArrayList;

/**
 * Dialog click handler that centres the map on the chosen item and then hides the bottom sheet.
 */
public final class MapItemClickListener implements DialogInterface.OnClickListener {
    public final ArrayList pairs;
    public final MainActivity2 activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which indexes pairs directly, so the list must be in the same order as the dialog's
        // items, each second value a GeoPoint2.
        GeoPoint2 map = (GeoPoint2) ((Pair) pairs.get(which)).second;
        boolean highDensity = e.b0.s.D(activity);
        boolean highResolutionEnabled = AppPreferences.isHighResolutionEnabled(activity);
        MapSourceConfig source = map.mapSource;
        // 256px tiles shown in high resolution are centered one zoom level lower
        int zoomOffset = source.tileWidth == 256.0 && source.tileHeight == 256.0 && highDensity && highResolutionEnabled ? 1 : 0;
        // The centre is the midpoint of the bounds, e.g. minX 10 and maxX 30 give 20.
        double centerX = (map.minX + map.maxX) / 2.0;
        double centerY = (map.minY + map.maxY) / 2.0;
        activity.getMapFragment().centerOn(centerX, centerY, map.zoomLevel - zoomOffset);
        activity.getBottomSheetFragment().hide();
    }

    public MapItemClickListener(ArrayList pairs, MainActivity2 activity) {
        super();
        this.pairs = pairs;
        this.activity = activity;
    }
}
