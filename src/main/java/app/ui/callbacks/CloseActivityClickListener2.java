package app.ui.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

public final class CloseActivityClickListener2 implements View.OnClickListener
{
    @NonNull private final BackupRestoreFragment fragment;

    public CloseActivityClickListener2(@NonNull BackupRestoreFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v_)
    {
        BackupRestoreFragment fragment = this.fragment;
        // Does nothing when s0() returns null; otherwise it finishes what s0() returns.
        if (fragment.getActivity() != null)
            fragment.getActivity().finish();
    }
}
