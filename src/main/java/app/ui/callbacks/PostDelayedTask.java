/*
 * Two-step deferral: running this task shows nothing itself. Instead it queues a ShowListRunnable
 * built from the four values given to the constructor.
 */
package app.ui.callbacks;

import java.util.ArrayList;

public final class PostDelayedTask implements Runnable {
    
    public final OfflineMapSourcesFragment fragment;
    /**
     * Raw lists; this class does not fix their element types and passes them on unchanged.
     */
    public final ArrayList maps;
    public final boolean baseMaps;
    public final ArrayList baseList;
    
    public PostDelayedTask(final OfflineMapSourcesFragment fragment, final ArrayList maps, final boolean baseMaps, final ArrayList baseList) {
        this.fragment = fragment;
        this.maps = maps;
        this.baseMaps = baseMaps;
        this.baseList = baseList;
    }
    
    @Override
    public void run() {
        // Hands the same fragment, lists and flag to a ShowListRunnable, passing 50 with it to
        // CommonUtils.postDelayed2.
        shared.utils.CommonUtils.postDelayed2(50, new ShowListRunnable(fragment, maps, baseMaps, baseList));
    }
}
