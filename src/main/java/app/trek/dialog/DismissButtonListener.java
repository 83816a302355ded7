package app.trek.dialog;

import android.view.View;

public final class DismissButtonListener implements View.OnClickListener
{
    public final WorkspaceChangeDialog fragment;
    
    public DismissButtonListener(WorkspaceChangeDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Only calls dismiss() on the fragment. The clicked view is ignored.
        this.fragment.dismiss();
    }
}
