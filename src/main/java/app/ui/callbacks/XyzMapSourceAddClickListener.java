/*
 * Starts the XYZ map source editor in creation mode when a view is clicked, telling it which
 * source type to create.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.AddMapSourceActivity;
import com.at.prironor.activity.AddOrHandleXYZMapSourceActivity;

import java.util.Objects;

public final class XyzMapSourceAddClickListener implements View.OnClickListener {
    private final AddMapSourceActivity activity;

    public XyzMapSourceAddClickListener(AddMapSourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AddMapSourceActivity activity=this.activity;
        Objects.requireNonNull(activity);
        Intent intent = new Intent(activity, AddOrHandleXYZMapSourceActivity.class);
        // ACTION=NEW and TYPE, the EnumLookups name of the activity's mapSourceType, configure the
        // editor; request code 0 returns its result to this activity's onActivityResult.
        intent.putExtra("ACTION","NEW");
        intent.putExtra("TYPE", app.enums.EnumLookups.mapSourceTypeName(activity.mapSourceType));
        activity.startActivityForResult(intent,0);
    }
}
