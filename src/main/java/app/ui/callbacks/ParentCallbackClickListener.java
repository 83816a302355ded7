/*
 * Tells the activity hosting a StartupFragment that ads were accepted, by calling
 * onAdsChecked(true) when that activity implements StartupFragmentListener. The value is always
 * true, whatever view was clicked, and nothing happens if there is no such activity.
 */
package app.ui.callbacks;

import android.view.View;

/**
 * Click callback that notifies the host of the fragment
 */
public final class ParentCallbackClickListener implements View.OnClickListener {
    // region Attributes
    /**
     * The current fragment
     */
    public final StartupFragment fragment;
    // endregion

    /**
     * Default constructor
     * @param fragment The current fragment
     */
    public ParentCallbackClickListener(StartupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() instanceof StartupFragment.StartupFragmentListener) {
            ((StartupFragment.StartupFragmentListener) fragment.getActivity()).onAdsChecked(true);
        }
    }
}
