/*
 * Opens a multi-choice dialog, tagged select_layers, that lists the layers from the parsed WMS
 * capabilities. Each layer becomes one checkable item built from its title, abstract and name, and
 * the dialog requires at least one selection. The activity's earlier checked and enabled arrays
 * are passed on only when they still fit the current layer list.
 */
package app.ui.callbacks;

import android.os.Bundle;
import android.view.View;

import com.at.prironor.R;
import com.at.prironor.activity.AddWMSMapSourceActivity;

import app.prironor.api.WmsCapabilitiesParser;
import app.trek.dialog.CheckableListAdapter;
import app.trek.dialog.CheckableListDialogFragment;

import java.util.ArrayList;
import java.util.Objects;

public final class WmsLayersClickListener implements View.OnClickListener {
    public final AddWMSMapSourceActivity activity;

    public WmsLayersClickListener(AddWMSMapSourceActivity addWMSMapSourceActivity) {
        this.activity = addWMSMapSourceActivity;
    }

    @Override
    public final void onClick(View view) {
        AddWMSMapSourceActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // Items keep the capabilities' layer order, so index i of checked_items and enabled_items
        // refers to layer i.
        ArrayList arrayList = new ArrayList();
        // capabilities must already be loaded when the button is clicked, or this loop throws.
        for (WmsCapabilitiesParser.WmsLayer wmsLayer : activity.capabilities.layers) {
            arrayList.add(new CheckableListAdapter.CheckableItem(wmsLayer.title, wmsLayer.abstractText, wmsLayer.name));
        }
        String title = activity.getString(R.string.detect_wms_layers_activity_select_layers_dialog_title);
        boolean[] checkedItems = activity.checkedItems;
        boolean[] enabledItems = activity.enabledItems;
        CheckableListDialogFragment dialogFragment = new CheckableListDialogFragment();
        Bundle dialogArguments = new Bundle(6);
        dialogArguments.putString("title", title);
        dialogArguments.putParcelableArrayList("items", arrayList);
        dialogArguments.putBoolean("is_multi_choice", true);
        dialogArguments.putBoolean("must_select_at_least_one_item", true);
        // Previous selections only apply when they still match the layer list
        if (checkedItems != null && checkedItems.length == arrayList.size()) {
            dialogArguments.putBooleanArray("checked_items", checkedItems);
        }
        // Example: with 5 layers and an enabledItems array of length 4, enabled_items is left out
        // of the arguments, while a checkedItems array of length 5 is still passed.
        if (enabledItems != null && enabledItems.length == arrayList.size()) {
            dialogArguments.putBooleanArray("enabled_items", enabledItems);
        }
        dialogFragment.setArguments(dialogArguments);
        // The dialog is shown through the activity's support fragment manager under the tag
        // select_layers.
        dialogFragment.show(activity.getSupportFragmentManager(), "select_layers");
    }
}
