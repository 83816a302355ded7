/*
 * Marks the fragment's sheet as visible and collapsed, then starts a new thread running
 * WordsLocationRunnable for the given position, texts and completion callback.
 */
package app.map.ui;

import com.at.msa.utils.LatLng;

import java.util.Date;

public final class ShowLocationThreadStarter implements Runnable {
    public final MapFragment owner;
    public final LatLng latLng;
    public final String title;
    public final String description;
    public final Runnable onDone;

    public ShowLocationThreadStarter(MapFragment owner, LatLng latLng, String title, String description, Runnable onDone) {
        this.owner = owner;
        this.latLng = latLng;
        this.title = title;
        this.description = description;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        owner.sheetState = MapFragment.PanelState.VISIBLE_COLLAPSED;
        // The start time in milliseconds is captured here, before the thread starts, and passed to
        // the worker with the other arguments.
        long time = new Date().getTime();
        new Thread(new WordsLocationRunnable(owner, latLng, title, description, time, onDone)).start();
    }
}
