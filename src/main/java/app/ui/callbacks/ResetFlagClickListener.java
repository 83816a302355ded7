/*
 * On click, leaves the upload page's new-step mode by calling setNewStepMode(false) on the
 * fragment.
 */
package app.ui.callbacks;

import android.view.View;

public final class ResetFlagClickListener implements View.OnClickListener {
    public final UploadRoutePageFragment fragment;

    public ResetFlagClickListener( UploadRoutePageFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick( View view ) {
        fragment.setNewStepMode( false );
    }
}
