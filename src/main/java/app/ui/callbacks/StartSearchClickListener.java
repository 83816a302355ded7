/*
 * Click handler that starts loading WMS capabilities for the URL typed on the add-WMS screen.
 * While the holder fragment reports a load as running, clicks are ignored. Otherwise it disables
 * the save button, stores a new WmsCapabilitiesLoadTask on the fragment with the fragment as its
 * owner, and runs it on AsyncTask's thread pool.
 */
package app.ui.callbacks;

import android.os.AsyncTask;
import android.view.View;

import com.at.prironor.activity.AddWMSMapSourceActivity;

import app.prironor.api.RouteFragment;

public final class StartSearchClickListener implements View.OnClickListener {
    public final AddWMSMapSourceActivity activity;

    public StartSearchClickListener(AddWMSMapSourceActivity addWMSMapSourceActivity) {
        this.activity = addWMSMapSourceActivity;
    }

    @Override
    public final void onClick(View view) {
        AddWMSMapSourceActivity addWMSMapSourceActivity = this.activity;
        // The running flag keeps a second load from starting while one is in progress.
        if (!addWMSMapSourceActivity.capabilitiesFragment.running) {
            addWMSMapSourceActivity.saveButton.setEnabled(false);
            String url = addWMSMapSourceActivity.urlEditText.getText().toString();
            RouteFragment capabilitiesFragment = addWMSMapSourceActivity.capabilitiesFragment;
            capabilitiesFragment.task = new WmsCapabilitiesLoadTask(addWMSMapSourceActivity, url);
            capabilitiesFragment.task.owner = capabilitiesFragment;
            RouteFragment runningFragment = addWMSMapSourceActivity.capabilitiesFragment;
            Object[] params = new Object[0];
            // An AsyncTask can execute only once, which is why each search builds a new task
            // instead of rerunning the stored one.
            runningFragment.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
