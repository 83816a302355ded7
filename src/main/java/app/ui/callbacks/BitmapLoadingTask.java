/*
 * Downloads the legend images of a list of WMS layers in the background and publishes each bitmap
 * as progress. Every entry is cast to WmsCapabilitiesParser.WmsLayer, so the list must hold only
 * that type.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import app.prironor.api.RouteFragment.FragmentTask;
import app.prironor.api.WmsCapabilitiesParser;
import app.map.tile.AppUtils;
import com.at.prironor.activity.AddWMSMapSourceActivity;

import java.io.IOException;
import java.util.ArrayList;

public class BitmapLoadingTask extends FragmentTask {
    private final ArrayList entries;

    public BitmapLoadingTask(AddWMSMapSourceActivity activity, ArrayList entries) {
        super();
        this.entries=entries;
    }

    @Override
    public Object doInBackground(Object... params) {
        int count=0;
        for(Object entry :entries) {
            WmsCapabilitiesParser.WmsLayer wmsLayerEntry1=(WmsCapabilitiesParser.WmsLayer) entry;
            for(String legendUrl:wmsLayerEntry1.legendUrls) {
                Bitmap itemBitmap=null;
                try {
                    itemBitmap=AppUtils.downloadBitmap(legendUrl);
                } catch(IOException e) {
                    e.printStackTrace();
                }
                // A download that throws leaves the bitmap null, so it is neither counted nor
                // published; e.g. 3 layers with 2 legend URLs each and one failed download return
                // 5.
                if(itemBitmap!=null) {
                    count++;
                    this.publishProgress(itemBitmap);
                }
            }
        }
        return count;
    }
}
