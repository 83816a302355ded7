package app.trek.dialog;

import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener
{
    public final WorkspaceChangeDialog fragment;

    public DismissClickListener2(final WorkspaceChangeDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Only calls V1(false, false) on the fragment. The clicked view is ignored.
     */
    @Override
    public final void onClick(final View view) {
        this.fragment.dismiss();
    }
}
