/*
 * Calls reset on each fragment in the main activity's delegates, in list order. Only after all of
 * them are reset does it have the plugin repository broadcast plugin type 2.
 */
package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

import app.map.ui.BaseFragment;
import app.mapdb.PluginRepository;

public final class MainResetRunnable implements Runnable {
    public final MainActivity2 activity;

    public MainResetRunnable(MainActivity2 activity){
        this.activity = activity;
    }

    @Override public final void run() {
        for (BaseFragment fragment : activity.delegates) {
            fragment.reset();
        }
        PluginRepository.getInstance(activity).broadcastPluginType(2);
    }
}
