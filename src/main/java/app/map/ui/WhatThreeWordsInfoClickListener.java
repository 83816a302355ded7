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
        f.e.b.b.m.b_2 builder = new f.e.b.b.m.b_2(mapFragment.activity, 0);
        builder.n(R.string.main_activity_additional_infos_marker_click_what_3_words_infos_popup_title);
        builder.i(R.string.main_activity_additional_infos_marker_click_what_3_words_infos_popup_description);
        builder.h();
    }
}
