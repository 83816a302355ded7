/*
 * Handles a failed workspace copy by pointing both the workspace location preference and the
 * displayed location preference back at the source location. It then broadcasts a local copy-error
 * intent that carries the error.
 */
package app.service.task;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;

import com.at.prironor.service.WorkspaceLocationChangeService;

import java.util.Objects;

public class WorkspaceCopyErrorCallback implements WorkspaceFiles.CopyCallback {
    public final WorkspaceLocationChangeService service;

    public WorkspaceCopyErrorCallback(WorkspaceLocationChangeService workspaceLocationChangeService) {
        this.service = workspaceLocationChangeService;
    }

    public void onCopyError(WorkspaceFiles.CopyError copyError) {
        WorkspaceLocationChangeService workspaceLocationChangeService = this.service;
        // Both preferences are restored to fromLocation, so after a failed copy the stored and
        // displayed locations match the source again.
        AppPreferences.setWorkspaceLocation(workspaceLocationChangeService, workspaceLocationChangeService.fromLocation);
        WorkspaceLocationChangeService workspaceLocationChangeService2 = this.service;
        AppPreferences.setDisplayedWorkspaceLocation(workspaceLocationChangeService2, workspaceLocationChangeService2.fromLocation);
        WorkspaceLocationChangeService workspaceLocationChangeService3 = this.service;
        Objects.requireNonNull(workspaceLocationChangeService3);
        // Receivers tell this message apart by the type extra copy-error on the shared
        // workspace-location-change action.
        Intent intent = new Intent("workspace-location-change-notification");
        intent.putExtra("type", "copy-error");
        intent.putExtra("copy-error", copyError);
        LocalBroadcastManager.getInstance(workspaceLocationChangeService3).sendBroadcast(intent);
    }
}
