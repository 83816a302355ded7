/*
 * Handles the way the activity was started. If the launch intent carries a URI with a scheme and
 * there is no saved state, it works out the file type from MediaStore, the URI text or the
 * ContentResolver. It then loads KML/KMZ, offers to import GPX as KMZ through a save-as dialog, or
 * centres the map for a geo URI. Otherwise it reacts to a notification type extra or a
 * stop-tracking shortcut action. Every path that does not return early then sets the activity's
 * mapLoaded flag, passes the saved state to each delegate fragment and rebuilds the options menu.
 */
package app.map.ui;

import android.content.Context;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.service.TrackingService;
import com.at.msa.utils.LatLng;

import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.WorkspaceFiles;
import app.map.layers.MapSourceConfig;
import app.kml.source.UriSource;
import app.ui.dialog.SaveAsDialog;
import app.trek.dialog.MessageDialogFragment;
import app.ui.callbacks.GeocodeAddressRunnable;
import shared.utils.CommonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Details the actions required when the app was launched with a parameter (KML, KMZ or GPX file that
 * was sent by another app or opened with this app, or a geo URI) or from a notification or shortcut.
 */
public final class IntentHandler implements Runnable {
    /**
     * Controller whose activity supplies the intent, saved state, delegates and fragment manager
     * that run() works with.
     */
    public final MapController owner;

    public IntentHandler(final MapController mapFragment) { owner = mapFragment; }

    @Override
    public void run() {
        final MainActivity2 activity = owner.activity;
        // Returning here skips everything below, including setting mapLoaded and the pass over the
        // delegates, so nothing is shown on an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed())
            return;

        Bundle savedInstanceState = activity.savedState;

        // Handle incoming intent, if any
        final Intent intent = activity.getIntent();
        Uri data = intent.getData();
        // Only a fresh start handles the data URI. When the activity is recreated with saved
        // state, the same intent is not imported again and control falls to the notification
        // branch instead.
        if (data != null && data.getScheme() != null && savedInstanceState == null) {
            // this activity was not restored from previous state, handle intent

            // Retrieve file name and mime type
            String attachmentName = AppUtils.getDisplayName(activity, data); // attachment file name (used for KML imports and GPX tracks imports)
            // Base name and extension stay null when no display name was found, which makes every
            // extension check below false.
            String attachmentBaseName = attachmentName != null && !attachmentName.isEmpty()? WorkspaceFiles.baseName(new File(attachmentName)): null;
            String attachmentExtension = attachmentName != null && !attachmentName.isEmpty()? WorkspaceFiles.fileExtension(new File(attachmentName)): null;
            // Kept non-null because the string switches below would throw a NullPointerException
            // on null; an empty string simply matches no case.
            String attachmentMimeType = ""; // Mime type from attached file if any
            Cursor cursor = null;

            // A query the provider rejects with IllegalArgumentException or SecurityException is
            // only logged. The mime type then stays empty and the URI-based fallbacks below take
            // over.
            try {
                // Try to get file information from mediastore (used for shared files)
                cursor = activity.getContentResolver().query(data, new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);

                    String displayName = (columnIndex >= 0 ? cursor.getString(columnIndex) : null);
                    String mimeType = (mimeTypeColumnIndex >= 0 ? cursor.getString(mimeTypeColumnIndex) : null);

                    // The provider's MIME_TYPE column wins; only when it is missing or empty is
                    // the type guessed from the display name's extension.
                    if (mimeType != null && !mimeType.isEmpty())
                        attachmentMimeType = mimeType;
                    else if (displayName != null) {
                        // manually check extension
                        final String extension = MimeTypeMap.getFileExtensionFromUrl(displayName);
                        mimeType = AppUtils.getMimeType(extension);
                        if (mimeType != null && !mimeType.isEmpty())
                            attachmentMimeType = mimeType;
                    }
                }
            } catch (IllegalArgumentException | SecurityException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released even when the query or a column read
                // throws.
                if (cursor != null)
                    cursor.close();
            }

            // Fallback chain used when MediaStore gave nothing: first the extension parsed from
            // the whole URI string, then the text after the last dot of the last path segment,
            // then ContentResolver.getType. The first non-empty result is kept; if none is found,
            // the mime type stays empty.
            if (attachmentMimeType.isEmpty()) {
                // We were unable to get the mime type from MediaStore: we will rely on the 'data' file name to determine mime type
                final String extension  = MimeTypeMap.getFileExtensionFromUrl(data.toString());
                String mimeType = AppUtils.getMimeType(extension);
                if (mimeType == null || mimeType.isEmpty()) {
                    // extension not available, default to filename
                    final String lastPathSegment = data.getLastPathSegment();
                    if (lastPathSegment != null && lastPathSegment.contains(".")) {
                        // lastIndexOf keeps only the final suffix, so a segment "walk.v2.gpx"
                        // yields "gpx". A segment ending in a dot yields an empty extension.
                        mimeType = AppUtils.getMimeType(lastPathSegment.substring(lastPathSegment.lastIndexOf(".") + 1));
                    }

                    if (mimeType == null || mimeType.isEmpty()) {
                        // default: rely on the Content Resolver
                        mimeType = activity.getContentResolver().getType(data);
                    }
                }
                if (mimeType != null && !mimeType.isEmpty())
                    attachmentMimeType = mimeType;
            }

            // Determine whether this is a KML, KMZ or GPX file
            boolean isKMLFile = false;
            // Mime type and extension are tested separately for each format, so the flags are not
            // exclusive. A KML mime type on a file named x.gpx sets both isKMLFile and isGPXFile,
            // and the scheme branches below then take the KML path because they test KML/KMZ
            // first.
            switch (attachmentMimeType) {
                case "text/xml+kml":
                case "application/kml":
                case "text/kml":
                case "application/vnd.google-earth.kml":
                case "text/kml+xml":
                case "application/vnd.google-earth.kml+xml":
                    isKMLFile = true;
                    break;
            }
            // Extension fallback, used only when the mime type did not match. The comparison with
            // "kml" is exact and case-sensitive on whatever WorkspaceFiles.fileExtension returns.
            if (!isKMLFile)
                isKMLFile = attachmentExtension != null && "kml".equals(attachmentExtension);

            boolean isKMZFile = false;
            switch (attachmentMimeType) {
                case "text/xml+kmz":
                case "application/kmz":
                case "text/kmz":
                case "application/vnd.google-earth.kmz":
                case "text/kmz+xml":
                case "application/vnd.google-earth.kmz+xml":
                    isKMZFile = true;
                    break;
            }
            if (!isKMZFile)
                isKMZFile = attachmentExtension != null && "kmz".equals(attachmentExtension);

            boolean isGPXFile = false;
            switch (attachmentMimeType) {
                case "text/xml+gpx":
                case "application/vnd.google-earth.gpx+xml":
                case "application/gpx":
                case "text/gpx":
                case "application/vnd.google-earth.gpx":
                case "text/gpx+xml":
                case "application/gpx+xml":
                    isGPXFile = true;
                    break;
            }
            if (!isGPXFile)
                isGPXFile = attachmentExtension != null && "gpx".equals(attachmentExtension);

            final boolean isKMLFile_Final = isKMLFile;
            final boolean isKMZFile_Final = isKMZFile;
            final boolean isGPXFile_Final = isGPXFile;

            // For reference
            Log.i(MainActivity2.class.getName(), "App has been launched with a parameter");
            Log.i(MainActivity2.class.getName(), "- URI scheme: " + data.getScheme());
            Log.i(MainActivity2.class.getName(), "- URI path: " + data.getPath());
            Log.i(MainActivity2.class.getName(), "- attachment file name: " + attachmentName);
            Log.i(MainActivity2.class.getName(), "- attachment base name: " + attachmentBaseName);
            Log.i(MainActivity2.class.getName(), "- attachment Mime type: " + attachmentMimeType);
            Log.i(MainActivity2.class.getName(), "- is KML: " + isKMLFile_Final);
            Log.i(MainActivity2.class.getName(), "- is KMZ: " + isKMZFile_Final);
            Log.i(MainActivity2.class.getName(), "- is GPX: " + isGPXFile_Final);

            // Autoload KML if any
            final String scheme = data.getScheme();
            if (scheme != null) {
                switch (scheme) {
                    case ContentResolver.SCHEME_CONTENT: {
                        // KML and KMZ share one path: the content URI is wrapped in a UriSource
                        // and handed to the activity's map controller.
                        if (isKMLFile_Final || isKMZFile_Final) {
                            final MapController mapDelegate = activity.getMapDelegate();
                            mapDelegate.loadKmlSource(new UriSource(mapDelegate.activity, data), true, null);
                        } else if (isGPXFile_Final) {
                            // GPX file: import and convert to KMZ

                            // Prepare target folder selection and file name selection dialog
                            final Bundle extras = new Bundle();
                            // GPX is not shown directly. These arguments open a save-as dialog
                            // whose only root folder is the treks directory, with the attachment
                            // base name as the suggested name (null when no display name was
                            // found) and "kmz" as the extension.
                            Strings.putStringResource(activity, R.string.main_activity_gpx_file_handling_import_and_convert_trek_title, extras, "EXTRA_TITLE");
                            // requestPrivateDocsDirs also stores the dialog message under
                            // EXTRA_MESSAGE, so this single call fills two bundle entries.
                            extras.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{
                                    Strings.requestPrivateDocsDirs(activity,
                                            R.string.main_activity_gpx_file_handling_import_and_convert_trek_message,
                                            extras,
                                            "EXTRA_MESSAGE",
                                            activity)});
                            extras.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
                            extras.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
                            extras.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
                            extras.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
                            extras.putStringArray("EXTRA_ALLOWED_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
                            extras.putString("EXTRA_FILE_NAME", attachmentBaseName);
                            extras.putString("EXTRA_FILE_EXTENSION", "kmz");

                            final SaveAsDialog saveAsDialog = new SaveAsDialog();
                            saveAsDialog.setArguments(extras);
                            // The file-scheme GPX branch uses the same tag, while the http branch
                            // uses its own.
                            saveAsDialog.show(activity.getSupportFragmentManager(), "MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG");
                        } else {
                            Toast.makeText(activity, R.string.main_activity_intent_handling_loading_file_failed_toast_message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case "http":
                    case "https": {
                        if (isKMLFile_Final || isKMZFile_Final) {
                            // Load KML from URL
                            try {
                                // The URL is rebuilt from scheme, host, port and path only, so any
                                // query string and fragment of the original link are dropped; a
                                // port of -1 means no port is written. Any failure here is only
                                // logged and the user sees no toast.
                                final URL url = new URI(data.getScheme(), null, data.getHost(), data.getPort(), data.getPath(), null, null).toURL();

                                final MapController mapDelegate = activity.getMapDelegate();
                                // Loading runs on a new thread, so run() goes on to finish the
                                // activity setup below without waiting for the URL to be read.
                                new Thread(new LoadUrlTask(mapDelegate, url, true)).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (isGPXFile_Final) {
                            // GPX file: import and convert KMZ
                            final Bundle extras = new Bundle();
                            Strings.putStringResource(activity, R.string.main_activity_gpx_file_handling_import_and_convert_trek_title, extras, "EXTRA_TITLE");
                            extras.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{
                                    Strings.requestPrivateDocsDirs(activity,
                                            R.string.main_activity_gpx_file_handling_import_and_convert_trek_message,
                                            extras,
                                            "EXTRA_MESSAGE",
                                            activity)});
                            extras.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
                            extras.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
                            extras.putStringArray("EXTRA_ALLOWED_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
                            extras.putString("EXTRA_FILE_NAME", attachmentBaseName);
                            extras.putString("EXTRA_FILE_EXTENSION", "kmz");
                            // Unlike the content and file branches, this dialog is also told to
                            // hide the file extension.
                            extras.putBoolean("EXTRA_SHOW_FILE_EXTENSION", false);

                            final SaveAsDialog dialog = new SaveAsDialog();
                            dialog.setArguments(extras);
                            dialog.show(activity.getSupportFragmentManager(), "MainActivity2.HTTP_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG");
                        } else {
                            Toast.makeText(activity, R.string.main_activity_intent_handling_loading_file_failed_toast_message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case "geo": {
                        // Handle geo scheme
                        String uriString = data.toString();
                        // Several variants of the geo URI scheme are supported, matched with regular expressions
                        // First, define the regular expressions
                        Pattern geoSchemeWithCoordinatesV1Pattern = Pattern.compile("geo:(-?[0-9]+(\\.[0-9]+)?)\\s*,\\s*(-?[0-9]+(\\.[0-9]+)?)");
                        Pattern geoSchemeWithCoordinatesV2Pattern = Pattern.compile("geo:(-?[0-9]+(\\.[0-9]+)?)\\s*,\\s*(-?[0-9]+(\\.[0-9]+)?)([?&])z=([0-9]+(\\.[0-9]+)?)");
                        Pattern geoSchemeWithCoordinatesV3Pattern = Pattern.compile("geo:0,0\\?q=(-?[0-9]+(\\.[0-9]+)?)\\s*,\\s*(-?[0-9]+(\\.[0-9]+)?)\\s*(.+)?");
                        Pattern geoSchemeWithAddressPattern = Pattern.compile("geo:0,0\\?q=(.*)");
                        // Every pattern is applied with matches(), so it must cover the whole URI
                        // string, and the patterns are tried in the order V1, V2, V3, address.
                        // "geo:48.85,2.35" matches V1. "geo:48.85,2.35?z=11" fails V1 and matches
                        // V2, with zoom group 6 = "11". "geo:0,0?q=48.85,2.35(Tower)" matches V3,
                        // with label group 5 = "(Tower)". "geo:0,0?q=Main+St" falls through to the
                        // address pattern.
                        Matcher geoSchemeWithCoordinatesV1Matcher = geoSchemeWithCoordinatesV1Pattern.matcher(uriString);
                        Matcher geoSchemeWithCoordinatesV2Matcher = geoSchemeWithCoordinatesV2Pattern.matcher(uriString);
                        Matcher geoSchemeWithCoordinatesV3Matcher = geoSchemeWithCoordinatesV3Pattern.matcher(uriString);
                        Matcher addressMatcher = geoSchemeWithAddressPattern.matcher(uriString);
                        double geoSchemeLat, geoSchemeLng, geoSchemeZoom;
                        // Zoom used when the URI gives none (V1 and V3); V2 passes its parsed zoom
                        // instead, with no range check on it.
                        int desiredZoomLevel = 14;
                        // Set only by V3, so V1 and V2 show the location without a label.
                        String geoSchemeLabel = null;
                        if (geoSchemeWithCoordinatesV1Matcher.matches()) {
                            // handle plain geoURI scheme with coordinates (no zoom)
                            geoSchemeLat = Strings.extractDoubleValue(geoSchemeWithCoordinatesV1Matcher, 1); // latitude
                            geoSchemeLng = Strings.extractDoubleValue(geoSchemeWithCoordinatesV1Matcher, 3); // longitude
                            // Latitude must lie in [-90, 90] and longitude in [-180, 180]. Out of
                            // range, a toast is shown and break leaves the whole geo case, so
                            // showLocation is not called.
                            if (geoSchemeLat < -90 || geoSchemeLat > 90 || geoSchemeLng < -180 || geoSchemeLng > 180) {
                                // Coordinates do not match the expected range
                                Toast.makeText(activity, R.string.main_activity_geo_intent_handling_loading_address_failed_toast_message, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Center map at provided coordinates
                            MapFragment.showLocation(activity.getAdditionalInfoDelegate(), new LatLng(geoSchemeLat, geoSchemeLng), desiredZoomLevel, geoSchemeLabel, null, null, 28);
                        } else if (geoSchemeWithCoordinatesV2Matcher.matches()) {
                            // handle geoURI scheme with coordinates and zoom
                            geoSchemeLat = Strings.extractDoubleValue(geoSchemeWithCoordinatesV2Matcher, 1); // latitude
                            geoSchemeLng = Strings.extractDoubleValue(geoSchemeWithCoordinatesV2Matcher, 3); // longitude
                            geoSchemeZoom = Strings.extractDoubleValue(geoSchemeWithCoordinatesV2Matcher, 6); // zoom
                            if (geoSchemeLat < -90 || geoSchemeLat > 90 || geoSchemeLng < -180 || geoSchemeLng > 180) {
                                // Coordinates do not match the expected range
                                Toast.makeText(activity, R.string.main_activity_geo_intent_handling_loading_address_failed_toast_message, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // Center map at provided coordinates zoom level
                            MapFragment.showLocation(activity.getAdditionalInfoDelegate(), new LatLng(geoSchemeLat, geoSchemeLng), geoSchemeZoom, geoSchemeLabel, null, null, 28);
                        } else if (geoSchemeWithCoordinatesV3Matcher.matches()) {
                            // handle geoURI scheme with coordinates and address label
                            geoSchemeLat = Strings.extractDoubleValue(geoSchemeWithCoordinatesV3Matcher, 1); // latitude
                            geoSchemeLng = Strings.extractDoubleValue(geoSchemeWithCoordinatesV3Matcher, 3); // longitude
                            // Group 5 is optional and keeps everything after the coordinates and
                            // any spaces, brackets included, e.g. "(Tower)". It is null when
                            // nothing follows the longitude.
                            geoSchemeLabel = geoSchemeWithCoordinatesV3Matcher.group(5); // address or label, if any
                            if (geoSchemeLat < -90 || geoSchemeLat > 90 || geoSchemeLng < -180 || geoSchemeLng > 180) {
                                Toast.makeText(activity, R.string.main_activity_geo_intent_handling_loading_address_failed_toast_message, Toast.LENGTH_LONG).show();
                                break;
                            }

                            // Center map at provided coordinates and add pin with address label, if any
                            MapFragment.showLocation(activity.getAdditionalInfoDelegate(), new LatLng(geoSchemeLat, geoSchemeLng), desiredZoomLevel, geoSchemeLabel, null, null, 16);
                        } else if (addressMatcher.matches()) {
                            // URL decoding already turns + into spaces. The replaceAll then also
                            // turns a %2B-encoded plus into a space, so "a%2Bb" becomes "a b".
                            try {
                                // Handle address - replace +'s between words with spaces
                                String address = URLDecoder.decode(addressMatcher.group(1), "UTF-8").replaceAll("\\+", " ");

                                // Show progress dialog and spawn async thread to handle address
                                final MessageDialogFragment dialog = MessageDialogFragment.newMessageInstance(activity, R.string.main_activity_geo_intent_handling_loading_address_progress_dialog_message);
                                // The dialog is shown before the thread starts and is handed to
                                // GeocodeAddressRunnable together with the address and the
                                // original URI string; nothing in this method dismisses it.
                                dialog.show(activity.getSupportFragmentManager(), null);
                                new Thread(new GeocodeAddressRunnable(activity, address, dialog, uriString)).start();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // unable to parse address
                            Log.e(MainActivity2.class.getName(), "Unable to parse address from URI: " + uriString);
                            // Reached for any other geo form, e.g. "geo:48.85,2.35,100" with an
                            // altitude, which none of the patterns above accepts.
                            Toast.makeText(activity, R.string.main_activity_geo_intent_handling_loading_address_failed_toast_message, Toast.LENGTH_LONG).show();
                        }

                        break;
                    }
                    case ContentResolver.SCHEME_FILE: {
                        // Determine path
                        final String path = data.getPath();
                        // A file URI without a path ends handling silently, without a toast.
                        if (path == null)
                            break;
                        final File file = new File(path);

                        // Determine file type
                        if (isKMLFile_Final || isKMZFile_Final) {
                            // KML or KMZ file
                            activity.getMapDelegate().loadKmlFile(file, true);
                        }
                        else if (isGPXFile_Final) {
                            // GPX file: import and convert to KMZ

                            // Prepare target folder selection and file name selection dialog
                            final String targetFileBaseName = WorkspaceFiles.baseName(file);

                            // request the permission needed to read from external storage
                            if (CommonUtils.checkAndRequestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3)) {
                                // The dialog is built only when checkAndRequestPermissions reports
                                // the read permission as granted. Otherwise, with request code 3,
                                // nothing is shown in this run.
                                final Bundle extras = new Bundle();
                                Strings.putStringResource(activity, R.string.main_activity_gpx_file_handling_import_and_convert_trek_title, extras, "EXTRA_TITLE");
                                extras.putSerializable("EXTRA_ROOT_FOLDERS", new File[]{
                                        Strings.requestPrivateDocsDirs(activity,
                                                R.string.main_activity_gpx_file_handling_import_and_convert_trek_message,
                                                extras,
                                                "EXTRA_MESSAGE",
                                                activity)});
                                extras.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true);
                                extras.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false);
                                extras.putStringArray("EXTRA_ALLOWED_EXTENSIONS", WorkspaceFiles.SUPPORTED_EXTENSIONS);
                                // Unlike the content branch, the suggested name comes from the
                                // file's own path, not from the display name.
                                extras.putString("EXTRA_FILE_NAME", targetFileBaseName);
                                extras.putString("EXTRA_FILE_EXTENSION", "kmz");

                                final SaveAsDialog saveAsDialog = new SaveAsDialog();
                                saveAsDialog.setArguments(extras);
                                saveAsDialog.show(activity.getSupportFragmentManager(), "MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG");
                            }
                        } else {
                            Toast.makeText(activity, R.string.main_activity_intent_handling_loading_file_failed_toast_message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
        } else {
            // Launched from a notification or a shortcut, if any
            final int notificationType = activity.getIntent().getIntExtra("NOTIFICATION_TYPE", -1);
            // NOTIFICATION_TYPE defaults to -1 when absent; only 2 and 3 trigger anything in this
            // switch.
            switch (notificationType) {
                case 2:
                    final int mapId = activity.getIntent().getIntExtra("EXTRA_MAP_ID", -1);
                    // A missing EXTRA_MAP_ID (-1), or an id with no offline source, leaves the
                    // camera where it is.
                    if (mapId != -1) {
                        // focus on the offline map given by the notification
                        final MapSourceConfig source = MapDatabase.getInstance(activity).getOfflineMapSource(mapId);
                        if(source != null) {
                            final boolean isRetinaDisplay = CommonUtils.isHighDensity(activity);
                            final boolean isHighResolutionTile = AppPreferences.isOptimiseMapForHighResolutionDevices(activity);
                            // Retina tiles apply only to a source whose tileSize components both
                            // equal 256.0, shown on a high-density screen with the high-resolution
                            // preference on.
                            final boolean shouldLoadRetinaTiles = (source.tileSize.latitude == 256.0 && source.tileSize.longitude == 256.0 && isRetinaDisplay && isHighResolutionTile);

                            // Centre of the source's bounding box, e.g. south 45, north 47, west
                            // 5, east 7 gives latitude 46, longitude 6.
                            final double centerLatitude = (source.south + source.north) / 2.0;
                            final double centerLongitude = (source.west + source.east) / 2.0;
                            // With retina tiles the camera starts one level below minZoom (minZoom
                            // 10 gives 9); otherwise it starts at minZoom itself.
                            final int zoomLevel = (shouldLoadRetinaTiles? source.minZoom - 1: source.minZoom);
                            activity.getMapDelegate().moveCameraTo(centerLatitude, centerLongitude, zoomLevel);
                            activity.getUserLocationDelegate().stopTrackingLocationFollow();
                        }
                    }
                    break;
                case 3:
                    // Case 3 acts only while the tracking service runs; otherwise the notification
                    // is ignored.
                    if (TrackingService.isServiceRunning(activity)) {
                        activity.getUserLocationDelegate().showTrackingDestinationDialog();
                    }
                    break;
            }

            final String action = intent.getAction();
            // The stop-tracking shortcut is honoured only when no notification type is present and
            // the tracking service is running, so a notification launch never also triggers it.
            if (notificationType == -1 && action != null && "SHORTCUT_TRACKING_ACTION_STOP".equals(action) && TrackingService.isServiceRunning(activity)) {
                activity.getUserLocationDelegate().showTrackingDestinationDialog();
            }
        }

        // Set on every path that reaches here, including the geo and file branches that leave
        // their case early with break.
        activity.mapLoaded = true;

        // Restore saved state for all fragments
        for (BaseFragment fragment : activity.delegates) {
            // Each delegate receives activity.savedState. The intent data branch runs only when
            // that state was null at the start, so on that path the fragments may receive null.
            fragment.onSaveState(activity.savedState);
        }

        // Initialize ActionBar
        activity.invalidateOptionsMenu();
    }

    /** The one-line helpers the intent handling calls (a bundle string from a resource, a number from a match). */
    private static final class Strings {
        static void putStringResource(Context context, int resId, Bundle bundle, String key) {
            bundle.putString(key, context.getString(resId));
        }

        /** Puts the message in the bundle and gives the treks folder, where imported treks go. */
        static File requestPrivateDocsDirs(Context context, int messageResId, Bundle bundle, String key, Context folderContext) {
            bundle.putString(key, context.getString(messageResId));
            return WorkspaceFiles.treksDirectory(folderContext);
        }

        /**
         * Groups 1, 3 and 6 used by the geo branch are mandatory in their patterns, so after a
         * successful matches() they are never null and always hold a number Double.parseDouble
         * accepts, such as "-12.5".
         */
        static double extractDoubleValue(java.util.regex.Matcher matcher, int group) {
            return Double.parseDouble(matcher.group(group));
        }
    }
}
