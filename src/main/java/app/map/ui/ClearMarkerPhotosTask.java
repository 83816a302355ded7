/*
 * Deletes the "marker-photos" directory and its contents from the activity's internal temp
 * directory; the exists check makes the task do nothing when the directory is absent, so it can
 * run any number of times.
 */
package app.map.ui;

import app.mapdb.WorkspaceFiles;

import java.io.File;

public final class ClearMarkerPhotosTask implements Runnable {
    public final MapController mapEditDelegate;

    public ClearMarkerPhotosTask(MapController mapEditDelegate) {
        this.mapEditDelegate = mapEditDelegate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MapController mapEditDelegate = this.mapEditDelegate;
        File file = new File(WorkspaceFiles.internalTempDirectory(mapEditDelegate.activity), "marker-photos");
        if (file.exists()) {
            WorkspaceFiles.deleteRecursively(file);
        }
    }
}
