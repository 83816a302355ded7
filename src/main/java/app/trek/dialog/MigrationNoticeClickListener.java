/*
 * Dialog button handler for WhatsUpDialog. It opens MigrationRequiredActivity when
 * AppUtils.isProVersion is true and InformationActivity otherwise; which button was pressed is
 * ignored.
 */
package app.trek.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.at.prironor.activity.InformationActivity;
import com.at.prironor.activity.MigrationRequiredActivity;

import app.map.tile.AppUtils;

public final class MigrationNoticeClickListener implements DialogInterface.OnClickListener
{
    public final WhatsUpDialog fragment;
    
    public MigrationNoticeClickListener(WhatsUpDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final WhatsUpDialog fragment = this.fragment;
        // requireActivity() throws IllegalStateException if the fragment is no longer attached, so
        // this must run while the fragment still has its activity.
        if (AppUtils.isProVersion(fragment.requireActivity())) {
            final Intent intent = new Intent(fragment.requireActivity(), MigrationRequiredActivity.class);
            fragment.requireActivity().startActivity(intent);
            return;
        }
        final Intent intent2 = new Intent(fragment.requireActivity(), InformationActivity.class);
        fragment.requireActivity().startActivity(intent2);
    }
}
