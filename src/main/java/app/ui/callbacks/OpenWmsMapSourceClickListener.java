/*
 * Opens the WMS map source screen on click, passing the current map source type as a string extra
 * and waiting for a result under request code 1.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.AddMapSourceActivity;
import com.at.prironor.activity.AddWMSMapSourceActivity;

public final class OpenWmsMapSourceClickListener implements View.OnClickListener {
    public final AddMapSourceActivity activity;

    public OpenWmsMapSourceClickListener( AddMapSourceActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( View view ) {
        Intent intent = new Intent( activity, AddWMSMapSourceActivity.class );
        // Sent as the name string from EnumLookups, read back under the TYPE key.
        intent.putExtra( "TYPE", app.enums.EnumLookups.mapSourceTypeName( activity.mapSourceType ) );
        activity.startActivityForResult( intent, 1 );
    }
}
