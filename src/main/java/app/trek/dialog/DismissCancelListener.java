package app.trek.dialog;

import android.view.View;

public final class DismissCancelListener implements View.OnClickListener
{
    public final WorkspaceChangeDialog fragment;
    
    public DismissCancelListener(WorkspaceChangeDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Only calls dismiss() on the fragment. The clicked view is ignored.
        this.fragment.dismiss();
    }
}
