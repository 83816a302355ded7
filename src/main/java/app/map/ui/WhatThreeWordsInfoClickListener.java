/*
 * Shows an information dialog about what3words, opened from the positive button of the marker
 * popup.
 */
package app.map.ui;

import android.content.DialogInterface;

import com.at.prironor.R;

public final class WhatThreeWordsInfoClickListener implements DialogInterface.OnClickListener {

    public final MapFragment mapFragment;

    public WhatThreeWordsInfoClickListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final MapFragment mapFragment = this.mapFragment;
        // The clicked dialog is left alone, and a new dialog shows just a title and a description.
        // It has no buttons, so the user leaves it with back or an outside tap.
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(mapFragment.activity, 0);
        builder.setTitle(R.string.main_activity_additional_infos_marker_click_what_3_words_infos_popup_title);
        builder.setMessage(R.string.main_activity_additional_infos_marker_click_what_3_words_infos_popup_description);
        builder.show();

    }
}
