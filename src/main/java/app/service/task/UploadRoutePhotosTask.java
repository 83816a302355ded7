/*
 * Uploads a route definition and its photos to the API, then finalises the upload. run copies the
 * creation date and points from routeHolder's first element into route, creates the route
 * remotely, and uploads the route photos and then the step photos while reporting progress. It
 * then, optionally, gives the new route a previously uploaded route id and marks the upload done.
 * Each failure goes through notifyError with callback and returns; success sends a SUCCESS
 * broadcast and then runs callback.
 */
package app.service.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.model.entity.Route;
import com.at.prironor.model.entity.RouteStep;
import com.at.prironor.service.UploadRouteService;

import app.prironor.api.PrironorApi;
import app.kml.source.FileSource;
import app.mapdb.WorkspaceFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

public final class UploadRoutePhotosTask implements Runnable {
    public final kotlin.Pair routeHolder;
    public final UploadRouteService service;
    public final Runnable callback;
    public final String existingRouteId;
    public final FileSource kmzSource;
    public final Route route;

    public UploadRoutePhotosTask(Route route, kotlin.Pair routeHolder, UploadRouteService service, Runnable callback, String existingRouteId, FileSource kmzSource) {
        this.route = route;
        this.routeHolder = routeHolder;
        this.service = service;
        this.callback = callback;
        this.existingRouteId = existingRouteId;
        this.kmzSource = kmzSource;
    }

    @Override
    public void run() {
        // routeHolder's first element must be a Route, or these casts throw.
        route.setCreationDate(((Route) routeHolder.getFirst()).getCreationDate());
        route.setPoints(((Route) routeHolder.getFirst()).getPoints());

        // Upload route definition
        Route newRoute;
        try {
            newRoute = PrironorApi.ApiClient.addRoute(service, route);
            Objects.requireNonNull(newRoute);
        } catch (PrironorApi.ApiException e) {
            service.notifyError(UploadRouteService.UploadError.API_ERROR, e, callback);
            return;
        }
        // Creating the route accounts for 4% of progress; the other 96% is split evenly across all
        // photos.
        service.notifyProgress(0.04f);

        // Upload route photos
        int routePhotosCount = route.getPhotosUrls().size();
        // Counts the route photos plus every step's photos from the local route, so progress
        // reaches 1.0 after the last upload. With no photos both loops are empty and no division
        // happens.
        int totalPhotoCount = routePhotosCount;
        for(RouteStep routeStep : route.getSteps()) {
            totalPhotoCount += routeStep.getPhotosUrls().size();
        }
        int uploadedPhotosCount = 0;
        int index = 0;
        for(String photoToUploadUrl : route.getPhotosUrls()) {
            try {
                InputStream photoInputStream = null;
                if(photoToUploadUrl.startsWith("file://")) {
                    photoInputStream = new FileInputStream(new File(photoToUploadUrl.replace("file://", "")));
                } else if(photoToUploadUrl.startsWith("http://") || photoToUploadUrl.startsWith("https://")) {
                    photoInputStream = (new URL(photoToUploadUrl)).openStream();
                }

                if(photoInputStream == null) {
                    throw new NullPointerException("Photo InputStream is null, path: " + photoToUploadUrl);
                }

                // index is the photo's position in the route's photo list.
                PrironorApi.ApiClient.addRoutePhoto(service, Objects.requireNonNull(newRoute.getId()), index, photoInputStream);
            } catch(PrironorApi.ApiException e) {
                e.printStackTrace();
                service.notifyError(UploadRouteService.UploadError.FAILED_TO_UPLOAD_PHOTO, e, callback);
                return;
            } catch(Exception e) {
                e.printStackTrace();
                service.notifyError(UploadRouteService.UploadError.FAILED_TO_UPLOAD_PHOTO, null, callback);
                return;
            }
            uploadedPhotosCount++;
            // For example, with 5 photos in total, progress after the second upload is 0.04 + 2/5
            // × 0.96 = 0.424.
            service.notifyProgress(0.04f + uploadedPhotosCount / (float) totalPhotoCount * 0.96f);
            index++;
        }

        // Upload route steps photos
        index = 0;
        // The created route's steps are paired by position with the local route's steps, whose
        // photo URLs are uploaded under the created step's id. Steps without an id are skipped,
        // but index still advances so the pairing holds.
        for(RouteStep routeStep : newRoute.getSteps()) {
            String routeStepId = routeStep.getId();
            if(routeStepId != null) {
                int photoIndex = 0;
                for (String photoToUploadUrl : route.getSteps().get(index).getPhotosUrls()) {
                    try {
                        InputStream photoInputStream = null;
                        if(photoToUploadUrl.startsWith("file://")) {
                            photoInputStream = new FileInputStream(new File(photoToUploadUrl.replace("file://", "")));
                        } else if(photoToUploadUrl.startsWith("http://") || photoToUploadUrl.startsWith("https://")) {
                            photoInputStream = (new URL(photoToUploadUrl)).openStream();
                        } else if(kmzSource != null ){
                            // Step photos whose URL has no known scheme are read as entries of the
                            // KMZ source, when one is given.
                            photoInputStream = kmzSource.openEntry(service, photoToUploadUrl);
                        }

                        if(photoInputStream == null) {
                            throw new NullPointerException("Photo InputStream is null, path: " + photoToUploadUrl);
                        }

                        // photoIndex restarts at zero for each step.
                        PrironorApi.ApiClient.addRouteStepPhoto(service, Objects.requireNonNull(newRoute.getId()), routeStepId, photoIndex, photoInputStream);
                    } catch(PrironorApi.ApiException e) {
                        e.printStackTrace();
                        service.notifyError(UploadRouteService.UploadError.FAILED_TO_UPLOAD_PHOTO, e, callback);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        service.notifyError(UploadRouteService.UploadError.FAILED_TO_UPLOAD_PHOTO, null, callback);
                        return;
                    }
                    uploadedPhotosCount++;
                    service.notifyProgress(0.04f + uploadedPhotosCount / (float) totalPhotoCount * 0.96f);
                    photoIndex++;
                }
            }

            index++;
        }

        File routePhotosTmpDirectory = new File(WorkspaceFiles.tempDirectory(service), "route-photos");
        routePhotosTmpDirectory.delete();

        File routeStepPhotosTmpDirectory = new File(WorkspaceFiles.tempDirectory(service), "route-step-photos");
        routeStepPhotosTmpDirectory.delete();

        // If we previously up loaded another route file to same routeId, erase the old route and switch with new route
        if(existingRouteId != null) {
            try {
                PrironorApi.ApiClient.deleteRoute(service, existingRouteId);
                PrironorApi.ApiClient.updateRouteId(service, Objects.requireNonNull(newRoute.getId()), existingRouteId);
            } catch(PrironorApi.ApiException e) {
                service.notifyError(UploadRouteService.UploadError.API_ERROR, e, callback);
                return;
            }
            newRoute.setId(existingRouteId);
        }

        // Mark route record as done
        try {
            // Called with the final id, which is the existing one when it was given.
            PrironorApi.ApiClient.markRouteUploadDone(service, Objects.requireNonNull(newRoute.getId()));

            //Refreshing notification
            service.refreshNotification();

            //Broadcast update notification
            LocalBroadcastManager.getInstance(service)
                    .sendBroadcast(new Intent("upload-route-service-notification")
                            .putExtra("type", UploadRouteService.UploadNotificationType.SUCCESS)
                    );

            callback.run();
        } catch(PrironorApi.ApiException e) {
            service.notifyError(UploadRouteService.UploadError.API_ERROR, e, callback);
        }
    }
}
