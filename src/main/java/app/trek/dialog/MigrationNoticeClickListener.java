package app.trek.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.at.prironor.activity.InformationActivity;
import com.at.prironor.activity.MigrationRequiredActivity;

import app.map.tile.AppUtils;

public final class MigrationNoticeClickListener implements DialogInterface.OnClickListener
{
    public final BaseDialogFragment fragment;
    
    public MigrationNoticeClickListener(BaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pro builds open MigrationRequiredActivity and all others open InformationActivity. The
     * button index which is never checked, so every button does the same.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final BaseDialogFragment fragment = this.fragment;
        if (AppUtils.isProVersion(fragment.s0())) {
            final Intent intent = new Intent(fragment.s0(), MigrationRequiredActivity.class);
            fragment.s0().startActivity(intent);
            return;
        }
        final Intent intent2 = new Intent(fragment.s0(), InformationActivity.class);
        fragment.s0().startActivity(intent2);
    }
}
