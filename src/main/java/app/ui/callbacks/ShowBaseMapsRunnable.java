/*
 * Runs with the list built by LoadBaseMapSourcesRunnable and schedules an UpdateRouteListRunnable
 * that applies that list to the fragment.
 */
package app.ui.callbacks;

import java.util.ArrayList;

public final class ShowBaseMapsRunnable implements Runnable {
    public final MapSourcesFragment fragment;

    public final ArrayList sources;

    public ShowBaseMapsRunnable( MapSourcesFragment fragment,
                                 ArrayList sources ) {
        this.fragment = fragment;
        this.sources = sources;
    }

    @Override
    public final void run() {
        // Apply the list after a short delay
        shared.utils.CommonUtils.postDelayed2( 50, new UpdateRouteListRunnable( fragment, sources ) );
    }
}
