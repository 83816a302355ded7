/*
 * Detects the tile size of an XYZ map source in the background: it requests one tile, reads only
 * its dimensions, and selects the matching entry in the activity's tile size spinner. The detect
 * button is disabled in onPreExecute and enabled again in onPostExecute.
 */
package app.ui.callbacks;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.at.msa.utils.LatLng;
import app.map.layers.TileSource;
import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class TileSizeProbeTask extends AsyncTask<Void, Void, LatLng> {

    public final AddOrHandleXYZMapSourceActivity activity;

    public TileSizeProbeTask ( AddOrHandleXYZMapSourceActivity activity ) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        activity.detectTilesSizeButton.setEnabled ( false );
    }

    @Override
    public LatLng doInBackground ( Void... none ) {
        TileSource newTileSource = activity.mapSource;
        // The probe tile is x=0, y=0 at the source's minimum zoom; for example a schema
        // {z}/{x}/{y} with minZoom 3 becomes 3/0/0.
        String url = newTileSource.urlSchema
                        .replace ( "{z}", newTileSource.minZoom + "" )
                        .replace ( "{x}", "0" )
                        .replace ( "{y}", "0" );
        // When the source defines alternatives for its placeholder, one is chosen at random for
        // this request.
        if ( newTileSource.placeholderValues != null )
            url = url.replace ( newTileSource.placeholder,
                                newTileSource.placeholderValues[shared.utils.CommonUtils.randomInt( 0, newTileSource.placeholderValues.length - 1 )] );

        try {
            InputStream inputStream = new URL ( url ).openStream ();
            BitmapFactory.Options options = new BitmapFactory.Options ();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream ( inputStream, null, options );
            // Only the bounds are decoded, so no pixel memory is allocated; the LatLng carries
            // width in latitude and height in longitude, and a response BitmapFactory cannot
            // decode gives -1 for both.
            return new LatLng ( options.outWidth, options.outHeight );
        } catch ( IOException ex ) {
            ex.printStackTrace ();
            // A network failure falls back to 256 by 256, which selects spinner entry 0.
            return new LatLng ( 256.0, 256.0 );
        }
    }

    @Override
    public void onPostExecute ( LatLng probeTileSize ) {
        // 512x512 tiles select the second spinner entry, anything else the first
        int tilesSize = ( probeTileSize.latitude == 512.0 && probeTileSize.longitude == 512.0 ) ? 1 : 0;
        activity.tilesSizeSpinner.setSelection ( tilesSize );
        activity.detectTilesSizeButton.setEnabled ( true );
    }
}
