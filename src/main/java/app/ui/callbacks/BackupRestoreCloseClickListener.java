/*
 * Close button of the backup and restore screen, which finishes the activity that hosts the
 * fragment.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

public final class BackupRestoreCloseClickListener implements View.OnClickListener
{
    /**
     * Held from construction on; the activity is looked up only when a click arrives.
     */
    @NonNull private final BackupRestoreFragment fragment;

    public BackupRestoreCloseClickListener(@NonNull BackupRestoreFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v_)
    {
        BackupRestoreFragment fragment = this.fragment;
        // Does nothing when getActivity() returns null; otherwise it finishes what getActivity()
        // returns.
        if (fragment.getActivity() != null)
            fragment.getActivity().finish();
    }
}
