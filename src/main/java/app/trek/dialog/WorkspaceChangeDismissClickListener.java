/*
 * Click listener that closes the WorkspaceChangeDialog it was built with.
 */
package app.trek.dialog;

import android.view.View;

public final class WorkspaceChangeDismissClickListener implements View.OnClickListener
{
    /**
     * The same dialog instance is dismissed on every click.
     */
    public final WorkspaceChangeDialog fragment;

    public WorkspaceChangeDismissClickListener(final WorkspaceChangeDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * Only calls dismiss() on the fragment. The clicked view is ignored.
     */
    @Override
    public final void onClick(final View view) {
        this.fragment.dismiss();
    }
}
