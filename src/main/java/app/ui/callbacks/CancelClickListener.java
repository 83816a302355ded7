/*
 * Click listener that RestoreFragment attaches to its cancel button; a click finishes the
 * fragment's hosting activity.
 */
package app.ui.callbacks;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    // -------------------------------------------------------------------------
    // Constructor(s)
    // -------------------------------------------------------------------------

    public CancelClickListener(final RestoreFragment fragment) {
        this.fragment = fragment;
    }

    // -------------------------------------------------------------------------
    // Implementation of OnClickListener
    // -------------------------------------------------------------------------

    @Override
    public final void onClick(final View view) {
        // Does nothing once fragment.getActivity() is null, so a late click cannot crash the
        // listener.
        if (fragment.getActivity() != null) {
            // finish ends the whole activity, not only the fragment, so every other screen shown
            // in that activity closes with it.
            fragment.getActivity().finish();
        }
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    public final RestoreFragment fragment;

}
