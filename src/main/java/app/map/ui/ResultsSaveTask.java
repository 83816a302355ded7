/*
 * Starts a new thread that runs RouteMarkersLoader with the owning MapController, the list of
 * results to add and the user. The caller returns without waiting for the loader.
 */
package app.map.ui;

import com.at.prironor.model.entity.User;

import java.util.List;

public final class ResultsSaveTask implements Runnable {
    public final MapController owner;
    public final List resultsToAdd;
    public final User user;

    public ResultsSaveTask(MapController mapEditDelegate, List list, User user2) {
        this.owner = mapEditDelegate;
        this.resultsToAdd = list;
        this.user = user2;
    }

    @Override
    public final void run() {
        MapController owner = this.owner;
        List resultsToAdd2 = this.resultsToAdd;
        User user2 = this.user;
        new Thread(new RouteMarkersLoader(owner, resultsToAdd2, user2)).start();
    }
}
