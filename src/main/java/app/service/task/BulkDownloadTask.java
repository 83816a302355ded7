/*
 * Downloads every tile of a rectangle across a zoom range into an offline map, on behalf of
 * BulkDownloadService. The intent extras give the rectangle as inclusive tile columns and rows at
 * the lowest zoom, the zoom range and a base map source. That source is looked up in this
 * application's MapDatabase or in a plugin through PluginRepository, and a DownloadTask for the
 * same provider stores the tiles. The service's stopped and active flags are read at every tile:
 * stopped leads to the cancelled message and active to the failed one. On success a new offline
 * map is created or the linked one is widened and a broadcast is sent; otherwise the task is
 * cancelled. A final notification then reports the outcome and the service stops itself.
 */
package app.service.task;

import android.app.PendingIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.util.Log;

import com.at.prironor.R;
import com.at.prironor.activity.MainActivity2;
import com.at.prironor.service.BulkDownloadService;

import shared.utils.CommonUtils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.at.msa.utils.LatLng;
import app.map.layers.MapLayerBase;
import app.map.layers.MapSourceConfig;
import app.map.layers.TileSetConfig;
import app.map.tile.AppUtils;
import app.mapdb.AppPreferences;
import app.mapdb.MapDatabase;
import app.mapdb.PluginRepository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.acra.ACRA;

public final class BulkDownloadTask implements Runnable {

    public final BulkDownloadService service;
    public final Intent intent;

    public BulkDownloadTask(BulkDownloadService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Both flags are cleared before any work because the loops below test them at every tile,
        // so a value left set would end this run at once.
        service.stopped = false;
        service.active = false;
        // Without extras nothing is downloaded and the run goes straight to the final
        // notification, which reports done because both flags are still false.
        if (intent.getExtras() != null) {
            // get parameters
            String _name = intent.getExtras().getString("MAP_NAME");
            // -1 means there is no existing offline map; any other id asks for the new tiles to be
            // added to that map.
            final long _existing_offfline_map_id = intent.getExtras().getLong("EXISTING_OFFFLINE_MAP_ID", -1L);
            final long _base_map_source_id = intent.getExtras().getLong("BASE_MAP_SOURCE_ID");
            final int _min_zoom = intent.getExtras().getInt("MIN_ZOOM_LEVEL");
            final int _max_zoom = intent.getExtras().getInt("MAX_ZOOM_LEVEL");
            final int _tile_width = intent.getExtras().getInt("TILE_WIDTH");
            final int _tile_height = intent.getExtras().getInt("TILE_HEIGHT");
            // The four bounds are inclusive tile indexes at the minimum zoom; they are not final
            // because they are doubled after each zoom level.
            int _left_x = intent.getExtras().getInt("TOP_LEFT_X");
            int _top_y = intent.getExtras().getInt("TOP_LEFT_Y");
            int _right_x = intent.getExtras().getInt("BOTTOM_RIGHT_X");
            int _bottom_y = intent.getExtras().getInt("BOTTOM_RIGHT_Y");
            // This total is used only as the denominator of the progress percentage.
            final long _tile_count = intent.getExtras().getLong("TILE_COUNT");
            // The edges come from the outer corners of the corner tiles: bottom_y + 1 and right_x
            // + 1 reach the far side of the last row and column, so a single tile x = 3, y = 5
            // spans columns 3 to 4 and rows 5 to 6 in these calls.
            final double _south = CommonUtils.tileToLatitude(_bottom_y + 1, _min_zoom);
            final double _west = CommonUtils.tileToLongitude(_left_x, _min_zoom);
            final double _north = CommonUtils.tileToLatitude(_top_y, _min_zoom);
            final double _east = CommonUtils.tileToLongitude(_right_x + 1, _min_zoom);
            final String _base_map_source_package = intent.getExtras().getString("BASE_MAP_SOURCE_PACKAGE");
            final TileSetConfig _base_map;
            final MapSourceConfig _linked_offline_map;
            // The package name picks the provider: this application reads its own MapDatabase, a
            // plugin is used only if it declares PROVIDE_BASE_MAP_SOURCES, and any other package
            // leaves both sources null so the base map check below throws.
            if (service.getApplicationContext().getPackageName().equals(_base_map_source_package)) {
                _base_map = MapDatabase.getInstance(service).getBaseMapSource(_base_map_source_id);
                _linked_offline_map = (_existing_offfline_map_id == -1L ? null : MapDatabase.getInstance(service).getOfflineMapSource(_existing_offfline_map_id));
            } else if (PluginRepository.getInstance(service).getCapabilities(_base_map_source_package).contains(PluginRepository.Capability.PROVIDE_BASE_MAP_SOURCES)) {
                _base_map = PluginRepository.getInstance(service).getBaseMapSource(_base_map_source_id, _base_map_source_package);
                _linked_offline_map = (_existing_offfline_map_id == -1L ? null : PluginRepository.getInstance(service).getOfflineMapSource(_existing_offfline_map_id, _base_map_source_package));
            } else {
                _base_map = null;
                _linked_offline_map = null;
            }
            // A linked map's title replaces MAP_NAME; since this runs before the null name check,
            // MAP_NAME may be absent whenever a linked map is found.
            if (_linked_offline_map != null)
                _name = _linked_offline_map.title;
            // These checks throw out of run() before any task is made, so no final notification is
            // posted and stopSelf() is not reached.
            if (_base_map == null)
                throw new IllegalArgumentException("Base map source was not found, neither in E-walk, neither in the plugins.");
            if (!_base_map.bulkDownloadAllowed)
                throw new IllegalArgumentException("Base map source must be downloadable. Base map \"" + _base_map.title + "\" is not downloadable.");

            // An id was given, but the chosen provider has no offline map with it.
            if (_existing_offfline_map_id != -1 && _linked_offline_map == null)
                throw new IllegalArgumentException("Existing offline map source not found, neither in E-walk, neither in the plugins.");
            if (_name == null)
                throw new IllegalArgumentException("Map name is null.");

            // perform download depending on whether the provider is this application or a plugin
            final BulkDownloadService.DownloadTask _task;
            if (service.getApplicationContext().getPackageName().equals(_base_map_source_package)) {
                // The same provider test picks where tiles are stored: an MbtilesDownloadTask for
                // this application, a PluginDownloadTask for a plugin. The tile width and height
                // travel in a LatLng, width as latitude and height as longitude.
                _task = service.new MbtilesDownloadTask(
                        service,
                        _base_map,
                        _linked_offline_map,
                        _name,
                        new LatLng(_tile_width, _tile_height),
                        _min_zoom, _max_zoom,
                        _south, _west,
                        _north, _east);
            } else {
                _task = service.new PluginDownloadTask(this.service,
                        _base_map_source_package,
                        _base_map,
                        _linked_offline_map,
                        _name,
                        new LatLng(_tile_width, _tile_height),
                        _min_zoom, _max_zoom,
                        _south, _west,
                        _north, _east);
            }
            // The task is started before any tile is inserted; it is later ended by stop() after a
            // successful save or by cancel() otherwise.
            _task.start();

            // download the tiles
            @SuppressWarnings("UnusedAssignment") long _progress = 0L;
            // Every level covers the same area: tile_factor is 2^(zoom − min_zoom) and the bounds
            // double after each level, so columns 3 to 5 at the first level become 6 to 11 at the
            // next and 12 to 23 after that.
            for (int _zoom_level = _min_zoom; _zoom_level <= _max_zoom; ++_zoom_level) {
                // A break leaves only its own loop, so this test and the flag tests in both inner
                // loop conditions are what end all three loops after a stop or a failure.
                if (service.stopped || service.active) break;
                final double _tile_factor = Math.pow(2, _zoom_level - _min_zoom);
                for (int _x = _left_x; _x < _right_x + _tile_factor && !service.stopped && !service.active; ++_x) {
                    for (int _y = _top_y; _y < _bottom_y + _tile_factor && !service.stopped && !service.active; ++_y) {
                        final int _zoom_factor = (int) Math.pow(2, _zoom_level);
                        // Taking the index modulo 2^zoom wraps columns and rows past the world
                        // edge back into range; at zoom 2 there are 4 columns, so x = 5 is stored
                        // as column 1.
                        final int _x_tile = _x % _zoom_factor;
                        final int _y_tile = _y % _zoom_factor;
                        // When an existing map is being extended, tiles it already holds count
                        // toward progress without being downloaded; for a new map every tile is
                        // fetched.
                        if (_existing_offfline_map_id != -1 && _task.doesTileExist(_zoom_level, _x_tile, _y_tile))
                            _progress++;
                        else {
                            // prepare the connection
                            final String _url;
                            if (_base_map.protocol == null) {
                                // A missing protocol is sent to the error reporter with every
                                // field of the base map.
                                ACRA.getErrorReporter().handleSilentException(new Exception(
                                        "id: " + _base_map.id
                                                + " | title: " + _base_map.title
                                                + " | desc: " + _base_map.description
                                                + " | tile size: " + _base_map.tileSize
                                                + " | min zoom: " + _base_map.minZoom
                                                + " | max zoom: " + _base_map.maxZoom
                                                + " | is displ: " + _base_map.displayed
                                                + " | is edit: " + _base_map.editable
                                                + " | position: " + _base_map.position
                                                + " | tile set origin: " + _base_map.origin
                                                + " | CRS: " + _base_map.coordinateSystem
                                                + " | attribu: " + _base_map.attribution
                                                + " | protocol: " + _base_map.protocol
                                                + " | is bulk down allowed: " + _base_map.bulkDownloadAllowed
                                                + " | is cach allowed: " + _base_map.cachingAllowed
                                                + " | url schema: " + _base_map.urlSchema
                                                + " | UA: " + _base_map.userAgent
                                                + " | min down zoom: " + _base_map.minZoom2
                                                + " | max down zoom: " + _base_map.maxZoom2
                                                + " | type: " + _base_map.type
                                                + " | ")
                                );
                                // The run then fails like a tile that can't be fetched.
                                service.active = true;
                                break;
                            }
                            // For a z/x/y template a SOUTH_WEST origin counts rows from the
                            // bottom, so the row becomes 2^zoom − y − 1: at zoom 3, row 2 is
                            // requested as 5; any other origin uses the wrapped row as it is.
                            final int _protocol = _base_map.protocol.ordinal();
                            // Ordinal 1 builds a bounding-box request, 2 fails the run, and any
                            // other value fills a z/x/y template.
                            if (_protocol == 1) {
                                // request by bounding box
                                final double _latitude_bottom = CommonUtils.tileToLatitude(_y + 1, _zoom_level);
                                final double _longitude_left = CommonUtils.tileToLongitude(_x, _zoom_level);
                                final double _latitude_top = CommonUtils.tileToLatitude(_y, _zoom_level);
                                final double _longitude_right = CommonUtils.tileToLongitude(_x + 1, _zoom_level);
                                // The box is written as left, bottom, right, top in Web Mercator
                                // metres, with latitudes passed through latitudeToMercatorY and
                                // longitudes through degreesToMeters; the tile's bottom edge comes
                                // from row y + 1 and its right edge from column x + 1.
                                final double _mercator_bottom = CommonUtils.latitudeToMercatorY(_latitude_bottom);
                                final double _mercator_left = CommonUtils.degreesToMeters(_longitude_left);
                                final double _mercator_top = CommonUtils.latitudeToMercatorY(_latitude_top);
                                final String _bbox = _mercator_left + "," + _mercator_bottom + "," + CommonUtils.degreesToMeters(_longitude_right) + "," + _mercator_top;
                                final boolean _high_density = CommonUtils.isHighDensity(service.getApplicationContext());
                                final boolean _optimise = AppPreferences.isOptimiseMapForHighResolutionDevices(service.getApplicationContext());
                                // Images of 512 by 512 are requested only when the screen is high
                                // density and the optimise preference is on, otherwise 256 by 256;
                                // adding the doubles to an empty string writes them as "512.0" or
                                // "256.0".
                                final LatLng _tile_size = _high_density && _optimise ? new LatLng(512.0, 512.0) : new LatLng(256.0, 256.0);
                                // Both a CRS and an SRS placeholder are filled with the map's
                                // coordinate system through one regular expression, while BBOX,
                                // WIDTH and HEIGHT are plain text replacements.
                                _url = _base_map.urlSchema
                                        .replaceAll("\\{(CRS|SRS)\\}", _base_map.coordinateSystem)
                                        .replace("{BBOX}", _bbox)
                                        .replace("{WIDTH}", _tile_size.latitude + "")
                                        .replace("{HEIGHT}", _tile_size.longitude + "");
                            } else if (_protocol == 2) {
                                // WMTS download is not supported yet.
                                service.active = true;
                                break;
                            } else if (_base_map.origin == MapLayerBase.TileSetOrigin.SOUTH_WEST)
                                _url = _base_map.urlSchema.replace("{z}", String.valueOf(_zoom_level)).replace("{x}", String.valueOf(_x_tile)).replace("{y}", String.valueOf((1 << _zoom_level) - _y_tile - 1));
                            else
                                _url = _base_map.urlSchema.replace("{z}", String.valueOf(_zoom_level)).replace("{x}", String.valueOf(_x_tile)).replace("{y}", String.valueOf(_y_tile));

                            // replace the placeholder, if any, with one of its values
                            final String _url2;
                            // When the map defines placeholder values, the placeholder is replaced
                            // by one entry chosen per tile with CommonUtils.randomInt over indexes
                            // 0 to length − 1.
                            if (_base_map.placeholderValues != null) {
                                final String[] _tokens = _base_map.placeholderValues;
                                _url2 = _url.replace(_base_map.placeholder, _tokens[CommonUtils.randomInt(0, _tokens.length - 1)]);
                            } else _url2 = _url;

                            // download the tile
                            final int _MAX_ATTEMPTS = 20;
                            final int _SLEEP_TIME = 3000;
                            try {
                                // The values 20 and 3000 are passed to downloadWithRetry as the
                                // attempt count and the sleep time, together with the map's user
                                // agent; the bytes are stored under the wrapped column and row.
                                final byte[] _image = AppUtils.downloadWithRetry(_url2, _MAX_ATTEMPTS, _SLEEP_TIME, _base_map.userAgent);
                                _task.insertTile(_zoom_level, _x_tile, _y_tile, _image);
                                // A stop seen right after the insert ends the loops before
                                // the tile is counted; the task is then cancelled below.
                                if (service.stopped) break;
                                // update the progress bar
                                _progress++;
                                // Progress is the share of handled tiles in the total: 37 of 200
                                // gives 18.5, which updateProgress receives as 18.
                                final double _percent = _progress * 100d / _tile_count;
                                final double _old_percent = (_progress - 1) * 100d / _tile_count;
                                if (_percent > _old_percent) service.updateProgress((int) _percent);
                            } catch (FileNotFoundException _e) {
                                // A missing tile is logged and still counted as handled, so the
                                // download goes on and progress can still reach its end.
                                Log.w(service.getClass().getName(), "Tile not found, skipping");

                                // update the progress bar
                                _progress++;
                                final double _percent = _progress * 100d / _tile_count;
                                final double _old_percent = (_progress - 1) * 100d / _tile_count;
                                if (_percent > _old_percent) service.updateProgress((int) _percent);
                            } catch (IOException _e) {
                                // Any other I/O failure marks the run as failed; the loop
                                // conditions then end all the loops, and the task is cancelled
                                // below.
                                service.active = true;
                                _e.printStackTrace();
                                break;
                            }
                        }
                    }
                }

                // double the tile bounds for the next zoom level
                _left_x = _left_x * 2;
                _top_y = _top_y * 2;
                _right_x = _right_x * 2;
                _bottom_y = _bottom_y * 2;
            }

            // stop downloading and save the offline map source, if the service was not stopped
            @SuppressWarnings("rawtypes") final MapLayerBase _offline_map;
            // Only a run that was neither stopped nor failed saves a map: an existing id of -1
            // creates a new offline map, and any other id widens the linked one.
            if (!service.stopped && !service.active) {
                if (_existing_offfline_map_id == -1) {
                    final MapSourceConfig.ImageFormat _tile_set_format;
                    MapSourceConfig.ImageFormat _default_format = MapSourceConfig.ImageFormat.JPG;
                    // The tile format comes from the text after the last dot of the URL schema, in
                    // any case: ".../{y}.png" gives PNG, while any other extension, or a schema
                    // with no dot after its first character, gives JPG.
                    final int _pos = _base_map.urlSchema.lastIndexOf(".");
                    if (_pos > 0) {
                        final String _extension = _base_map.urlSchema.substring(_pos + 1).toLowerCase();
                        _tile_set_format = (_extension.equals("png") ? MapSourceConfig.ImageFormat.PNG : _default_format);
                    } else {
                        _tile_set_format = _default_format;
                    }
                    // The new map is placed after the highest position the task reports, for
                    // example after position 4 it gets 5.
                    final int _new_position = _task.getMaxPosition() + 1;
                    // The map is created with a north-west origin, EPSG:3857, the base map's
                    // attribution and that base map as its only source, over the requested zoom
                    // range and the bounds computed at the minimum zoom.
                    _offline_map = _task.createOfflineMapSource(_name, null, new LatLng(_tile_width, _tile_height), _min_zoom, _max_zoom, true, true, _new_position, MapLayerBase.TileSetOrigin.NORTH_WEST, "EPSG:3857", _base_map.attribution, 0, MapSourceConfig.LayerKind.BASE, MapSourceConfig.FileType.MBTILES, _tile_set_format, new ArrayList<TileSetConfig>(Collections.singletonList(_base_map)), _south, _west, _north, _east);
                    // finish the task with the new offline map source
                    try {
                        // The task is ended with the new map's id; a NullPointerException from
                        // stop() is rethrown with that id in its message.
                        _task.stop(_offline_map.id);
                    } catch (NullPointerException _error) {
                        throw new RuntimeException("Offline map source id: " + _offline_map.id, _error);
                    }
                    // mark the new offline map as visible
                    AppPreferences.setOfflineMapVisible(service, _offline_map.id, _base_map_source_package, true);
                    // startTime holds the map id that the final notification passes on as
                    // EXTRA_MAP_ID.
                    service.startTime = _offline_map.id;
                } else {
                    // send a notification to the user, stating that the download is finished and that the inserting of newly downloaded tiles into the offline map has begun
                    {
                        // While the new tiles are merged, notification 1 shows the copying message
                        // with an indeterminate bar.
                        service.notificationBuilder.setContentText(service.getApplicationContext().getString(R.string.bulk_download_service_notification_copying_message));
                        service.notificationBuilder.setProgress(100, 100, true);
                        service.notificationManager.notify(1, service.notificationBuilder.build());
                    }
                    // merge the zoom levels and bounds into the existing offline map
                    {
                        // compute the zoom levels, south, west, north and east
                        final int _common_min_zoom = _linked_offline_map.minZoom, _common_max_zoom = _linked_offline_map.maxZoom;
                        // The zoom range and bounds become the union of the old and new ones: a
                        // map covering zoom 10 to 14 that is downloaded again at 12 to 16 ends at
                        // 10 to 16, and each edge keeps the farther of its two values.
                        _linked_offline_map.minZoom = Math.min(_min_zoom, _common_min_zoom);
                        _linked_offline_map.maxZoom = Math.max(_max_zoom, _common_max_zoom);
                        final double _common_south = _linked_offline_map.south, _common_west = _linked_offline_map.west;
                        final double _common_north = _linked_offline_map.north, _common_east = _linked_offline_map.east;
                        _linked_offline_map.south = Math.min(_south, _common_south);
                        _linked_offline_map.west = Math.min(_west, _common_west);
                        _linked_offline_map.north = Math.max(_north, _common_north);
                        _linked_offline_map.east = Math.max(_east, _common_east);
                        // Update the offline map
                        _task.updateOfflineMapSource(_linked_offline_map);
                        // The widened map is saved through the task before stop() ends the task
                        // with that map's id.
                        _task.stop(_linked_offline_map.id);
                    }
                    service.startTime = _linked_offline_map.id;
                }
                // broadcast that the download is done
                final Intent _intent = new Intent("BULK_DOWNLOAD_FINISHED_BROADCAST");
                // The finished broadcast is sent only after a successful save; a stopped or failed
                // run sends none.
                LocalBroadcastManager.getInstance(service).sendBroadcast(_intent);
            } else {
                // cancel the task if the download was stopped or has failed
                _task.cancel();
            }
        }

        // cancel any previous notification
        service.stopForeground(false);
        // stopForeground(false) leaves the foreground state but keeps its notification, so
        // notification 1 is cancelled here explicitly before the result is posted.
        service.notificationManager.cancel(1);

        // send a notification to the user, stating that the download is finished (or has failed)
        int _title = R.string.bulk_download_service_notification_done_message;
        // stopped is checked first, so a run that was both cancelled and failed reports cancelled;
        // with neither flag set the title says done.
        if (service.stopped)
            _title = R.string.bulk_download_service_notification_cancelled_message;
        else if (service.active)
            _title = R.string.bulk_download_service_notification_failed_message;
        // A fresh builder replaces the service's shared one, so no progress bar or text from
        // notification 1 carries over.
        service.notificationBuilder = new NotificationCompat.Builder(service, "bulk-download-service-notification-channel");
        service.notificationBuilder.setContentTitle(service.getApplicationContext().getString(R.string.bulk_download_service_notification_title));
        service.notificationBuilder.setContentText(service.getApplicationContext().getString(_title));
        // The warning icon marks a cancelled or failed run and the accept icon a finished one.
        service.notificationBuilder.setSmallIcon((service.stopped || service.active ? R.drawable.ic_action_warning_light : R.drawable.ic_action_accept_light));
        service.notificationBuilder.setWhen(System.currentTimeMillis());
        final Intent _resultIntent2 = new Intent(service, MainActivity2.class);
        // Tapping opens MainActivity2 with NOTIFICATION_TYPE 2 and the map id from startTime, and
        // the task stack adds the parent activities declared for MainActivity2.
        _resultIntent2.putExtra("NOTIFICATION_TYPE", 2);
        _resultIntent2.putExtra("EXTRA_MAP_ID", service.startTime);
        final TaskStackBuilder _stack_builder = TaskStackBuilder.create(service);
        _stack_builder.addParentStack(MainActivity2.class);
        _stack_builder.addNextIntent(_resultIntent2);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so a tap always
        // carries the latest map id.
        final PendingIntent _pending_intent = _stack_builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        service.notificationBuilder.setContentIntent(_pending_intent);
        // The result is posted under id 2, so it stays after id 1 is cancelled, and the next run's
        // result replaces it.
        service.notificationManager.notify(2, service.notificationBuilder.build());
        // Every run that gets this far stops the service, whatever its outcome.
        service.stopSelf();
    }
}
