/*
 * Closes the host activity of the backup fragment when its view is clicked, and does nothing while
 * the fragment has no activity.
 */
package app.ui.callbacks;

import android.view.View;

public final class FinishActivityClickListener implements View.OnClickListener {
    public final BackupRestoreFragment fragment;

    public FinishActivityClickListener( BackupRestoreFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick( View view ) {
        // Does nothing while fragment.getActivity() returns null.
        if ( fragment.getActivity() != null ) {
            fragment.getActivity().finish();
        }
    }
}
