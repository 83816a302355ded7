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
    public final MapDownloadFragment fragment;
    // endregion

    /**
     * Default constructor
     * @param fragment The current fragment
     */
    public ParentCallbackClickListener(MapDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.s0() instanceof MapDownloadFragment.StartupFragmentListener) {
            ((MapDownloadFragment.StartupFragmentListener) fragment.s0()).onAdsChecked(true);
        }
    }
}
