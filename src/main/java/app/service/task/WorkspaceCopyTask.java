/*
 * Moves the workspace: it deletes an empty target directory, copies from the service's source
 * location to its target location with progress, and reports errors to the error callback. After
 * that it stops the service.
 */
package app.service.task;

import app.mapdb.WorkspaceFiles;

import com.at.prironor.service.WorkspaceLocationChangeService;

public final class WorkspaceCopyTask implements Runnable {
    public final WorkspaceLocationChangeService service;

    public WorkspaceCopyTask(WorkspaceLocationChangeService service) {
        this.service = service;
    }

    public final void run() {
        // remove an empty target directory before copying into it
        if (this.service.toLocation.exists() && this.service.toLocation.isDirectory() && this.service.toLocation.listFiles().length == 0) {
            this.service.toLocation.delete();
        }
        WorkspaceFiles.CopyCallback callback = new WorkspaceCopyErrorCallback(this.service);
        WorkspaceFiles.copyWithProgress(this.service.fromLocation, this.service.toLocation, 50000000L, callback);
        // Reached once copyWithProgress returns; if that call throws, the service is not stopped
        // here.
        this.service.stopSelf();
    }
}
