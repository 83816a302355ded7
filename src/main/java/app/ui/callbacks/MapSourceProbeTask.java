/*
 * Detects which zoom levels an XYZ map source serves by requesting tile (0, 0) at each level over
 * HTTP, off the UI thread. onPreExecute disables the detect button. onPostExecute re-enables it
 * and selects the found minimum and maximum in the activity's two zoom spinners.
 */
package app.ui.callbacks;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import app.map.layers.TileSource;
import shared.utils.CommonUtils;

import java.io.IOException;

public class MapSourceProbeTask extends AsyncTask<Void, Void, Integer[]> {
    public final AddOrHandleXYZMapSourceActivity activity;

    public MapSourceProbeTask(AddOrHandleXYZMapSourceActivity addOrHandleXYZMapSourceActivity) {
        this.activity = addOrHandleXYZMapSourceActivity;
    }

    // Probes the tile (0, 0) at each zoom level to find the lowest and highest levels served
    @Override
    public Integer[] doInBackground(Void... voids) {
        TileSource mapSource = this.activity.mapSource;
        // Scans upward from 0 through 20, and the first level that answers HTTP 200 is the
        // minimum. For example, if levels 0 and 1 fail and level 2 returns 200, the minimum is 2.
        // An IOException counts as a miss.
        int minZoomLevel = 0;
        boolean minZoomLevelFound = false;
        while (minZoomLevel < 21) {
            try {
                if (CommonUtils.getHttpResponseCode(mapSource.getTileUrl(minZoomLevel, 0, 0)) == 200) {
                    minZoomLevelFound = true;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            minZoomLevel++;
        }
        // If no level up to 20 answered, the loop leaves the counter at 21, so it is reset to 0.
        if (!minZoomLevelFound) {
            minZoomLevel = 0;
        }
        TileSource probedMapSource = this.activity.mapSource;
        // Scans downward from 21 to 1, so level 0 is never requested here. If no level answers,
        // the maximum falls back to 21.
        int maxZoomLevel = 21;
        boolean maxZoomLevelFound = false;
        while (maxZoomLevel > 0) {
            try {
                if (CommonUtils.getHttpResponseCode(probedMapSource.getTileUrl(maxZoomLevel, 0, 0)) == 200) {
                    maxZoomLevelFound = true;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            maxZoomLevel--;
        }
        int detectedMaxZoomLevel = maxZoomLevelFound ? maxZoomLevel : 21;
        return new Integer[]{minZoomLevel, detectedMaxZoomLevel};
    }

    @Override
    public void onPostExecute(Integer[] numArr) {
        ArrayAdapter minAdapter = (ArrayAdapter) this.activity.minZoomLevelSpinner.getAdapter();
        // Spinner items are matched by their string form, so the adapters must hold the numbers as
        // strings. getPosition returns -1 for a value that is not present.
        this.activity.minZoomLevelSpinner.setSelection(minAdapter.getPosition(new StringBuilder("").append(numArr[0]).toString()));
        ArrayAdapter maxAdapter = (ArrayAdapter) this.activity.maxZoomLevelSpinner.getAdapter();
        this.activity.maxZoomLevelSpinner.setSelection(maxAdapter.getPosition(new StringBuilder("").append(numArr[1]).toString()));
        this.activity.detectZoomLevelsButton.setEnabled(true);
    }

    @Override
    public void onPreExecute() {
        this.activity.detectZoomLevelsButton.setEnabled(false);
    }
}
