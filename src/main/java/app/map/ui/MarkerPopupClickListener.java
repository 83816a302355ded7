/*
 * Handles a click on a location marker with a dialog that offers three copy actions and a button
 * leading to a what3words explanation.
 */
package app.map.ui;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.at.prironor.R;

/**
 * Markers popup click listener
 */
public final class MarkerPopupClickListener implements View.OnClickListener {
  public final MapFragment mapFragment;

  public MarkerPopupClickListener(MapFragment mapFragment) {
    this.mapFragment = mapFragment;
  }

  @Override
  public final void onClick(final View v) {
    final MapFragment mapFragment = this.mapFragment;

    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mapFragment.activity, 0);
    builder.setTitle(R.string.main_activity_additional_infos_marker_click_popup_title);
    // The positive button opens a second dialog explaining what3words. Cancel has no listener, so
    // it only closes this dialog.
    builder.setPositiveButton(R.string.main_activity_additional_infos_marker_click_popup_button_more_infos_about_3_words,
        new WhatThreeWordsInfoClickListener(mapFragment));
    builder.setNegativeButton(R.string.common_cancel, null);

    // ClipboardCopyListener receives the tapped index, so this order fixes the meaning: 0 copies
    // GPS, 1 copies UTM, 2 copies the three words. Reordering these entries changes what each
    // index copies.
    CharSequence[] choices = {
        mapFragment.activity.getString(R.string.main_activity_additional_infos_marker_click_popup_choice_copy_gps_coordinate),
        mapFragment.activity.getString(R.string.main_activity_additional_infos_marker_click_popup_choice_copy_utm_coordinate),
        mapFragment.activity.getString(R.string.main_activity_additional_infos_marker_click_popup_choice_copy_3_words)
    };
    ClipboardCopyListener copyListener = new ClipboardCopyListener(mapFragment);
    // Choice items are set directly on the builder's parameters
    builder.setItems(choices, copyListener);

    builder.show();

  }
}
