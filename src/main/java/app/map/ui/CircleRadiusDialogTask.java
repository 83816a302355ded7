/*
 * Opens the dialog that asks for the custom circle's radius. It first hides the additional-info
 * panel, calls setCustomCircleVisible(false) on the delegate and setCustomCircleVisible(true) on
 * the map delegate. It then reads the stored home circle radius and shows an InputDialogFragment
 * prefilled with that radius in the user's length unit.
 */
package app.map.ui;

import android.os.Bundle;

import com.at.prironor.R;

import app.mapdb.AppPreferences;
import app.ui.dialog.InputDialogFragment;

public final class CircleRadiusDialogTask implements Runnable {
    public final CustomCircleDelegate owner;

    public CircleRadiusDialogTask(CustomCircleDelegate customCircleDelegate) {
        this.owner = customCircleDelegate;
    }

    @Override
    public final void run() {
        CustomCircleDelegate this$0 = this.owner;
        // The panel is hidden and the circles are switched before the dialog opens, so the map
        // already shows the circle state the radius will apply to.
        MapFragment.hide$default(this$0.activity.getAdditionalInfoDelegate(), 0L, null, 3);
        this$0.setCustomCircleVisible(false);
        this$0.activity.getMapDelegate().setCustomCircleVisible(true);
        Float homeCircleRadius = AppPreferences.getHomeCircleRadius(this$0.activity);
        // The stored radius is in metres and defaults to 100000 when unset. Dividing gives km, so
        // 100000 becomes 100. In miles that is 100 * 1000 / 1609.34, about 62.14, before Math.round
        // is applied.
        float radius = (homeCircleRadius == null ? 100000.0f : homeCircleRadius.floatValue()) / 1000.0f;
        // Imperial units: show the radius in miles
        float defaultValue = AppPreferences.getLengthSystemOfUnits(this$0.activity) == 2 ? Math.round(radius * 1000 / 1609.34) : radius;
        String string = this$0.activity.getString(R.string.main_activity_custom_circle_setup_radius_popup_title);
        // Unit code 1 selects the metric message and any other code selects the imperial one. The
        // default value above is converted to miles only for code 2.
        String string2 = AppPreferences.getLengthSystemOfUnits(this$0.activity) == 1 ? this$0.activity.getString(R.string.main_activity_custom_circle_setup_radius_popup_message_international) : this$0.activity.getString(R.string.main_activity_custom_circle_setup_radius_popup_message_imperial);
        InputDialogFragment dialog = new InputDialogFragment();
        // The capacity of 3 matches the three extras put into the bundle below.
        Bundle bundle = new Bundle(3);
        bundle.putString("EXTRA_TITLE", string);
        bundle.putString("EXTRA_MESSAGE", string2);
        bundle.putFloat("EXTRA_DEFAULT_VALUE", defaultValue);
        dialog.setArguments(bundle);
        // The fixed tag lets the support fragment manager find this dialog instance again by tag.
        dialog.show(this$0.activity.getSupportFragmentManager(), "CustomCircleDelegate.SETUP_CUSTOM_CIRCLE_RADIUS_DIALOG");

    }
}
