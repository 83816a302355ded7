/*
 * Synchronises the folder of downloaded IGN Rando route files with the routes the signed-in user
 * has embarked remotely, then reports the outcome and stops the service. run reads each local
 * file's KML extended data into previews and deletes files that are invalid, no longer remote, or
 * older than their remote copy. It then builds a download list from remote routes that have no
 * surviving local file and exports each one through the API client to a .rte file. The service
 * object holds the shared state: lastError is cleared at the start, and both the signed-in and
 * signed-out branches end in stopSelf.
 */
package app.service.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.User;
import com.at.prironor.service.IgnRandoSyncService;

import app.prironor.api.PrironorApi;
import app.prironor.api.IgnRandoClient;
import app.map.overlay2.KmlParser;
import app.map.overlay2.KmlWriter;
import app.mapdb.AppPreferences;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Ref;

public final class IgnRandoSyncTask implements Runnable {
    public final IgnRandoSyncService service;

    public IgnRandoSyncTask(IgnRandoSyncService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.lastError = null;

        // Starts as NOT_SIGNED_IN and is broadcast unchanged when no token is found and when the
        // client reports one of its first three error codes.
        IgnRandoSyncService.SyncError errorCode = IgnRandoSyncService.SyncError.NOT_SIGNED_IN;

        User user = AppPreferences.getSignedInUser(service);
        // A missing user and a user without a customer token are handled the same way.
        String ignRandoToken = user == null ? null : user.getIgnRandoCustomerToken();
        if(ignRandoToken != null) {
            try {
                // Retrieve routes from Api
                ArrayList<IgnRandoClient.IgnRandoRoutePreview> remoteRoutes = IgnRandoClient.helper.getEmbarkedRoutes(service, ignRandoToken);

                // Check local routes, to compare to remotes ones and identify :
                // - local routes that are no longer remotes -> delete
                // - local routes that are remotes, but not up to date -> delete
                // - remotes routes that are not local -> download
                HashMap<File, IgnRandoClient.IgnRandoRoutePreview> localRoutes = new HashMap<>();
                File baseFolder = WorkspaceFiles.ignRandoDirectory(service);
                // listFiles returns null when the folder is missing or unreadable; then no local
                // routes are collected and every remote route is downloaded.
                File[] routeFiles = baseFolder.listFiles();
                if(routeFiles != null) {
                    for(File file : routeFiles) {
                        KmlWriter kml;
                        try {
                            kml = KmlParser.parseFile(service, file);
                            String routeId = kml.extendedData.get("route-id");
                            String routeTitle = kml.extendedData.get("route-title");
                            String lastUpdateDateStr = kml.extendedData.get("route-last-update-date");
                            // A date string that the shared format cannot parse throws, which
                            // reaches the catch below and deletes the file.
                            Date lastUpdateDate = lastUpdateDateStr == null ? null : IgnRandoSyncService.dateFormat.parse(lastUpdateDateStr);

                            if(routeId == null || routeTitle == null || lastUpdateDate == null) {
                                // missing extended data, not a valid ign rando file
                                file.delete();
                            } else {
                                // Keyed by file so the later loops can delete the file and then
                                // test whether it still exists.
                                localRoutes.put(file, new IgnRandoClient.IgnRandoRoutePreview(routeId, routeTitle, lastUpdateDate));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                        }
                    }
                }

                // Local routes to delete
                for(Map.Entry<File, IgnRandoClient.IgnRandoRoutePreview> localRouteEntry : localRoutes.entrySet()) {
                    File localRouteFile = localRouteEntry.getKey();
                    IgnRandoClient.IgnRandoRoutePreview localRoute = localRouteEntry.getValue();
                    // Membership uses the preview's own equality against the remote list; a local
                    // route not found there is deleted and skipped.
                    if (!remoteRoutes.contains(localRoute)) {
                        // Delete it locally since it's deleted remotely
                        localRouteFile.delete();
                        continue;
                    }

                    // Finds the remote entry with the same route id so the update dates can be
                    // compared.
                    IgnRandoClient.IgnRandoRoutePreview remoteRouteEntry = null;
                    for(IgnRandoClient.IgnRandoRoutePreview route : remoteRoutes) {
                        if(Objects.equals(route.routeId, localRoute.routeId)) {
                            remoteRouteEntry = route;
                            break;
                        }
                    }

                    // Only a strictly newer remote date deletes the file; equal dates keep it.
                    if(remoteRouteEntry != null && remoteRouteEntry.lastUpdateDate.after(localRoute.lastUpdateDate)) {
                        //local route is out of date
                        localRouteFile.delete();
                    }
                }

                // Remotes routes to download
                ArrayList<IgnRandoClient.IgnRandoRoutePreview> routesToDownload = new ArrayList<>();
                for(IgnRandoClient.IgnRandoRoutePreview route : remoteRoutes) {
                    boolean found = false;
                    for(Map.Entry<File, IgnRandoClient.IgnRandoRoutePreview> localRouteEntry : localRoutes.entrySet()) {
                        if(localRouteEntry.getValue().routeId.equals(route.routeId)) {
                            found = true;
                            // Files deleted by the previous loop no longer exist, so their remote
                            // route is downloaded again; a file still present is kept as is.
                            if(!localRouteEntry.getKey().exists()) {
                                // local routes have been deleted because out of date, download the up to date
                                routesToDownload.add(route);
                            }
                            break;
                        }
                    }
                    // Remote routes with no local file of the same id are new and are downloaded.
                    if(!found) {
                        routesToDownload.add(route);
                    }
                }

                // One flag is handed to every progress listener and read after each export; a true
                // value stops the loop.
                Ref.BooleanRef isCanceled = new Ref.BooleanRef();

                // Download ign rando routes
                int i = 0;
                for(IgnRandoClient.IgnRandoRoutePreview routeToDownload : routesToDownload) {
                    Route route = PrironorApi.ApiClient.getRoute(service, Route.Source.IGN_RANDO, routeToDownload.routeId);
                    // The title becomes the file name, so two routes with the same title write to
                    // the same file and the later one replaces the earlier.
                    String routeFileName = route.getTitle();
                    //do not download if the route does not have a name
                    if(routeFileName != null) {
                        File routeDirectory = WorkspaceFiles.ignRandoDirectory(service);
                        File routeFile = new File(routeDirectory, routeFileName + ".rte");
                        //do not download if the route file would not be inside the ign rando folder
                        if(isInsideFolder(routeDirectory, routeFile)) {
                            //delete if the same name
                            if(routeFile.exists()) {
                                routeFile.delete();
                            }
                            // i is the route's position in routesToDownload, given to the listener
                            // together with the whole list.
                            PrironorApi.ApiClient.exportRouteToKmz(service, route, routeFile, new IgnRandoSyncProgressListener(service, i, routesToDownload, isCanceled));
                            if(isCanceled.element) {
                                break;
                            }
                        }
                    }

                    // Incremented even for skipped routes, so i stays equal to the position in the
                    // list.
                    i++;
                }

                // A cancel is reported as FAILED_TO_DOWNLOAD_ROUTE with true; otherwise the
                // completion notification is shown and a SUCCESS broadcast is sent.
                if(isCanceled.element) {
                    service.broadcastError(IgnRandoSyncService.SyncError.FAILED_TO_DOWNLOAD_ROUTE, true);
                } else {
                    service.showCompletionNotification();

                    //Broadcast update notification
                    LocalBroadcastManager.getInstance(service)
                            .sendBroadcast(new Intent("ign-rando-sync-service-notification")
                                    .putExtra("type", IgnRandoSyncService.SyncMessageType.SUCCESS)
                            );
                }
            } catch (IgnRandoClient.IgnRandoException e) {
                // the first three error codes are reported as not signed in
                switch(e.errorCode.ordinal()) {
                    // These codes pass false to broadcastError, while every other code is sent as
                    // UNKNOWN_ERROR with true.
                    case 0:
                    case 1:
                    case 2:
                        service.broadcastError(errorCode, false);
                        break;
                    default:
                        service.broadcastError(IgnRandoSyncService.SyncError.UNKNOWN_ERROR, true);
                        break;
                }
            }
        } else {
            service.broadcastError(errorCode, false);
        }

        // Reached after success, error, or a missing token.
        service.stopSelf();
    }

    /**
     * Compares canonical paths by prefix. The separator added to the folder path stops a sibling
     * folder from matching: for folder /a/rando and file /a/rando2/x.rte, "/a/rando2/x.rte" does
     * not start with "/a/rando/". A title with ".." segments that resolves outside the folder
     * returns false, and the route is skipped. An IOException while resolving also counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }
}
