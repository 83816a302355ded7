package app.ui.callbacks;

import android.content.DialogInterface;
import android.util.Pair;

import com.at.prironor.activity.MainActivity2;

import com.at.msa.utils.LatLng;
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
        // items, each second value a MapSourceConfig.
        MapSourceConfig map = (MapSourceConfig) ((Pair) pairs.get(which)).second;
        boolean highDensity = shared.utils.CommonUtils.isHighDensity(activity);
        boolean highResolutionEnabled = AppPreferences.isOptimiseMapForHighResolutionDevices(activity);
        MapSourceConfig source = map;
        // 256px tiles shown in high resolution are centered one zoom level lower
        int zoomOffset = source.tileSize.latitude == 256.0 && source.tileSize.longitude == 256.0 && highDensity && highResolutionEnabled ? 1 : 0;
        // The centre is the midpoint of the bounds, e.g. minX 10 and maxX 30 give 20.
        double centerX = (map.south + map.north) / 2.0;
        double centerY = (map.west + map.east) / 2.0;
        activity.getAdditionalInfoDelegate().centerOn(centerX, centerY, map.minZoom - zoomOffset);
        activity.getAdditionalInfoDelegate().hide();
    }

    public MapItemClickListener(ArrayList pairs, MainActivity2 activity) {
        super();
        this.pairs = pairs;
        this.activity = activity;
    }
}
