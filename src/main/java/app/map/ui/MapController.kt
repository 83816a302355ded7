/*
 * Drives an editable map screen: it builds fixed overlays such as the user position, accuracy
 * circle, route polylines and selection indicator, stacks tile layers from preferences, opens KML
 * documents onto the map, and answers the map's tap, drag and camera callbacks. While editing is
 * on, changes to markers, polylines, multi-polylines, polygons and ground overlays are recorded as
 * MapOverlayItem entries on an undo list capped at 100, and redoAction replays entries using the
 * same extras layouts the callbacks wrote. The loaded KML, base map and tile layers live in the
 * MapState view model, so they outlive configuration changes. KML parsing, track and route
 * fetching run on background threads and post results back to the UI thread. The fixed overlays
 * are created in onCreate but only added to the map in onDragCancelled, which also sets the
 * startup camera and loads the tile layers.
 */
package app.map.ui

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import app.prironor.api.PrironorApi.ApiClient
import app.mapdb.AppPreferences
import app.mapdb.WorkspaceFiles
import app.map.layers.MapLayerBase
import app.map.layers.MapSourceConfig
import app.map.layers.TileSetConfig
import app.map.layers.TileSource
import app.enums.EnumLookups
import app.prironor.api.PrironorApi
import app.map.ui.RefreshMarkersTask
import app.map.ui.ZoomingToLocationClearRunnable
import app.map.ui.TrackingPolylineTask
import app.map.ui.SetProgressRunnable
import app.map.ui.RestoreStateRunnable
import app.map.ui.TrackFetchRunnable
import app.map.ui.IntentHandler
import app.map.ui.ResetCallbackRunnable
import app.map.ui.ClearMarkerPhotosTask
import app.map.overlay.MapOverlayItem
import app.map.tile.CachedTileProvider
import app.map.tile.FileTileProvider
import app.map.tile.PluginTileSource
import app.map.tile.OnlineTileProvider
import app.map.tile.PluginTileProvider
import app.map.tile.AppUtils
import app.trek.dialog.MessageDialogFragment
import app.trek.dialog.TrekLoadingCrashedDialog
import app.ui.dialog.ListPickerDialog
import shared.utils.CommonUtils
import app.doc.element.Scale
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import com.at.prironor.model.entity.Route
import com.at.prironor.model.entity.RouteSearchResult
import com.at.prironor.model.entity.RouteStep
import com.at.prironor.model.entity.User
import app.map.overlay2.KmlWriter as KmlFile
import app.map.overlay2.KmlLimits
import app.map.overlay2.ParseTask
import app.map.overlay2.SizeClampTask
import app.map.overlay2.KmlParser
import app.map.overlay2.FeatureTouchController
import app.map.overlay2.SharedHolder
import app.kml.icon.CameraState
import app.kml.icon.MarkerData as CameraUpdate
import app.kml.icon.CircleShape
import app.kml.icon.TileProvider
import app.kml.icon.MarkerOverlay
import app.kml.icon.MultiPolylineOverlay
import app.kml.icon.PolygonOverlay
import app.kml.icon.PolylineOverlay
import app.kml.icon.RectangleOverlay
import app.kml.icon.TweenState as TileLayer
import app.kml.source.FileSource
import app.kml.source.StreamSource
import app.kml.source.UriSource
import app.kml.source.UrlSource
import com.at.msa.utils.BoundingBox
import com.at.msa.utils.GeoPoint
import com.at.msa.utils.LatLng
import com.at.msa.utils.MsaUtils
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.Polyline
import org.acra.ACRA
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

/**
 * Acts as the FeatureTouchController listener for the map it creates and as the touch listener
 * that onDragCancelled installs on the activity's touch view; the lint suppression covers onTouch
 * consuming events without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class MapController(@JvmField val activity: MainActivity2) : BaseFragment(), FeatureTouchController.FeatureEditListener,
    View.OnTouchListener {
    /**
     * Selection state for editing. The tap handlers call deselectAll before setting one of the
     * five selected fields, so normally at most one is non-null, and deselectAll relies on that to
     * take off the selected item's highlight.
     */
    @JvmField
    var selectedMultiPolyline: MultiPolylineOverlay? = null
    @JvmField
    var selectedPolygon: PolygonOverlay? = null
    @JvmField
    var selectedGroundOverlay: RectangleOverlay? = null
    @JvmField
    var selectedMarker: MarkerOverlay? = null
    /**
     * Guard for zoomToLocation: set when it starts a camera move so repeated calls are ignored,
     * and cleared at the start of every onCameraMoved call.
     */
    @JvmField
    var zoomingToLocation: Boolean = false
    /**
     * True between startEditing and stopEditing; the tap, long-press and click handlers branch on
     * it to select and change features instead of showing details.
     */
    @JvmField
    var isEditing: Boolean = false
    /**
     * Set in refreshRoutesInBox, which starts no new fetch thread while it is true.
     */
    @JvmField
    var isLoadingRoutes: Boolean = false
    /**
     * Set by the debounced camera timer when it fires while isLoadingRoutes is true, marking that
     * the visible area changed during a fetch.
     */
    @JvmField
    var routesRefreshPending: Boolean = false
    /**
     * Built once in onCreate and added to the map under fixed ids in onDragCancelled; reading any
     * lateinit overlay before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var customCircle: CircleShape
    lateinit var userLocationMarker: MarkerOverlay
    lateinit var userLocationAccuracyCircle: CircleShape
    lateinit var pointOfInterestMarker: MarkerOverlay
    lateinit var selectedMarkerIndicator: MarkerOverlay
    lateinit var remoteRouteMarker: MarkerOverlay
    lateinit var remoteRouteMultiPolyline: MultiPolylineOverlay
    /**
     * Source of the route drawn on localRouteMultiPolyline; clearLocalRoute resets it to null, and
     * taps on the local route open its details only while it is set.
     */
    @JvmField
    var localRouteSource: StreamSource? = null
    lateinit var localRouteMultiPolyline: MultiPolylineOverlay
    lateinit var trackingMultiPolyline: MultiPolylineOverlay
    lateinit var polylineAdditionalInfoMarker: MarkerOverlay
    @JvmField
    var selectedPolyline: PolylineOverlay? = null

    /**
     * Resolved on first use from the activity's view-model store, so MapState, with the loaded KML
     * and tile layers, outlives configuration changes that recreate this controller.
     */
    private val mapStateProvider: Lazy<MapState> = activity.viewModels()

    /**
     * Created while the controller is constructed, so it exists before onCreate runs; it is given
     * the activity, its fragment manager, this controller as listener and the mapContainer view
     * id.
     */
    @JvmField val msaMap: FeatureTouchController = SharedHolder.getInstance().createMap(
        activity, activity.supportFragmentManager, this, R.id.mapContainer
    )
    /**
     * Markers kept here are removed from the map, and the list emptied, by clearStagedMarkers.
     */
    @JvmField
    val stagedMarkers = ArrayList<MarkerOverlay>()
    /**
     * Step markers of the local route; clearLocalRoute removes each one from the map and empties
     * the list.
     */
    @JvmField
    val localRouteMarkers = ArrayList<MarkerOverlay>()
    /**
     * Markers read from the workspace markers file by restoreTrackingMarkers and added under ids
     * tracking-marker#0, tracking-marker#1 and so on.
     */
    @JvmField
    val trackingMarkers = ArrayList<MarkerOverlay>()
    /**
     * Undo stack of edit actions, newest last. pushEditAction appends and trims it to 100 entries
     * by dropping the oldest; redoAction moves entries back here.
     */
    @JvmField
    val undoActions = ArrayList<MapOverlayItem>()
    /**
     * Redo stack, newest last; any new edit clears it, and redoAction pops from its end.
     */
    @JvmField
    val redoActions = ArrayList<MapOverlayItem>()
    /**
     * Starts from the saved routes preference; while true, camera moves, resumes and restores
     * trigger a refresh of routes in the visible box.
     */
    @JvmField
    var trackingEnabled: Boolean = AppPreferences.isMustShowRoutes(activity)
    /**
     * Debounce timer for route refreshes. A java.util.Timer cannot schedule again once cancelled,
     * so onCameraMoved replaces it with a new one after each cancel.
     */
    var refreshTimer = Timer()
    /**
     * Markers whose visibility setTrackingEnabled switches together with route tracking.
     */
    @JvmField
    val visibilityMarkers = ArrayList<MarkerOverlay>()

    /**
     * Moves the selection indicator onto the marker and records a MARKER_MOVED action holding the
     * position before and after; redoAction later reapplies the new position from it.
     */
    override fun onMarkerTap(marker: MarkerOverlay, previousPosition: LatLng) {
        showSelectedMarker(marker)
        val action = MapOverlayItem(
            marker.id, MapOverlayItem.MapActionType.MARKER_MOVED, null, previousPosition, marker.position, null, null
        )
        pushEditAction(action)
    }

    /**
     * Empties the local route polyline, forgets its source, hides it and removes its step markers,
     * leaving the polyline overlay itself on the map for reuse.
     */
    fun clearLocalRoute() {
        localRouteMultiPolyline.setPoints(ArrayList())
        localRouteSource = null
        setLocalRouteVisible(false)
        for (marker in localRouteMarkers) {
            msaMap.removeMarker(marker)
        }
        localRouteMarkers.clear()
    }

    /**
     * Builds bounds from every non-null point of every segment, then animates the camera to them
     * over 200 ms with 70 dp padding.
     */
    fun zoomToMultiPolyline(multiPolyline: MultiPolylineOverlay) {
        val bounding = BoundingBox.Builder()
        for (i in 0 until multiPolyline.points.size) {
            for (j in 0 until multiPolyline.points[i].size) {
                val latLng: LatLng? = multiPolyline.getPointAt(i, j)
                if (latLng != null) {
                    bounding.include(latLng)
                }
            }
        }
        msaMap.animateCamera(CameraUpdate(bounding.build(), CommonUtils.dpToPx(activity, 70)), 200L, null)
    }

    /**
     * Removes every feature of the loaded KML from the map and then clears MapState.kmlFile.
     * Markers and polygons go through the map's remove methods; polylines, multi-polylines and
     * ground overlays have their native objects removed here and are dropped from the map's own
     * lists. Does nothing when no KML is loaded.
     */
    fun clearKmlFile() {
        val ref = mapState().kmlFile
        if (ref != null) {
            val map = msaMap
            for (marker in ref.markers) {
                map.removeMarker(marker)
            }
            for (item in ref.polylines) {
                // Holding the map's monitor keeps the native removal and the list removal together
                // relative to other code synchronized on the same map, such as invalidateMap.
                synchronized(map) {
                    val nativePolyline = item.nativeObject as Polyline?
                    nativePolyline?.remove()
                    map.polylines.remove(item)
                }
            }
            for (item in ref.multiPolylines) {
                synchronized(map) {
                    // A multi-polyline's native object is a list with one native Polyline per
                    // element, so each element is removed in turn.
                    val nativePolylines = item.nativeObject as ArrayList<*>?
                    if (nativePolylines != null) {
                        for (obj in nativePolylines) {
                            (obj as Polyline).remove()
                        }
                    }
                    map.multiPolylines.remove(item)
                }
            }
            for (item in ref.polygons) {
                map.removePolygon(item)
            }
            for (item in ref.groundOverlays) {
                // A ground overlay also owns a border polygon and drag handle markers, which are
                // removed together with its native image.
                synchronized(map) {
                    map.removePolygon(item.border)
                    for (marker in item.handles) {
                        map.removeMarker(marker)
                    }
                    val nativeOverlay = item.nativeObject as GroundOverlay?
                    nativeOverlay?.remove()
                    map.groundOverlays.remove(item)
                }
            }
            // The reference is dropped only after every loop above has run, since each loop reads
            // the file's feature lists.
            mapState().kmlFile = null
            hidePolylineInfoMarker()
        }
    }

    /**
     * Records a GROUND_OVERLAY_MOVED action whose extras hold the bounds as JSON, previous first
     * and new second; redoAction reads index 1 to reapply the move.
     */
    override fun onRectangleTap(groundOverlay: RectangleOverlay, previousBounds: BoundingBox) {
        val action = MapOverlayItem(
            groundOverlay.id, MapOverlayItem.MapActionType.GROUND_OVERLAY_MOVED, null, null, null, null,
            arrayOf<Serializable?>(previousBounds.toJson(), groundOverlay.bounds.toJson())
        )
        pushEditAction(action)
    }

    /**
     * Builds a hidden step marker with its icon and info window anchored near the centre; it is
     * not added to the map here.
     */
    fun createRouteStepMarker(step: RouteStep, bitmap: Bitmap): MarkerOverlay {
        val marker = SharedHolder.getInstance().createMarker()
        marker.setPosition(step.point.latLng)
        marker.setTitle(step.title)
        marker.setIcon(bitmap)
        marker.setIconAnchor(Scale(0.5, 0.5))
        marker.setInfoWindowAnchor(Scale(0.5, 0.6))
        marker.setVisible(false)
        return marker
    }

    fun getBaseMapSource(): TileSetConfig {
        return mapState().baseMapSource
    }

    /**
     * Handles a marker tap. In editing mode the marker becomes the selection, with the indicator
     * drawn over it. Otherwise the panel closes, following stops unless the user's own marker was
     * tapped, and the id prefix decides what the details panel shows; taps on the polyline info
     * marker go no further.
     */
    override fun onMarkerEvent(marker: MarkerOverlay) {
        if (isEditing) {
            deselectAll()
            selectedMarker = marker
            marker.clickable = true
            showSelectedMarker(selectedMarker!!)
            activity.invalidateOptionsMenu()
        } else {
            if (activity.panelDelegate.isOpen) {
                activity.panelDelegate.close()
            }
            if (marker.id != userLocationMarker.id) {
                activity.locationDelegate.stopFollowing()
            }
            if (marker.id != polylineAdditionalInfoMarker.id) {
                hidePolylineInfoMarker()

                // A second tap on the marker already shown in details only recentres on it with
                // 171 dp padding and clears userMovedCamera, instead of reopening the details.
                if (activity.detailsDelegate.isShown() && marker.id == activity.detailsDelegate.selectedMarker?.id) {
                    activity.detailsDelegate.centerOn(
                        marker.position, CommonUtils.dpToPx(activity, 171), null
                    )
                    activity.detailsDelegate.userMovedCamera = false
                    return
                }

                // Prefix checks run in this order: clusters zoom to their bounds once the details
                // hide, route markers open that remote route, remote step markers do nothing,
                // local step markers open the local route when details are closed, and anything
                // else shows as a plain marker.
                if (marker.id.startsWith("remote-route-cluster#")) {
                    activity.detailsDelegate.hide(MarkerBoundsZoomTask(marker, this))
                } else if (marker.id.startsWith("remote-route-marker#")) {
                    activity.detailsDelegate.showRemoteRoute(marker.id, null)
                } else if (!marker.id.startsWith("remote-route-step-marker#")) {
                    if (marker.id.startsWith("local-route-step-marker#")) {
                        if (!activity.detailsDelegate.isShown()) {
                            localRouteSource?.let { activity.detailsDelegate.showLocalRoute(it, null) }
                        }
                    } else {
                        // Markers whose id starts with the loaded KML source's name show as
                        // markers and return here; all other markers reach the same showMarker
                        // call below.
                        val sourceName = mapState().kmlFile?.source?.name
                        if (sourceName != null && marker.id.startsWith(mapState().kmlFile!!.source!!.name)) {
                            activity.detailsDelegate.showMarker(marker)
                            return
                        }
                        activity.detailsDelegate.showMarker(marker)
                    }
                }
            }
        }
    }

    /**
     * Read from MapState, where the lateinit field is first set by reloadMapSources, so reading
     * this earlier throws.
     */
    val baseMapPackage: String
        get() = mapState().baseMapSourcePackage

    /**
     * Builds each fixed overlay with its style and an initial hidden or default state, then
     * registers the fragment result listeners for the editing and route search dialogs. The
     * overlays are not on the map yet; onDragCancelled adds them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        userLocationMarker = SharedHolder.getInstance().createMarker()
        userLocationMarker.setVisible(false)
        userLocationMarker.setFlat(true)
        userLocationMarker.setPosition(LatLng(0.0, 0.0))
        userLocationMarker.setIcon(
            BitmapFactory.decodeResource(activity.resources, R.drawable.user_location_marker)
        )
        userLocationMarker.setIconAnchor(Scale(0.5, 0.5))
        userLocationMarker.setInfoWindowAnchor(Scale(0.5, 0.5))

        // The accuracy circle, the custom circle and the tracking line use z-index 1000001, one
        // above the route polylines at 1000000, so they draw on top of routes.
        userLocationAccuracyCircle = SharedHolder.getInstance().createCircle()
        userLocationAccuracyCircle.setFillColor(Color.parseColor("#7782beda"))
        userLocationAccuracyCircle.setStrokeColor(Color.parseColor("#771b5c7a"))
        userLocationAccuracyCircle.setStrokeWidth(2.0)
        userLocationAccuracyCircle.setVisible(false)
        userLocationAccuracyCircle.setZIndex(1000001)
        userLocationAccuracyCircle.setCenter(LatLng(0.0, 0.0))

        pointOfInterestMarker = SharedHolder.getInstance().createMarker()
        pointOfInterestMarker.setIconAnchor(Scale(0.5, 0.0))
        pointOfInterestMarker.setIcon(MsaUtils.drawableToBitmapMarker(activity))

        customCircle = SharedHolder.getInstance().createCircle()
        customCircle.setStrokeColor(CommonUtils.getColorCompat(activity, R.color.colorPrimary))
        customCircle.setStrokeWidth(4.0)
        customCircle.setZIndex(1000001)
        // The custom circle is shown only when both a saved centre and radius exist and the
        // enabled and visible preferences are both true; otherwise it sits hidden at 0,0 until
        // setCustomCircleVisible changes it.
        val customLocation = AppPreferences.getHomeCircleCenter(activity)
        val customRadius = AppPreferences.getHomeCircleRadius(activity)
        if (customLocation != null && customRadius != null) {
            customCircle.setCenter(customLocation)
            customCircle.setVisible(
                AppPreferences.isHomeCircleEnabled(activity) && AppPreferences.isHomeCircleVisible(activity)
            )
            customCircle.setRadius(customRadius.toDouble())
        } else {
            customCircle.setCenter(LatLng(0.0, 0.0))
            customCircle.setVisible(false)
        }

        // The tracking line is red and 10 wide, and starts hidden.
        trackingMultiPolyline = SharedHolder.getInstance().createMultiPolyline()
        trackingMultiPolyline.setColor(Color.RED)
        trackingMultiPolyline.setZIndex(1000001)
        trackingMultiPolyline.setWidth(10.0)
        trackingMultiPolyline.setVisible(false)

        // Flat and hidden at first; updatePolylineInfo sets its icon, position and snippet each
        // time a line point is shown.
        polylineAdditionalInfoMarker = SharedHolder.getInstance().createMarker()
        polylineAdditionalInfoMarker.setVisible(false)
        polylineAdditionalInfoMarker.setFlat(true)
        polylineAdditionalInfoMarker.setPosition(LatLng(0.0, 0.0))
        polylineAdditionalInfoMarker.setIconAnchor(Scale(0.5, 0.5))
        polylineAdditionalInfoMarker.setInfoWindowAnchor(Scale(0.5, 0.6))
        polylineAdditionalInfoMarker.infoWindowMode = 2

        // The selection indicator starts hidden; showSelectedMarker positions it over the selected
        // marker.
        selectedMarkerIndicator = SharedHolder.getInstance().createMarker()
        selectedMarkerIndicator.setVisible(false)
        selectedMarkerIndicator.setPosition(LatLng(0.0, 0.0))
        selectedMarkerIndicator.setIcon(
            BitmapFactory.decodeResource(activity.resources, R.drawable.marker_selection)
        )

        // The remote and local route lines share colour, width and z-index 1000000 and start
        // hidden; setRemoteRouteVisible and setLocalRouteVisible switch them.
        remoteRouteMultiPolyline = SharedHolder.getInstance().createMultiPolyline()
        remoteRouteMultiPolyline.setColor(CommonUtils.getColorCompat(activity, R.color.colorPrimary))
        remoteRouteMultiPolyline.setZIndex(1000000)
        remoteRouteMultiPolyline.setWidth(10.0)
        remoteRouteMultiPolyline.setVisible(false)

        remoteRouteMarker = SharedHolder.getInstance().createMarker()
        remoteRouteMarker.setPosition(LatLng(0.0, 0.0))
        // The remote route icon is sized to 24 dp square; setRemoteRouteIcon later swaps the
        // bitmap according to the publication state.
        remoteRouteMarker.iconWidth = CommonUtils.dpToPx(activity, 24)
        remoteRouteMarker.iconHeight = CommonUtils.dpToPx(activity, 24)
        remoteRouteMarker.setIcon(
            CommonUtils.drawableToBitmap(CommonUtils.getDrawableCompat(activity, R.drawable.ic_routes_round))
        )
        remoteRouteMarker.setVisible(false)

        localRouteMultiPolyline = SharedHolder.getInstance().createMultiPolyline()
        localRouteMultiPolyline.setColor(CommonUtils.getColorCompat(activity, R.color.colorPrimary))
        localRouteMultiPolyline.setZIndex(1000000)
        localRouteMultiPolyline.setWidth(10.0)
        localRouteMultiPolyline.setVisible(false)

        // Each key is the tag or request key used by a dialog; EDITION_MODE_ADD_FEATURE_DIALOG
        // matches the tag onMapLongPress shows its picker with. Passing the activity as lifecycle
        // owner ties each listener to the activity's lifecycle.
        activity.supportFragmentManager.setFragmentResultListener(
            "EDITION_MODE_ADD_FEATURE_DIALOG",
            activity,
            MapResultListener(this),
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "EDITION_MODE_EDIT_POLYLINE_ATTRIBUTES_DIALOG",
            activity,
            ColorWidthResultListener(this),
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "EDITION_MODE_EDIT_MULTI_POLYLINE_ATTRIBUTES_DIALOG",
            activity,
            RouteStyleResultListener(this),
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "EDITION_MODE_EDIT_POLYGON_ATTRIBUTES_DIALOG",
            activity,
            StrokeStyleResultListener(this),
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "EDITION_MODE_EDIT_MARKER_ATTRIBUTES_DIALOG",
            activity,
            EditMarkerResultListener(this),
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "EDITION_MODE_EDIT_GROUND_OVERLAY_ATTRIBUTES_DIALOG",
            activity,
            OpacityResultListener(this),
        )
        activity.supportFragmentManager.setFragmentResultListener(
            "ROUTE_SEARCH_RESULT_DIALOG",
            activity,
            SearchResultListener(this),
        )
    }

    /** True while a KML file is shown and not being edited. */
    fun isKmlReadOnly(): Boolean = mapState().kmlFile != null && !isEditing

    fun getKmlFile(): KmlFile? {
        return mapState().kmlFile
    }

    /**
     * Keeps the zoom text, scale bar and compass in step with the camera and, for user gestures,
     * notes that the camera was moved. A pure pan stops location following, while zoom, rotation
     * or tilt changes keep it. When tracking is on, a 300 ms timer debounces the route refresh.
     */
    override fun onCameraMoved(
        reason: FeatureTouchController.CameraMoveReason,
        position: CameraState,
        targetChanged: Boolean,
        tiltChanged: Boolean,
        bearingChanged: Boolean,
        zoomChanged: Boolean
    ) {
        zoomingToLocation = false
        if (activity.isMapReady) {
            // The zoom level is shown truncated: 12.8 shows as 12.
            activity.mapControlsDelegate.binding.zoomLevelText.text = position.zoom.toInt().toString()
            val scaleView = activity.mapControlsDelegate.binding.scaleView
            // The scale view takes the latitude as well as the zoom, since ground distance per
            // pixel shrinks away from the equator.
            val scaleState = scaleView.state
            scaleState.zoom = position.zoom
            scaleState.latitude = position.target.latitude
            scaleView.update()
            activity.mapControlsDelegate.refresh()
            if (reason == FeatureTouchController.CameraMoveReason.USER_GESTURE) {
                if (targetChanged) {
                    activity.detailsDelegate.userMovedCamera = true
                }
                if (targetChanged && !zoomChanged && !bearingChanged && !tiltChanged) {
                    activity.locationDelegate.stopFollowing()
                }
                if (bearingChanged || tiltChanged) {
                    // The compass is made visible only when the top bar is fully opaque, but its
                    // bearing and tilt are updated either way.
                    if (activity.ui.topBar.container.alpha == 1.0f) {
                        activity.compassDelegate.setVisible(true)
                    }
                    activity.compassDelegate.update(position.bearing, position.tilt)
                }
            }
        }
        if (trackingEnabled) {
            // Every camera event cancels the pending refresh, so only the last move in a burst
            // triggers one, 300 ms after it.
            refreshTimer.cancel()
            refreshTimer = Timer()
            // Debounce the routes refresh until the camera stops moving.
            refreshTimer.schedule(object : TimerTask() {
                override fun run() {
                    val controller = this@MapController
                    // Runs on the timer's thread: while a fetch is in flight it only marks a
                    // refresh as pending; otherwise it hands the refresh to the UI thread.
                    if (controller.isLoadingRoutes) {
                        controller.routesRefreshPending = true
                    } else {
                        controller.activity.runOnUiThread(RoutesRefreshRunnable(controller))
                    }
                }
            }, 300L)
        }
    }

    val msaMapInternal: FeatureTouchController
        get() = msaMap

    /**
     * The camera getters assert that a camera position exists; the non-null assertion throws when
     * getCameraPosition returns null.
     */
    val cameraBearing: Float
        get() = msaMap.getCameraPosition()!!.bearing

    /**
     * Stores the segment index in extras[0] and the point's current position as the new position,
     * matching what redoAction reads for MULTI_POLYLINE_POINT_MOVED.
     */
    override fun onMultiPolylinePointDragEnd(
        multiPolyline: MultiPolylineOverlay, segmentIndex: Int, pointIndex: Int, previousPosition: LatLng
    ) {
        val action = MapOverlayItem(
            multiPolyline.id,
            MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_MOVED,
            null,
            previousPosition,
            multiPolyline.points[segmentIndex][pointIndex].latLng,
            pointIndex,
            arrayOf<Serializable?>(segmentIndex)
        )
        pushEditAction(action)
    }

    val cameraTilt: Float
        get() = msaMap.getCameraPosition()!!.tilt

    /**
     * Same extras layout as onRectangleTap, old bounds then new, but typed GROUND_OVERLAY_RESIZED;
     * redoAction handles both types alike.
     */
    override fun onRectangleChanged(groundOverlay: RectangleOverlay, previousBounds: BoundingBox) {
        val action = MapOverlayItem(
            groundOverlay.id, MapOverlayItem.MapActionType.GROUND_OVERLAY_RESIZED, null, null, null, null,
            arrayOf<Serializable?>(previousBounds.toJson(), groundOverlay.bounds.toJson())
        )
        pushEditAction(action)
    }

    val currentZoom: Float
        get() = msaMap.getCameraPosition()!!.zoom

    /**
     * Builds a seven-field id joined by '#': prefix, source name, route id, centre latitude,
     * centre longitude, publication state name and the editable flag. For example, a route with id
     * 42 centred at 48.1, 16.3 gives remote-route-marker#<source>#42#48.1#16.3#<state>#false. The
     * non-null assertions throw when the source or publication state is null.
     */
    fun getRemoteRouteMarkerId(user: User?, routeSearchResult: RouteSearchResult): String {
        val source = routeSearchResult.source!!
        val center = routeSearchResult.center
        val publicationState = routeSearchResult.publicationState!!
        return "remote-route-marker#" + source.name + "#" + routeSearchResult.id.toString() + "#" +
                center.latitude + "#" + center.longitude + "#" + publicationState.name + "#" +
                isRouteEditableByUser(user, routeSearchResult)
    }

    fun onMapLayout() {
        activity.updateBottomOffset()
    }

    /**
     * Highest z-index among the route tile layers, but never below 0: with no layers, or only
     * negative ones, it returns 0.
     */
    fun getMaxRouteOrder(): Int {
        var maxOrder = 0
        for (layer in mapState().routeLayers) {
            val order = layer.zIndex
            if (order > maxOrder) {
                maxOrder = order
            }
        }
        return maxOrder
    }

    /**
     * Reloads all tile layers from the current preferences each time the screen resumes, then
     * refreshes routes when tracking is on.
     */
    override fun onResume() {
        reloadMapSources()
        if (trackingEnabled) {
            refreshRoutesInBox()
        }
    }

    /**
     * Starts from the route maximum plus one and raises it to any higher overlay z-index. Example:
     * route layers at 3 and 5 with overlays at 6 give 6; with no overlays it is also 6, so callers
     * adding one more get a z-index above every tile layer.
     */
    fun getMaxSourceOrder(): Int {
        var maxOrder = getMaxRouteOrder() + 1
        for (layer in mapState().overlayLayers) {
            val order = layer.zIndex
            if (order > maxOrder) {
                maxOrder = order
            }
        }
        return maxOrder
    }

    /**
     * Every read of MapState goes through here, so the lazy view model is resolved only when first
     * needed.
     */
    fun mapState(): MapState {
        return mapStateProvider.value
    }

    /** Returns the slippy map tile containing the given screen point at the given zoom level. */
    fun getTileCoordinates(screenPoint: Point, zoom: Int): Point {
        // The screen point becomes a geographic position first; the tile then follows from that
        // position and the given zoom alone, not from the camera's zoom.
        val latLng = msaMap.screenToLatLng(
            com.at.msa.utils.Point(screenPoint.x.toDouble(), screenPoint.y.toDouble())
        )
        // 2 to the power of zoom tiles per axis; zoom 3 gives 8.
        val tilesCount = 1 shl zoom
        // Longitude maps linearly to x. At zoom 1 with longitude 0: (0 + 180) / 360 * 2 = 1, so x
        // = 1. Longitude 180 would give 2, which the clamp below pulls back to 1.
        var x = floor((latLng.longitude + 180.0) / 360.0 * tilesCount).toInt()
        if (x < 0) {
            x = 0
        }
        if (x >= tilesCount) {
            x = tilesCount - 1
        }
        val latitude = latLng.latitude
        val latitudeRadians = Math.toRadians(latitude)
        // Web Mercator latitude to y, with y growing southward. At latitude 0, ln(1 / cos 0 + tan
        // 0) = ln 1 = 0, so y = floor(0.5 * 2) = 1 at zoom 1; latitudes beyond the projection's
        // range fall outside 0 to tilesCount - 1 and are clamped.
        var y = floor(
            (1.0 - ln(1.0 / cos(latitudeRadians) + tan(latitudeRadians)) / PI) / 2.0 * tilesCount
        ).toInt()
        if (y < 0) {
            y = 0
        }
        if (y >= tilesCount) {
            y = tilesCount - 1
        }
        return Point(x, y)
    }

    /**
     * In editing mode a long press extends the selected feature, trying the polyline, then the
     * multi-polyline, then the polygon; with nothing selected it offers a picker for adding a new
     * feature. Outside editing it shows the pressed location in details.
     */
    override fun onMapLongPress(latLng: LatLng) {
        if (isEditing) {
            var handled = false
            val polyline = selectedPolyline
            if (polyline != null) {
                val latLngs = polyline.points
                val pointA = latLngs[0].latLng
                val pointB = latLngs[latLngs.size - 1].latLng
                val distanceA = MsaUtils.distance(latLng, pointA)
                val distanceB = MsaUtils.distance(latLng, pointB)
                // The new point goes to the nearer end: appended after the last point when that
                // end is closer, otherwise inserted at index 0.
                val index = if (distanceA > distanceB) latLngs.size else 0
                val timeStampA = polyline.points[0].timeStamp
                val timeStampB = polyline.points[polyline.points.size - 1].timeStamp
                val timeStamp: Date?
                if (timeStampA != null && timeStampB != null) {
                    // Estimate the time of the new point from the average speed along the polyline.
                    var totalDistance = 0.0
                    for (i in 1 until latLngs.size) {
                        totalDistance += MsaUtils.dist(latLngs[i - 1].latLng, latLngs[i].latLng)
                    }
                    // Speed is distance per millisecond over the whole line. Example: 1000 m over
                    // 500000 ms gives 0.002 m/ms; a point pressed 100 m from the first point is
                    // 50000 ms away, so its time stamp is 50 s before the first point, or 50 s
                    // after the last point when added at that end.
                    val speed = totalDistance / (timeStampB.time - timeStampA.time)
                    val from = if (distanceA > distanceB) polyline.points.size - 1 else 0
                    val timeDiff = (MsaUtils.dist(polyline.points[from].latLng, latLng) / speed).toLong()
                    val time = polyline.points[from].timeStamp.time
                    timeStamp = Date(timeDiff * (if (from == 0) -1 else 1) + time)
                } else {
                    timeStamp = null
                }
                polyline.insertPoint(index, latLng, timeStamp, null)
                // The action keeps the time stamp in extras[0] and a null altitude in extras[1],
                // the layout redoAction reads for POLYLINE_POINT_ADDED.
                val action = MapOverlayItem(
                    polyline.id, MapOverlayItem.MapActionType.POLYLINE_POINT_ADDED,
                    latLng, null, null, if (distanceA > distanceB) latLngs.size - 1 else 0,
                    arrayOf<Serializable?>(timeStamp, null)
                )
                pushEditAction(action)
                handled = true
            }
            if (!handled) {
                // For a multi-polyline the nearest endpoint across all segments wins. The strict
                // comparisons mean ties keep the earlier segment, and within one segment its start
                // beats its end.
                val multiPolyline = selectedMultiPolyline
                if (multiPolyline != null) {
                    var minDist: Double? = null
                    var selectedIndex = -1
                    var selectedPart = -1
                    for (i in 0 until multiPolyline.points.size) {
                        val latLngs = multiPolyline.points[i]
                        val pointA = latLngs[0].latLng
                        val pointB = latLngs[latLngs.size - 1].latLng
                        val distanceA = MsaUtils.distance(latLng, pointA)
                        val distanceB = MsaUtils.distance(latLng, pointB)
                        if (minDist == null || distanceA < minDist) {
                            minDist = distanceA
                            selectedIndex = 0
                            selectedPart = i
                        }
                        if (distanceB < minDist!!) {
                            minDist = distanceB
                            selectedIndex = latLngs.size
                            selectedPart = i
                        }
                    }
                    // An end index equal to the segment's size appends the point after its last
                    // point; 0 inserts it before the first.
                    val part = multiPolyline.points[selectedPart]
                    val timeStampA = part[0].timeStamp
                    val timeStampB = part[part.size - 1].timeStamp
                    val timeStamp: Date?
                    if (timeStampA != null && timeStampB != null) {
                        // The distance sums every segment, while the elapsed time comes from the
                        // chosen segment's first and last stamps, so the speed is total length
                        // over that segment's duration.
                        var totalDistance = 0.0
                        for (latLngs in multiPolyline.points) {
                            for (i in 1 until latLngs.size) {
                                totalDistance += MsaUtils.dist(latLngs[i - 1].latLng, latLngs[i].latLng)
                            }
                        }
                        val speed = totalDistance / (timeStampB.time - timeStampA.time)
                        val from = if (selectedIndex != 0) multiPolyline.points[selectedPart].size - 1 else 0
                        val timeDiff = (MsaUtils.dist(
                            multiPolyline.points[selectedPart][from].latLng, latLng
                        ) / speed).toLong()
                        val time = multiPolyline.points[selectedPart][from].timeStamp.time
                        timeStamp = Date(timeDiff * (if (from == 0) -1 else 1) + time)
                    } else {
                        timeStamp = null
                    }
                    multiPolyline.insertPoint(selectedPart, selectedIndex, latLng, timeStamp, null)
                    // Extras hold segment index, time stamp and a null altitude, the order in
                    // which redoAction casts them for MULTI_POLYLINE_POINT_ADDED.
                    val action = MapOverlayItem(
                        multiPolyline.id,
                        MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_ADDED,
                        latLng,
                        null,
                        null,
                        selectedIndex,
                        arrayOf<Serializable?>(selectedPart, timeStamp, null)
                    )
                    pushEditAction(action)
                    handled = true
                }
            }
            if (!handled) {
                // A polygon's point list repeats its first vertex at the end, so the search below
                // stops before the last entry and compares only real vertices.
                val polygon = selectedPolygon
                if (polygon != null) {
                    val latLngs = polygon.points
                    val lastIndex = latLngs.size - 1
                    var nearestIndex = -1
                    var secondNearestIndex = -1
                    if (lastIndex > 0) {
                        var nearest: LatLng? = null
                        var secondNearest: LatLng? = null
                        // Keep the two vertices closest to the pressed point.
                        for (i in 0 until lastIndex) {
                            val vertex = latLngs[i]
                            if (nearest == null) {
                                nearestIndex = i
                                nearest = vertex
                            } else if (secondNearest == null) {
                                secondNearestIndex = i
                                secondNearest = vertex
                            } else {
                                // Once both slots are filled, a vertex closer than either one
                                // replaces whichever of the two is farther from the pressed point;
                                // on equal distances the nearest slot is the one replaced.
                                val dist = MsaUtils.distance(latLng, vertex)
                                val nearestDist = MsaUtils.distance(latLng, nearest)
                                val secondNearestDist = MsaUtils.distance(latLng, secondNearest)
                                if (dist < nearestDist || dist < secondNearestDist) {
                                    if (nearestDist < secondNearestDist) {
                                        secondNearestIndex = i
                                        secondNearest = vertex
                                    } else {
                                        nearestIndex = i
                                        nearest = vertex
                                    }
                                }
                            }
                        }
                    }
                    // Handles the edge between the last real vertex and the first. Example with
                    // [A,B,C,D,A]: nearest A (0) and D (3) turn index 0 into 4, so the point is
                    // inserted at 4, between D and the closing A. For B (1) and C (2) it goes in
                    // at 2.
                    if (nearestIndex == 0 && secondNearestIndex == latLngs.size - 2) {
                        nearestIndex = latLngs.size - 1
                    } else if (nearestIndex == latLngs.size - 2 && secondNearestIndex == 0) {
                        secondNearestIndex = latLngs.size - 1
                    }
                    // Inserted right after the lower of the two indices; with fewer than two real
                    // vertices at least one index stays -1, so the point lands at index 0.
                    val newPos = min(nearestIndex, secondNearestIndex) + 1
                    latLngs.add(newPos, latLng)
                    polygon.setPoints(latLngs)
                    val action = MapOverlayItem(
                        polygon.id, MapOverlayItem.MapActionType.POLYGON_POINT_ADDED, latLng,
                        null, null, newPos, null
                    )
                    pushEditAction(action)
                    handled = true
                }
            }
            // Nothing selected: a short vibration and a list picker for marker, polyline or
            // polygon. The pressed position travels in the picker's extra arguments, and the
            // choice comes back through the EDITION_MODE_ADD_FEATURE_DIALOG listener registered in
            // onCreate.
            if (!handled) {
                AppUtils.vibrate(activity, 50L)
                val title = activity.getString(R.string.main_activity_add_new_feature_dialog_title)
                val items = arrayOf(
                    activity.getString(R.string.main_activity_menu_action_edit_trek_add_marker),
                    activity.getString(R.string.main_activity_menu_action_edit_trek_add_polyline),
                    activity.getString(R.string.main_activity_menu_action_edit_trek_add_polygon)
                )
                val args = bundleOf("latLng" to latLng)
                val pickerDialog = ListPickerDialog()
                val pickerArgs = Bundle(3)
                pickerArgs.putString("EXTRA_TITLE", title)
                pickerArgs.putStringArray("EXTRA_ITEMS", items)
                pickerArgs.putBundle("EXTRA_EXTRA_ARGUMENTS", args)
                pickerDialog.arguments = pickerArgs
                pickerDialog.show(activity.supportFragmentManager, "EDITION_MODE_ADD_FEATURE_DIALOG")
            }
        } else if (activity.popupDelegate.binding.root.visibility != View.VISIBLE) {
            // Reached only outside editing and while the popup is not visible.
            AppUtils.vibrate(activity, 50L)
            activity.locationDelegate.stopFollowing()
            activity.detailsDelegate.showLocation(latLng)
            hidePolylineInfoMarker()
        }
    }

    fun getTrackingMultiPolylineId(): String {
        return trackingMultiPolyline.id
    }

    /**
     * Hides the selection indicator while the marker is dragged, since it would otherwise stay at
     * the old position.
     */
    override fun onMarkerDragStart(marker: MarkerOverlay) {
        selectedMarkerIndicator.setVisible(false)
    }

    /**
     * Invalidates the map while holding its monitor, the same lock clearKmlFile takes when
     * removing native objects.
     */
    fun invalidateMap() {
        synchronized(msaMap) {
            msaMap.invalidate()
        }
    }

    fun hidePolylineInfoMarker() {
        polylineAdditionalInfoMarker.setVisible(false)
    }

    fun hideUserLocation() {
        userLocationMarker.setVisible(false)
        userLocationAccuracyCircle.setVisible(false)
    }

    /**
     * In editing mode the polygon is selected and its stroke widened by 4, which deselectAll takes
     * off again. Otherwise the camera fits the polygon with 114 dp padding and, unless it is
     * already the polygon in details, the details are reset and its area is computed on a new
     * thread.
     */
    override fun onPolygonVertexSelected(polygon: PolygonOverlay, pointIndex: Int) {
        if (isEditing) {
            deselectAll()
            selectedPolygon = polygon
            polygon.clickable = true
            selectedPolygon!!.editable = true
            val selected = selectedPolygon!!
            selected.setStrokeWidth(selected.strokeWidth + 4)
            activity.invalidateOptionsMenu()
        } else {
            val padding = CommonUtils.dpToPx(activity, 114)
            val builder = BoundingBox.Builder()
            for (vertex in polygon.points) {
                builder.include(vertex)
            }
            msaMap.animateCamera(CameraUpdate(builder.build(), padding), 200L, null)
            if (activity.detailsDelegate.isShown() && polygon.id == activity.detailsDelegate.selectedPolygon?.id) {
                return
            }
            val details = activity.detailsDelegate
            details.reset()
            details.selectedPolygon = polygon
            Thread(PolygonAreaTask(polygon, details)).start()
        }
    }

    fun isKmlFileLoadPending(): Boolean {
        if (mapState().kmlFile != null) {
            if (mapState().kmlFile?.loadStarted == false) {
                return true
            }
        }
        return false
    }

    /**
     * Stores the vertex's current position as the new position; when redone, an index of 0 or of
     * the last entry also updates the closing copy.
     */
    override fun onPolygonVertexDragEnd(polygon: PolygonOverlay, pointIndex: Int, previousPosition: LatLng) {
        val action = MapOverlayItem(
            polygon.id,
            MapOverlayItem.MapActionType.POLYGON_POINT_MOVED,
            null,
            previousPosition,
            polygon.getPointAt(pointIndex),
            pointIndex,
            null
        )
        pushEditAction(action)
    }

    /**
     * A ROUTE result matches only the marker whose id equals the one getRemoteRouteMarkerId builds
     * for it. Any other result type matches a cluster marker whose id has four '#'-separated
     * parts, the third being a route count equal to the result's count, and whose position equals
     * the result's centre. Example: remote-route-cluster#a#12#b matches a result with 12 routes at
     * the marker's position.
     */
    fun isMarkerForRouteResult(
        author: User?,
        marker: MarkerOverlay,
        routeSearchResult: RouteSearchResult,
    ): Boolean {
        if (routeSearchResult.type == RouteSearchResult.Type.ROUTE) {
            val allowEdit: Boolean = isRouteEditableByUser(author, routeSearchResult)
            if (marker.id == getRemoteRouteMarkerId(author, routeSearchResult)) {
                return true
            }
        } else if (marker.id.startsWith("remote-route-cluster#")) {
            val splitId: List<String> = marker.id.split("#")
            if (splitId.size == 4) {
                val count: Int = splitId[2].toInt()
                if (routeSearchResult.routesCount == count && marker.position == routeSearchResult.center) {
                    return true
                }
            }
        }
        return false
    }

    fun isPolylineInfoMarkerVisible(): Boolean {
        return polylineAdditionalInfoMarker.isVisible
    }

    /**
     * The offset is the whole move; redoAction translates the polygon by it again.
     */
    override fun onPolygonMoved(polygon: PolygonOverlay, offset: LatLng) {
        val action = MapOverlayItem(
            polygon.id, MapOverlayItem.MapActionType.POLYGON_MOVED, offset, null, null, null, null
        )
        pushEditAction(action)
    }

    fun isRouteEditableByUser(
        author: User?,
        searchResult: RouteSearchResult,
    ): Boolean {
        // A route is editable only when it comes from PRIRONOR, is waiting for review, its author is
        // staff, and moderation mode is on.
        if (searchResult.source == Route.Source.PRIRONOR &&
            searchResult.publicationState == Route.PublicationState.WAITING_FOR_REVIEW
        ) {
            // A null author, or a role without a staff flag, leaves isStaff null, which fails the
            // == true test.
            val isStaff: Boolean? = author?.role?.isStaff
            if (isStaff == true && AppPreferences.isModerationMode(activity)) {
                return true
            }
        }
        return false
    }

    /**
     * When a KML source was saved but MapState holds no file, as when the process was recreated,
     * the file is parsed again and RestoreStateRunnable receives the saved bundle for afterwards.
     * Otherwise the features already exist, so undo history, selection and editing mode are
     * restored now by looking features up by id.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val state = savedInstanceState.getBundle("mapDelegateState")
            if (state != null) {
                val kmlSource = state.getParcelable<StreamSource>("kmlFile.source")
                if (kmlSource != null && mapState().kmlFile == null) {
                    loadKmlSource(kmlSource, false, RestoreStateRunnable(this, state))
                } else {
                    // Saved actions are appended to whatever the stacks already hold.
                    val undo = state.getParcelableArrayList<MapOverlayItem>("undoActions")
                    if (undo != null) {
                        undoActions.addAll(undo)
                    }
                    val redo = state.getParcelableArrayList<MapOverlayItem>("redoActions")
                    if (redo != null) {
                        redoActions.addAll(redo)
                    }
                    val polylineSelection = state.getString("selectedPolyline")
                    if (polylineSelection != null) {
                        selectedPolyline = msaMap.findPolyline(polylineSelection)
                    }
                    val multiPolylineSelection = state.getString("selectedMultiPolyline")
                    if (multiPolylineSelection != null) {
                        selectedMultiPolyline = msaMap.findMultiPolyline(multiPolylineSelection)
                    }
                    val polygonSelection = state.getString("selectedPolygon")
                    if (polygonSelection != null) {
                        selectedPolygon = msaMap.findPolygon(polygonSelection)
                    }
                    val groundOverlaySelection = state.getString("selectedGroundOverlay")
                    if (groundOverlaySelection != null) {
                        selectedGroundOverlay = msaMap.findGroundOverlay(groundOverlaySelection)
                        // Restored ground overlays get their handles shown again, and a restored
                        // marker gets the selection indicator.
                        selectedGroundOverlay!!.clickable = true
                        selectedGroundOverlay!!.editable = true
                        selectedGroundOverlay!!.setHandlesVisible(true)
                    }
                    val markerSelection = state.getString("selectedMarker")
                    if (markerSelection != null) {
                        selectedMarker = msaMap.findMarker(markerSelection)
                        showSelectedMarker(selectedMarker!!)
                    }
                    // A missing key reads as false.
                    isEditing = state.getBoolean("isEditing")
                    activity.invalidateOptionsMenu()
                }
            }
        }
        // Runs on both restore paths, and also when there is no saved state.
        if (trackingEnabled) {
            refreshRoutesInBox()
        }
    }

    fun isTrackingMultiPolyline(id: String): Boolean {
        return trackingMultiPolyline.id == id
    }

    /**
     * Saves the camera centre and zoom under the keys onDragCancelled reads for the startup view,
     * each through its own editor with a synchronous commit; nothing is saved while the map has no
     * camera position.
     */
    override fun onPause() {
        val position = msaMap.getCameraPosition()
        if (position != null) {
            val target = position.target
            val editor = AppPreferences.getPreferencesEditor(activity)
            editor.putFloat("MAP.STARTUP_VIEW_CENTER_LATITUDE", target.latitude.toFloat())
            editor.putFloat("MAP.STARTUP_VIEW_CENTER_LONGITUDE", target.longitude.toFloat())
            editor.commit()
            val zoom = position.zoom
            val zoomEditor = AppPreferences.getPreferencesEditor(activity)
            zoomEditor.putFloat("MAP.STARTUP_VIEW_ZOOM", zoom)
            zoomEditor.commit()
        }
    }

    /**
     * Starts drawing the parsed KML on a new thread with limits from preferences, at most once per
     * file because of loadStarted. Progress and completion are posted to the UI thread, where
     * KmlLoadedTask receives the zoom flag and the callback. With no KML in MapState the callback
     * runs at once.
     */
    fun loadKml(withZoomToExtent: Boolean, callback: Runnable?) {
        val isKmlLoaderLimitFeaturesCount = PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean("KML_LOADER.LIMIT_FEATURES_COUNT", false)
        // The ground overlay image size preference is stored as a string, default 256, and is used
        // for both maximum width and height.
        val groundOverlaysImagesMaxSize = Integer.parseInt(
            PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("KML_LOADER.GROUND_OVERLAYS_IMAGES_MAX_SIZE", "256")
        ).toDouble()
        // Each count gets -1 when limiting is off; otherwise each feature type gets its own saved
        // limit.
        val kmlLimits = KmlLimits()
        kmlLimits.markers =
            if (isKmlLoaderLimitFeaturesCount) AppPreferences.getKmlLoaderCountLimit(activity, "KML_LOADER.MARKERS_COUNT_LIMIT") else -1
        kmlLimits.polylines =
            if (isKmlLoaderLimitFeaturesCount) AppPreferences.getKmlLoaderCountLimit(activity, "KML_LOADER.POLYLINES_COUNT_LIMIT") else -1
        kmlLimits.polygons =
            if (isKmlLoaderLimitFeaturesCount) AppPreferences.getKmlLoaderCountLimit(activity, "KML_LOADER.POLYGONS_COUNT_LIMIT") else -1
        kmlLimits.groundOverlays =
            if (isKmlLoaderLimitFeaturesCount) AppPreferences.getKmlLoaderCountLimit(activity, "KML_LOADER.GROUND_OVERLAYS_COUNT_LIMIT") else -1
        kmlLimits.groundOverlayImageMaxWidth = groundOverlaysImagesMaxSize.toInt()
        kmlLimits.groundOverlayImageMaxHeight = kmlLimits.groundOverlayImageMaxWidth
        val kmlFile = mapState().kmlFile
        if (kmlFile != null) {
            val map = msaMap
            val callBack = object : KmlFile.ExportListener {
                override fun onStart() {
                    activity.ui.topBar.progressBar.progress = 0
                }

                override fun onFinish(msaKmlFile: KmlFile) {
                    activity.runOnUiThread(
                        KmlLoadedTask(this@MapController, withZoomToExtent, msaKmlFile, callback)
                    )
                }

                override fun onProgress(progress: Int) {
                    activity.runOnUiThread(SetProgressRunnable(this@MapController, progress))
                }
            }
            // loadStarted is set before the thread starts, so a second loadKml call on the same
            // file does nothing; the map is told which source it is drawing first.
            if (!kmlFile.loadStarted) {
                map.currentKmlSource = kmlFile.source
                kmlFile.loadStarted = true
                callBack.onStart()
                Thread(SizeClampTask(kmlFile, kmlLimits, callBack, activity, map)).start()
            }
        } else {
            callback?.run()
        }
    }

    /**
     * Sources from this app's own package read local tiles: MBTILES, or no file type, through
     * FileTileProvider and ZIP through CachedTileProvider; sources from another package go through
     * PluginTileProvider with that package name. The layer sits one above the source's own
     * z-index, e.g. 4 for a source at 3.
     */
    fun addRouteSourceLayer(source: MapSourceConfig, packageName: String) {
        val provider: TileProvider = if (packageName == activity.applicationContext.packageName) {
            when (source.fileType) {
                null, MapSourceConfig.FileType.MBTILES -> FileTileProvider(activity, source)
                MapSourceConfig.FileType.ZIP -> CachedTileProvider(activity, source)
            }
        } else {
            PluginTileProvider(activity, source, packageName)
        }
        val layer = SharedHolder.getInstance().createTileLayer()
        layer.visible = true
        layer.zIndex = source.zIndex + 1
        layer.alpha = source.alpha
        layer.tileProvider = provider
        msaMap.addTileLayer(layer)
        mapState().routeLayers.add(layer)
    }

    /**
     * Dragging a ground overlay while editing selects it and shows its resize handles; outside
     * editing nothing happens here.
     */
    override fun onRectangleDragStart(groundOverlay: RectangleOverlay) {
        if (isEditing) {
            deselectAll()
            selectedGroundOverlay = groundOverlay
            groundOverlay.clickable = true
            selectedGroundOverlay!!.editable = true
            selectedGroundOverlay!!.setHandlesVisible(true)
            activity.invalidateOptionsMenu()
        }
    }

    /**
     * If the same source is already loaded, only the camera moves to its bounds with 70 dp padding
     * before the runnable runs; a different source replaces the current file through
     * openKmlSource, and so does having no file at all.
     */
    fun loadKmlSource(source: StreamSource, zoomToBounds: Boolean, runnable: Runnable?) {
        val kmlFile = mapState().kmlFile
        val result: Unit? = if (kmlFile != null) {
            val kmlSource = kmlFile.source
            if (kmlSource != null && kmlSource == source) {
                try {
                    msaMap.moveCamera(CameraUpdate(kmlFile.bounds, CommonUtils.dpToPx(activity, 70)), null)
                    runnable?.run()
                } catch (e: IllegalArgumentException) {
                    // Bounds the camera update rejects are reported through ACRA with the bounds,
                    // marker positions, feature counts, source location and zip flag; the runnable
                    // is not run in that case.
                    val builder = StringBuilder("Bug southern latitude exceeds northern latitude (90.0 > -90.0)\n")
                    builder.append("Bounds: ")
                    var boundsText: String? = null
                    if (kmlFile.bounds != null) {
                        boundsText = "SW: " + kmlFile.bounds.southWest + ", NE: " + kmlFile.bounds.northEast
                    }
                    builder.append(boundsText).append("\n").append("Markers:").append("\n")
                    for (marker in kmlFile.markers) {
                        builder.append("- ")
                        builder.append(marker.position)
                    }
                    builder.append("\n")
                    builder.append("Polylines count: ")
                    builder.append(kmlFile.polylines.size)
                    builder.append("\n")
                    builder.append("MultiPolylines count: ")
                    builder.append(kmlFile.multiPolylines.size)
                    builder.append("\n")
                    builder.append("Polygons count: ")
                    builder.append(kmlFile.polygons.size)
                    builder.append("\n")
                    builder.append("GroundOverlays count: ")
                    builder.append(kmlFile.groundOverlays.size)
                    builder.append("\n")
                    // Only the three known source kinds add a location line; any other
                    // StreamSource adds none.
                    when (kmlSource) {
                        is FileSource -> {
                            builder.append("Source: ")
                            builder.append(kmlSource.file.absolutePath)
                            builder.append("\n")
                        }

                        is UriSource -> {
                            builder.append("Source: ")
                            builder.append(kmlSource.uri.toString())
                            builder.append("\n")
                        }

                        is UrlSource -> {
                            builder.append("Source: ")
                            builder.append(kmlSource.url.toString())
                            builder.append("\n")
                        }
                    }
                    builder.append("Is KMZ: ").append(kmlSource.isZip()).append("\n")
                    ACRA.getErrorReporter().handleException(RuntimeException(builder.toString(), e))
                }
            } else {
                openKmlSource(source, zoomToBounds, runnable)
            }
        } else {
            null
        }
        // Reached when no KML is loaded yet.
        if (kmlFile == null) {
            openKmlSource(source, zoomToBounds, runnable)
        }
    }

    fun loadKmlFile(file: File, zoomToBounds: Boolean) {
        loadKmlSource(FileSource(file), zoomToBounds, null)
    }

    /**
     * Starts a track fetch without a callback, and only when the map is ready; onDragCancelled
     * starts one with IntentHandler instead.
     */
    override fun onStart() {
        if (activity.isMapReady) {
            Thread(TrackFetchRunnable(this, null)).start()
        }
    }

    /**
     * A plain map tap, in order of priority: clear the selection when editing, else hide the point
     * info when shown, else close the details when they are shown but not expanded.
     */
    override fun onMapClick(position: LatLng) {
        if (isEditing) {
            deselectAll()
            activity.invalidateOptionsMenu()
        } else if (isPolylineInfoMarkerVisible()) {
            hidePolylineInfoMarker()
            activity.detailsDelegate.clearPointInfo()
        } else if (activity.detailsDelegate.isShown() &&
            activity.detailsDelegate.binding.expandedContainer.visibility != View.VISIBLE
        ) {
            invalidateMap()
            activity.detailsDelegate.hide()
        }
    }

    /**
     * The accuracy circle appears only when accuracy is worse than 15 m: 40 m draws a 40 m circle,
     * 10 m hides it. The marker switches to the heading icon and rotates when the fix has a
     * bearing.
     */
    fun updateUserLocation(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        if (location.accuracy > 15.0f) {
            userLocationAccuracyCircle.setVisible(true)
            userLocationAccuracyCircle.setRadius(location.accuracy.toDouble())
            userLocationAccuracyCircle.setCenter(latLng)
        } else {
            userLocationAccuracyCircle.setVisible(false)
        }
        // Read before the icon and position change so that an open info window is reopened
        // afterwards.
        val infoWindowShown = userLocationMarker.isInfoWindowShown
        if (location.hasBearing()) {
            userLocationMarker.setIcon(
                BitmapFactory.decodeResource(activity.resources, R.drawable.user_location_heading_marker)
            )
            userLocationMarker.setRotation(location.bearing.toDouble())
        } else {
            userLocationMarker.setIcon(
                BitmapFactory.decodeResource(activity.resources, R.drawable.user_location_marker)
            )
        }
        userLocationMarker.setVisible(true)
        userLocationMarker.setPosition(latLng)
        if (infoWindowShown) {
            userLocationMarker.setInfoWindowShown(true)
        }
    }

    /**
     * Editing selects the multi-polyline and raises its opacity value by 4, which deselectAll
     * subtracts again. Outside editing the local route opens its details, the remote route does
     * nothing, and any other line either shows the tapped point, when it is already in details, or
     * opens its details and zooms to it.
     */
    override fun onMultiPolylineSelected(multiPolyline: MultiPolylineOverlay, segmentIndex: Int, pointIndex: Int) {
        if (isEditing) {
            deselectAll()
            selectedMultiPolyline = multiPolyline
            multiPolyline.clickable = true
            selectedMultiPolyline!!.editable = true
            val selected = selectedMultiPolyline!!
            selected.setOpacity((selected.opacity ?: 0.0) + 4)
            activity.invalidateOptionsMenu()
        } else {
            if (activity.panelDelegate.isOpen) {
                activity.panelDelegate.close()
            }
            // Tapping the tracking line keeps location following on; any other line stops it.
            if (multiPolyline.id != getTrackingMultiPolylineId()) {
                activity.locationDelegate.stopFollowing()
            }
            println("multiPolyline.id: " + multiPolyline.id + " / " + getTrackingMultiPolylineId())
            if (multiPolyline.id == localRouteMultiPolyline.id) {
                if (!activity.detailsDelegate.isShown()) {
                    localRouteSource?.let { activity.detailsDelegate.showLocalRoute(it, null) }
                }
            } else if (multiPolyline.id != remoteRouteMultiPolyline.id) {
                if (activity.detailsDelegate.isShown() &&
                    multiPolyline.id == activity.detailsDelegate.selectedMultiPolyline?.id
                ) {
                    val details = activity.detailsDelegate
                    details.selectedSegmentIndex = segmentIndex
                    details.selectedPointIndex = pointIndex
                    details.showMultiPolylinePoint(segmentIndex, pointIndex)
                    return
                }
                hidePolylineInfoMarker()
                activity.detailsDelegate.clearPointInfo()
                activity.detailsDelegate.showMultiPolyline(multiPolyline, null)
                // No zoom while the details pager is on page 2, nor when this is the tracking line
                // while the user's location is being tracked.
                if (activity.detailsDelegate.binding.viewPager.currentItem != 2) {
                    if (!isTrackingMultiPolyline(multiPolyline.id) ||
                        activity.locationDelegate.locationMode != MainActivity2.UserLocationMode.TRACK_USER_LOCATION
                    ) {
                        // Zooms to the map's own instance found by id rather than to the callback
                        // argument.
                        val found = msaMap.findMultiPolyline(multiPolyline.id)
                        if (found != null) {
                            zoomToMultiPolyline(found)
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a high-density screen, the optimisation preference, and a base map with 256 by 256
     * tiles; any other tile size gives false.
     */
    fun isDetailedMapAvailable(): Boolean {
        return CommonUtils.isHighDensity(activity) && AppPreferences.isOptimiseMapForHighResolutionDevices(activity) &&
                getBaseMapSource().tileSize.width == 256.0 && getBaseMapSource().tileSize.height == 256.0
    }

    /**
     * Reapplies the newest undone action: it is popped from redoActions, pushed onto undoActions,
     * and the feature found by its id gets the action's new state. When the feature can no longer
     * be found the call ends there, with the action already moved.
     */
    fun redoAction() {
        if (redoActions.isEmpty()) return
        val action = redoActions[redoActions.size - 1]
        redoActions.removeAt(redoActions.size - 1)
        undoActions.add(action)
        activity.invalidateOptionsMenu()
        // Added and deleted features are only shown or hidden, never created or destroyed,
        // matching the delete handlers, which also only hide.
        when (action.type) {
            MapOverlayItem.MapActionType.MARKER_ADDED -> {
                val marker = msaMap.findMarker(action.id) ?: return
                marker.setVisible(true)
            }

            MapOverlayItem.MapActionType.MARKER_DELETED -> {
                msaMap.findMarker(action.id)?.setVisible(false)
                deselectAll()
            }

            MapOverlayItem.MapActionType.MARKER_MOVED -> {
                val marker = msaMap.findMarker(action.id) ?: return
                val position = action.newPosition
                marker.setPosition(position)
                val selected = selectedMarker
                if (selected != null && selected.id == marker.id) {
                    selectedMarkerIndicator.setPosition(position)
                }
            }

            MapOverlayItem.MapActionType.POLYLINE_ADDED -> {
                val polyline = msaMap.findPolyline(action.id) ?: return
                polyline.setVisible(true)
            }

            MapOverlayItem.MapActionType.POLYLINE_DELETED -> {
                msaMap.findPolyline(action.id)?.setVisible(false)
                deselectAll()
            }

            MapOverlayItem.MapActionType.POLYLINE_POINT_MOVED -> {
                val polyline = msaMap.findPolyline(action.id) ?: return
                val index = action.pointIndex
                val geoPoints = polyline.points
                // setPoints is called after the change so the overlay receives the updated list.
                geoPoints[index].latLng = action.newPosition
                polyline.setPoints(geoPoints)
            }

            MapOverlayItem.MapActionType.POLYLINE_MOVED -> {
                val polyline = msaMap.findPolyline(action.id) ?: return
                polyline.translate(action.position)
            }

            MapOverlayItem.MapActionType.POLYLINE_POINT_ADDED -> {
                val polyline = msaMap.findPolyline(action.id) ?: return
                val index = action.pointIndex
                val position = action.position
                // extras is [time stamp, altitude], as written by onMapLongPress.
                val extras = action.extras as Array<*>
                val date = extras[0] as Date?
                val altitude = extras[1] as Double?
                polyline.insertPoint(index, position, date, altitude)
            }

            MapOverlayItem.MapActionType.POLYLINE_POINT_DELETED -> {
                val polyline = msaMap.findPolyline(action.id) ?: return
                polyline.removePoint(action.pointIndex)
            }

            MapOverlayItem.MapActionType.MULTI_POLYLINE_ADDED -> {
                val multiPolyline = msaMap.findMultiPolyline(action.id) ?: return
                multiPolyline.setVisible(true)
            }

            MapOverlayItem.MapActionType.MULTI_POLYLINE_DELETED -> {
                msaMap.findMultiPolyline(action.id)?.setVisible(false)
                deselectAll()
            }

            MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_MOVED -> {
                val multiPolyline = msaMap.findMultiPolyline(action.id) ?: return
                // extras[0] is the segment index stored by onMultiPolylinePointDragEnd.
                val extras = action.extras as Array<*>
                val segmentIndex = extras[0] as Int
                val index = action.pointIndex
                multiPolyline.points[segmentIndex][index].latLng = action.newPosition
                multiPolyline.setPoints(multiPolyline.points)
            }

            MapOverlayItem.MapActionType.MULTI_POLYLINE_MOVED -> {
                val multiPolyline = msaMap.findMultiPolyline(action.id) ?: return
                multiPolyline.translate(action.position)
            }

            MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_ADDED -> {
                val multiPolyline = msaMap.findMultiPolyline(action.id) ?: return
                // extras is [segment index, time stamp, altitude], matching onMapLongPress.
                val extras = action.extras as Array<*>
                val segmentIndex = extras[0] as Int
                val index = action.pointIndex
                val date = extras[1] as Date?
                val altitude = extras[2] as Double?
                multiPolyline.insertPoint(segmentIndex, index, action.position, date, altitude)
            }

            MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_DELETED -> {
                val multiPolyline = msaMap.findMultiPolyline(action.id) ?: return
                // Only the segment index is read; onMultiPolylineVertexTap also stores the time
                // stamp and altitude in extras.
                val extras = action.extras as Array<*>
                val segmentIndex = extras[0] as Int
                multiPolyline.removePoint(segmentIndex, action.pointIndex)
            }

            MapOverlayItem.MapActionType.POLYGON_ADDED -> {
                val polygon = msaMap.findPolygon(action.id) ?: return
                polygon.setVisible(true)
            }

            MapOverlayItem.MapActionType.POLYGON_DELETED -> {
                msaMap.findPolygon(action.id)?.setVisible(false)
                deselectAll()
            }

            MapOverlayItem.MapActionType.POLYGON_POINT_MOVED -> {
                val polygon = msaMap.findPolygon(action.id) ?: return
                val index = action.pointIndex
                val latLng = action.newPosition
                val geoPoints = polygon.points
                geoPoints[index] = latLng
                // The first and last vertices of a closed polygon are the same point.
                if (index == 0) {
                    geoPoints[geoPoints.size - 1] = latLng
                }
                if (index == geoPoints.size - 1) {
                    geoPoints[0] = latLng
                }
                polygon.setPoints(geoPoints)
            }

            MapOverlayItem.MapActionType.POLYGON_MOVED -> {
                val polygon = msaMap.findPolygon(action.id) ?: return
                polygon.translate(action.position)
            }

            MapOverlayItem.MapActionType.POLYGON_POINT_ADDED -> {
                val polygon = msaMap.findPolygon(action.id) ?: return
                val geoPoints = polygon.points
                // The stored index is the insert position onMapLongPress computed, so reinserting
                // there rebuilds the same ring.
                geoPoints.add(action.pointIndex, action.position)
                polygon.setPoints(geoPoints)
            }

            MapOverlayItem.MapActionType.POLYGON_POINT_DELETED -> {
                val polygon = msaMap.findPolygon(action.id) ?: return
                val index = action.pointIndex
                val geoPoints = polygon.points
                // Deleting an end vertex must keep the ring closed. Example [A,B,C,D,A] with index
                // 0: removing A gives [B,C,D,A], dropping the old closing A gives [B,C,D], and
                // appending the new first gives [B,C,D,B]. Index 4 reaches the same result by
                // removing the last entry and then the first.
                when (index) {
                    0 -> {
                        geoPoints.removeAt(index)
                        geoPoints.removeAt(geoPoints.size - 1)
                        geoPoints.add(geoPoints[0])
                    }

                    // This branch value comes from the size before any removal, so it matches the
                    // original last index.
                    geoPoints.size - 1 -> {
                        geoPoints.removeAt(index)
                        geoPoints.removeAt(0)
                        geoPoints.add(geoPoints[0])
                    }

                    else -> geoPoints.removeAt(index)
                }
                polygon.setPoints(geoPoints)
            }

            MapOverlayItem.MapActionType.GROUND_OVERLAY_DELETED -> {
                msaMap.findGroundOverlay(action.id)?.setVisible(false)
                deselectAll()
            }

            MapOverlayItem.MapActionType.GROUND_OVERLAY_MOVED,
            MapOverlayItem.MapActionType.GROUND_OVERLAY_RESIZED -> {
                val groundOverlay = msaMap.findGroundOverlay(action.id) ?: return
                val extras = action.extras as Array<*>
                // extras[1] is the new bounds JSON written by onRectangleTap or
                // onRectangleChanged; the old bounds in extras[0] are not read here.
                groundOverlay.setBounds(BoundingBox.fromJson(extras[1] as String))
            }

            else -> {
            }
        }
    }

    /**
     * Rebuilds every tile layer from preferences: the base map, then route source layers sorted by
     * package name, then overlay layers, each time clearing and removing the old layers first. The
     * KML is re-stacked above the tile layers after each group is added.
     */
    fun reloadMapSources() {
        val wms = TileSource.TileProtocol.WMS
        val xyz = TileSource.TileProtocol.XYZ
        val displayedBaseMapSourceAndPackage = CommonUtils.getSelectedBaseMap(activity)
        // The selected base map is a pair of package name and source config, stored in MapState
        // for getBaseMapSource and baseMapPackage.
        mapState().baseMapSourcePackage = displayedBaseMapSourceAndPackage.first
        mapState().baseMapSource = displayedBaseMapSourceAndPackage.second
        val baseLayer = mapState().baseLayer
        if (baseLayer != null) {
            baseLayer.clearTileCache()
            baseLayer.remove()
        }
        // Built-in types each pass their own value to setMapType; the tile-based types use the
        // same value as NONE and add their own base layer at z-index 0, under everything else.
        when (getBaseMapSource().mapType) {
            null, TileSetConfig.TileSetType.NONE -> {
                msaMap.setMapType(1)
            }

            TileSetConfig.TileSetType.GOOGLE_MAPS_NORMAL -> {
                msaMap.setMapType(2)
            }

            TileSetConfig.TileSetType.GOOGLE_MAPS_TERRAIN -> {
                msaMap.setMapType(3)
            }

            TileSetConfig.TileSetType.GOOGLE_MAPS_SATELLITE -> {
                msaMap.setMapType(4)
            }

            TileSetConfig.TileSetType.GOOGLE_MAPS_HYBRID -> {
                msaMap.setMapType(5)
            }

            TileSetConfig.TileSetType.PRIRONOR_MAPS_TOPO,
            TileSetConfig.TileSetType.CUSTOM,
            TileSetConfig.TileSetType.PLUGIN -> {
                msaMap.setMapType(1)
                val layer = SharedHolder.getInstance().createTileLayer()
                layer.zIndex = 0
                layer.alpha = 1.0f
                layer.visible = true
                // XYZ sources go through OnlineTileProvider and WMS sources through
                // PluginTileSource, both with the base map's package.
                if (getBaseMapSource().layerType == xyz) {
                    layer.tileProvider = OnlineTileProvider(activity, getBaseMapSource(), baseMapPackage)
                } else if (getBaseMapSource().layerType == wms) {
                    layer.tileProvider = PluginTileSource(activity, getBaseMapSource(), baseMapPackage)
                }
                mapState().baseLayer = layer
                msaMap.addTileLayer(mapState().baseLayer)
            }
        }
        for (layer in mapState().routeLayers) {
            layer.clearTileCache()
            layer.remove()
        }
        mapState().routeLayers.clear()
        val sources = CommonUtils.getEnabledBaseMaps(activity)
        // Sorting by the first element of each pair, the package name, keeps the order in which
        // layers are added stable between reloads.
        sources.sortWith { first, second -> first.first.compareTo(second.first) }
        for (source in sources) {
            // A source whose database fails to open is skipped, so the remaining sources still
            // load.
            try {
                addRouteSourceLayer(source.second, source.first)
            } catch (e: SQLiteException) {
            }
        }
        // getMaxSourceOrder is already at least getMaxRouteOrder + 1, so this puts the KML at
        // getMaxSourceOrder + 1; it runs again after the overlays below so the KML ends above them
        // too.
        mapState().kmlFile?.setZIndex(max(getMaxRouteOrder() + 1, getMaxSourceOrder() + 1))
        for (layer in mapState().overlayLayers) {
            layer.clearTileCache()
            layer.remove()
        }
        mapState().overlayLayers.clear()
        val overlaySources = CommonUtils.getEnabledOverlayMaps(activity)
        for (entry in overlaySources.entries) {
            val key = entry.key
            for (source in entry.value) {
                val layer = SharedHolder.getInstance().createTileLayer()
                layer.visible = true
                // Every overlay layer shares one z-index, one above the highest route layer: with
                // routes up to 5, all overlays go to 6.
                layer.zIndex = getMaxRouteOrder() + 1
                layer.alpha = source.alpha
                val layerType = source.layerType
                if (layerType == xyz) {
                    layer.tileProvider = OnlineTileProvider(activity, source, key)
                } else if (layerType == wms) {
                    layer.tileProvider = PluginTileSource(activity, source, key)
                }
                msaMap.addTileLayer(layer)
                mapState().overlayLayers.add(layer)
            }
        }
        mapState().kmlFile?.setZIndex(max(getMaxRouteOrder() + 1, getMaxSourceOrder() + 1))
    }

    /**
     * While editing, tapping a vertex of the already selected polyline deletes that vertex when
     * the line has at least 3 points, leaving at least 2; a 2-point line is removed whole instead.
     * Taps on other polylines do nothing here.
     */
    override fun onPolylineVertexSelected(polyline: PolylineOverlay, pointIndex: Int) {
        if (isEditing) {
            if (polyline.id == selectedPolyline?.id) {
                if (polyline.points.size >= 3) {
                    val position = polyline.getPositionAt(pointIndex)
                    val points = polyline.points
                    // Time stamp and altitude are read with bounds checks and kept in extras as
                    // [time stamp, altitude] next to the removed position.
                    val timeStamp: Date? =
                        if (points == null || pointIndex < 0 || pointIndex >= points.size) null
                        else polyline.points[pointIndex].timeStamp
                    val altitudePoints = polyline.points
                    val altitude: Double? =
                        if (altitudePoints != null && pointIndex >= 0 && pointIndex < altitudePoints.size)
                            polyline.points[pointIndex].altitude
                        else null
                    polyline.removePoint(pointIndex)
                    val action = MapOverlayItem(
                        polyline.id,
                        MapOverlayItem.MapActionType.POLYLINE_POINT_DELETED,
                        position,
                        null,
                        null,
                        pointIndex,
                        arrayOf<Serializable?>(timeStamp, altitude)
                    )
                    pushEditAction(action)
                } else {
                    removePolyline()
                }
            }
        }
    }

    /**
     * Synchronized with setTrackingEnabled so the flag check and the isLoadingRoutes update happen
     * together; the fetch runs on a new thread for the bounds visible at this moment.
     */
    @Synchronized
    fun refreshRoutesInBox() {
        if (!isLoadingRoutes && trackingEnabled) {
            isLoadingRoutes = true
            val box: BoundingBox = msaMap.getVisibleBounds()
            Thread(RefreshMarkersTask(this, box)).start()
        }
    }

    override fun onMultiPolylineMoved(multiPolyline: MultiPolylineOverlay, offset: LatLng) {
        val action = MapOverlayItem(
            multiPolyline.id, MapOverlayItem.MapActionType.MULTI_POLYLINE_MOVED, offset, null, null, null, null
        )
        pushEditAction(action)
    }

    fun restoreTrackingMarkers() {
        clearTrackingMarkers()
        val source = WorkspaceFiles.markersFile(activity)
        var result: ArrayList<MarkerOverlay>? = null
        if (source.exists()) {
            result = ArrayList()
            try {
                result.addAll(KmlParser.parseFile(activity, source).markers)
                for (marker in result) {
                    marker.setIconUrl("assets://" + marker.iconHref)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (result != null) {
            trackingMarkers.addAll(result)
            for (i in 0 until trackingMarkers.size) {
                val marker = trackingMarkers[i]
                // Ids follow list order, so the first marker is tracking-marker#0.
                msaMap.addMarker("tracking-marker#$i", marker, null)
            }
        }
    }

    /**
     * Opens a KML source after a storage check: file paths containing the treks directory path
     * load directly, other files need READ_EXTERNAL_STORAGE with request code 2, and non-file
     * sources always proceed. When allowed, the current KML and local route are cleared and
     * parsing runs on the AsyncTask thread pool; otherwise nothing happens.
     */
    fun openKmlSource(source: StreamSource, zoomToBounds: Boolean, callback: Runnable?) {
        val allowed: Boolean
        if (source is FileSource) {
            val absolutePath = source.file.absolutePath
            val treksFolderPath = WorkspaceFiles.treksDirectory(activity).absolutePath
            allowed = absolutePath.contains(treksFolderPath) || CommonUtils.checkAndRequestPermissions(
                activity, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 2
            )
        } else {
            allowed = true
        }
        if (allowed) {
            clearKmlFile()
            clearLocalRoute()
            val listener = object : KmlParser.ParseCallback {
                override fun onStart() {
                    activity.ui.topBar.progressBar.visibility = View.VISIBLE
                    activity.ui.topBar.progressBar.isIndeterminate = true
                }

                override fun onSuccess(kmlFile: KmlFile) {
                    if (kmlFile.extendedData["route-id"] != null) {
                        for (multiPolyline in kmlFile.multiPolylines) {
                            multiPolyline.setColor(CommonUtils.getColorCompat(activity, R.color.colorPrimary))
                            multiPolyline.setWidth(10.0)
                        }
                        val bitmap = MsaUtils.tint(
                            BitmapFactory.decodeResource(activity.resources, R.drawable.polyline_point_marker),
                            CommonUtils.getColorCompat(activity, R.color.colorAccent)
                        )
                        for (marker in kmlFile.markers) {
                            marker.setIcon(bitmap)
                            marker.setIconAnchor(Scale(0.5, 0.5))
                            marker.setInfoWindowAnchor(Scale(0.5, 0.6))
                        }
                    }
                    // The parsed file is stored and stacked above every tile layer before loadKml
                    // draws it with the zoom flag and callback.
                    mapState().kmlFile = kmlFile
                    mapState().kmlFile?.setZIndex(getMaxSourceOrder() + 1)
                    loadKml(zoomToBounds, callback)
                }

                override fun onError(e: Exception) {
                    activity.ui.topBar.progressBar.progress = 100
                    activity.ui.topBar.progressBar.visibility = View.INVISIBLE
                    // On error the progress bar is finished and hidden, and the crash dialog opens
                    // with the failing file, URL or URI when the source is one of those kinds,
                    // plus the exception.
                    when (source) {
                        is FileSource -> {
                            val dialog = TrekLoadingCrashedDialog()
                            val bundle = Bundle(2)
                            bundle.putSerializable("EXTRA_TREK_FILE", source.file)
                            bundle.putSerializable("EXTRA_EXCEPTION", e)
                            dialog.arguments = bundle
                            dialog.show(activity.supportFragmentManager, null)
                        }

                        is UrlSource -> {
                            val dialog = TrekLoadingCrashedDialog()
                            val bundle = Bundle(2)
                            bundle.putSerializable("EXTRA_TREK_URL", source.url)
                            bundle.putSerializable("EXTRA_EXCEPTION", e)
                            dialog.arguments = bundle
                            dialog.show(activity.supportFragmentManager, null)
                        }

                        is UriSource -> {
                            val dialog = TrekLoadingCrashedDialog()
                            val bundle = Bundle(2)
                            bundle.putParcelable("EXTRA_TREK_URI", source.uri)
                            bundle.putSerializable("EXTRA_EXCEPTION", e)
                            dialog.arguments = bundle
                            dialog.show(activity.supportFragmentManager, null)
                        }

                        else -> {
                            val dialog = TrekLoadingCrashedDialog()
                            val bundle = Bundle(2)
                            bundle.putSerializable("EXTRA_EXCEPTION", e)
                            dialog.arguments = bundle
                            dialog.show(activity.supportFragmentManager, null)
                        }
                    }
                }
            }
            ParseTask(listener, activity, source).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Hides the selected polygon and records POLYGON_DELETED so redo can hide it again; the
     * selection is cleared whether or not a polygon was selected.
     */
    fun removePolygon() {
        val polygon = selectedPolygon
        if (polygon != null) {
            polygon.setVisible(false)
            val action = MapOverlayItem(
                polygon.id, MapOverlayItem.MapActionType.POLYGON_DELETED, null, null, null, null, null
            )
            pushEditAction(action)
        }
        deselectAll()
    }

    /**
     * Tapping a vertex of the selected multi-polyline removes it when its segment has at least 3
     * points; a shorter segment instead hides the whole multi-polyline and records its deletion.
     * Extras are [segment index, time stamp, altitude].
     */
    override fun onMultiPolylineVertexTap(multiPolyline: MultiPolylineOverlay, segmentIndex: Int, pointIndex: Int) {
        if (isEditing) {
            if (multiPolyline.id == selectedMultiPolyline?.id) {
                if (multiPolyline.points[segmentIndex].size >= 3) {
                    val position = multiPolyline.getPointAt(segmentIndex, pointIndex)
                    val points = multiPolyline.points
                    val timeStamp: Date? =
                        if (points == null || segmentIndex < 0 || segmentIndex >= points.size || pointIndex < 0 ||
                            pointIndex >= multiPolyline.points[segmentIndex].size
                        ) null
                        else multiPolyline.points[segmentIndex][pointIndex].timeStamp
                    val altitudePoints = multiPolyline.points
                    val altitude: Double? =
                        if (altitudePoints != null && segmentIndex >= 0 && segmentIndex < altitudePoints.size &&
                            pointIndex >= 0 && pointIndex < multiPolyline.points[segmentIndex].size
                        ) multiPolyline.points[segmentIndex][pointIndex].altitude
                        else null
                    multiPolyline.removePoint(segmentIndex, pointIndex)
                    val action = MapOverlayItem(
                        multiPolyline.id, MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_DELETED,
                        position, null, null, pointIndex, arrayOf<Serializable?>(segmentIndex, timeStamp, altitude)
                    )
                    pushEditAction(action)
                } else {
                    multiPolyline.setVisible(false)
                    pushEditAction(
                        MapOverlayItem(
                            multiPolyline.id, MapOverlayItem.MapActionType.MULTI_POLYLINE_DELETED,
                            null, null, null, null, null
                        )
                    )
                    deselectAll()
                }
            }
        }
    }

    /**
     * Hides the selected polyline and records POLYLINE_DELETED; the selection is cleared in any
     * case.
     */
    fun removePolyline() {
        val polyline = selectedPolyline
        if (polyline != null) {
            polyline.setVisible(false)
            val action = MapOverlayItem(
                polyline.id, MapOverlayItem.MapActionType.POLYLINE_DELETED, null, null, null, null, null
            )
            pushEditAction(action)
        }
        deselectAll()
    }

    /**
     * Records the vertex's old and current positions; redoAction puts the new one back at the same
     * index.
     */
    override fun onPolylineVertexDragEnd(polyline: PolylineOverlay, pointIndex: Int, previousPosition: LatLng) {
        val action = MapOverlayItem(
            polyline.id, MapOverlayItem.MapActionType.POLYLINE_POINT_MOVED,
            null, previousPosition, polyline.getPositionAt(pointIndex), pointIndex, null
        )
        pushEditAction(action)
    }

    fun clearTrackingMarkers() {
        for (marker in trackingMarkers) {
            msaMap.removeMarker(marker)
        }
        trackingMarkers.clear()
    }

    /**
     * Sets the map up once it is usable: starts loading any KML, places the camera by the startup
     * view mode, loads tile layers, adds the fixed overlays under fixed ids, takes over touches,
     * and fetches tracks with IntentHandler as callback.
     */
    override fun onDragCancelled() {
        loadKml(false, null)
        var zoom = 0.0f
        // Only mode 0 restores the saved zoom; every other mode keeps zoom 0.
        if (EnumLookups.toIndex(AppPreferences.getStartupViewMode(activity)) == 0) {
            zoom = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("MAP.STARTUP_VIEW_ZOOM", 0.0f)
        }
        // Modes 0 and 1 use the centre saved by onPause, with fixed defaults when nothing was
        // saved; modes 2 to 13 use fixed centres, and any other index leaves the camera where it
        // is.
        val center: LatLng? = when (EnumLookups.toIndex(AppPreferences.getStartupViewMode(activity))) {
            0, 1 -> {
                val latitude = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getFloat("MAP.STARTUP_VIEW_CENTER_LATITUDE", 48.614f).toDouble()
                val longitude = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getFloat("MAP.STARTUP_VIEW_CENTER_LONGITUDE", 16.61f).toDouble()
                LatLng(latitude, longitude)
            }

            2 -> LatLng(48.614, 16.61)
            3 -> LatLng(40.554, -94.908)
            4 -> LatLng(16.836, -93.501)
            5 -> LatLng(-14.226, -59.033)
            6 -> LatLng(58.388, -106.475)
            7 -> LatLng(3.469, 16.842)
            8 -> LatLng(-28.023, 132.205)
            9 -> LatLng(59.386, 56.426)
            10 -> LatLng(62.744, 99.59)
            11 -> LatLng(65.108, 141.512)
            12 -> LatLng(31.859, 102.519)
            13 -> LatLng(23.417, 78.278)
            else -> null
        }
        if (center != null) {
            msaMap.setCamera(CameraUpdate(center, zoom))
        }
        reloadMapSources()
        // The fixed overlays are added only here, after the tile layers are loaded.
        msaMap.addMarker("user-location-marker", userLocationMarker, null)
        msaMap.addCircle("user-location-accuracy-circle", userLocationAccuracyCircle)
        msaMap.addCircle("custom-circle", customCircle)
        msaMap.addMarker("polyline-additional-info-marker", polylineAdditionalInfoMarker, null)
        msaMap.addMarker("selected-marker-indicator-marker", selectedMarkerIndicator, null)
        msaMap.addMultiPolyline("remote-route-multi-polyline", remoteRouteMultiPolyline, null)
        msaMap.addMarker("remote-route-marker", remoteRouteMarker, null)
        msaMap.addMultiPolyline("local-route-multi-polyline", localRouteMultiPolyline, null)
        msaMap.addMultiPolyline("tracking-multi-polyline", trackingMultiPolyline, null)
        // From here on every touch on the touch view passes through onTouch.
        activity.ui.mapTouchView.setOnTouchListener(this)
        val onLocated = IntentHandler(this)
        Thread(TrackFetchRunnable(this, onLocated)).start()
    }

    /**
     * Searches routes in the box with filters from preferences. A stored -1 means no bound, and a
     * bound is sent only when its filter is switched on. An API error leaves the list empty;
     * unreachable-server errors are not printed.
     */
    fun fetchRoutes(box: BoundingBox, limit: Boolean): ArrayList<RouteSearchResult> {
        val list = ArrayList<RouteSearchResult>()
        try {
            val minDistance = AppPreferences.getRoutesMinDistance(activity)
            val maxDistance = AppPreferences.getRoutesMaxDistance(activity)
            val minDuration = AppPreferences.getRoutesMinHeightDifference(activity)
            val maxDuration = AppPreferences.getRoutesMaxHeightDifference(activity)
            val lengthMin: Float? =
                if (AppPreferences.isMustFilterByDistance(activity) && minDistance != -1.0f) minDistance else null
            val lengthMax: Float? =
                if (AppPreferences.isMustFilterByDistance(activity) && maxDistance != -1.0f) maxDistance else null
            val durationMin: Float? =
                if (AppPreferences.isMustFilterByHeightDifference(activity) && minDuration != -1.0f) minDuration else null
            val durationMax: Float? =
                if (AppPreferences.isMustFilterByHeightDifference(activity) && maxDuration != -1.0f) maxDuration else null
            val routeSources = AppPreferences.getRouteSources(activity)
            val routeActivities = AppPreferences.getActivityCategories(activity)
            list.addAll(
                ApiClient.searchRoutes(
                    activity,
                    box,
                    routeSources,
                    lengthMin,
                    lengthMax,
                    durationMin,
                    durationMax,
                    routeActivities,
                    PreferenceManager.getDefaultSharedPreferences(activity)
                        .getBoolean("ROUTES.MUST_HAVE_PHOTOS", false),
                    limit,
                    AppPreferences.isModerationMode(activity)
                )
            )
        } catch (e: PrironorApi.ApiException) {
            if (e.errorCode != PrironorApi.ErrorCode.SERVER_UNREACHABLE) {
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * Saves the KML source, editing flag, both action stacks and the ids of the selected features
     * under the keys onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(
            "mapDelegateState", bundleOf(
                "kmlFile.source" to mapState().kmlFile?.source,
                "isEditing" to isEditing,
                "undoActions" to undoActions,
                "redoActions" to redoActions,
                "selectedPolyline" to selectedPolyline?.id,
                "selectedMultiPolyline" to selectedMultiPolyline?.id,
                "selectedPolygon" to selectedPolygon?.id,
                "selectedGroundOverlay" to selectedGroundOverlay?.id,
                "selectedMarker" to selectedMarker?.id
            )
        )
    }

    fun setCustomCircleVisible(visible: Boolean) {
        customCircle.setVisible(visible)
    }

    /**
     * The map wrapper sees each event first; only events it does not consume reach the map view.
     * Returning true keeps every gesture on the touch view.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!msaMap.onTouch(view, event)) {
            activity.ui.mapView.dispatchTouchEvent(event)
        }
        return true
    }

    /**
     * Adds a marker at the position to the loaded KML. Its id is the source name, '#', and the
     * marker count before adding, so a file with 3 markers gives name#3; the callback receives the
     * marker and id.
     */
    fun addKmlMarker(position: LatLng) {
        val kmlFile = mapState().kmlFile
        if (kmlFile != null) {
            val marker = SharedHolder.getInstance().createMarker()
            marker.setPosition(position)
            marker.setIconAnchor(Scale(0.5, 0.0))
            val size = kmlFile.markers.size
            val id = kmlFile.source.name + "#" + size
            kmlFile.markers.add(marker)
            msaMap.addMarker(id, marker, KmlMarkerAddedCallback(this, marker, id))
        }
    }

    fun setLocalRouteVisible(value: Boolean) {
        localRouteMultiPolyline.setVisible(value)
    }

    /**
     * Builds a triangle around the pressed point in screen space: the point itself and points 50
     * px to each side and 50 px lower, since screen y grows downward, converted back to positions.
     * The first point is repeated at the end, the closed-ring layout the polygon vertex handlers
     * work with.
     */
    fun addKmlPolygon(latLng: LatLng) {
        val kmlFile = mapState().kmlFile
        if (kmlFile != null) {
            val point = msaMap.latLngToScreen(latLng)
            val offset = 50.0
            val left = com.at.msa.utils.Point(point.x - offset, point.y + offset)
            val right = com.at.msa.utils.Point(point.x + offset, point.y + offset)
            val leftLatLng = msaMap.screenToLatLng(left)
            val rightLatLng = msaMap.screenToLatLng(right)
            val polygon = SharedHolder.getInstance().createPolygon()
            polygon.setZIndex(getMaxSourceOrder() + 1)
            // A blue field with a red outline: PolygonOverlay.setStrokeColor sets the fill colour
            polygon.setStrokeColor(Color.BLUE)
            polygon.setStrokeWidth(2.0)
            polygon.setFillColor(Color.RED)
            polygon.points.add(latLng)
            polygon.points.add(rightLatLng)
            polygon.points.add(leftLatLng)
            polygon.points.add(latLng)
            // Ids follow the same source name plus count scheme as addKmlMarker, counted within
            // the polygon list.
            val size = kmlFile.polygons.size
            val id = kmlFile.source.name + "#" + size
            kmlFile.polygons.add(polygon)
            msaMap.addPolygon(id, polygon, KmlPolygonAddedCallback(this, polygon, id))
        }
    }

    /**
     * Picks the route icon by publication state string, with unknown states falling back to the
     * plain icon; visibility is set before the icon.
     */
    fun setRemoteRouteIcon(visible: Boolean, iconType: String) {
        val bm: Bitmap = when (iconType) {
            "TO_MODERATE" -> {
                CommonUtils.drawableToBitmap(
                    CommonUtils.getDrawableCompat(activity, R.drawable.ic_routes_round_dashed_to_moderate)
                )
            }

            "DRAFT" -> {
                CommonUtils.drawableToBitmap(
                    CommonUtils.getDrawableCompat(activity, R.drawable.ic_routes_round_dashed_draft)
                )
            }

            "WAITING_FOR_REVIEW" -> {
                CommonUtils.drawableToBitmap(
                    CommonUtils.getDrawableCompat(activity, R.drawable.ic_routes_round_dashed_waiting_for_review)
                )
            }

            else -> {
                CommonUtils.drawableToBitmap(
                    CommonUtils.getDrawableCompat(activity, R.drawable.ic_routes_round)
                )
            }
        }
        remoteRouteMarker.setVisible(visible)
        remoteRouteMarker.setIcon(bm)
    }

    /**
     * Builds a three-point line in screen space, 50 px left and lower, the pressed point, 50 px
     * right and lower, drawn black and 5 wide.
     */
    fun addKmlPolyline(location: LatLng) {
        val kmlFile = mapState().kmlFile
        if (kmlFile != null) {
            val point = msaMap.latLngToScreen(location)
            val offset = 50.0
            val left = com.at.msa.utils.Point(point.x - offset, point.y + offset)
            val right = com.at.msa.utils.Point(point.x + offset, point.y + offset)
            val leftLatLng = msaMap.screenToLatLng(left)
            val rightLatLng = msaMap.screenToLatLng(right)
            val polyline = SharedHolder.getInstance().createPolyline()
            polyline.setZIndex(getMaxSourceOrder() + 1)
            polyline.points.add(GeoPoint(leftLatLng))
            polyline.points.add(GeoPoint(location))
            polyline.points.add(GeoPoint(rightLatLng))
            polyline.setWidth(5.0)
            polyline.setColor(Color.BLACK)
            val size = kmlFile.polylines.size
            val id = kmlFile.source.name + "#" + size
            kmlFile.polylines.add(polyline)
            msaMap.addPolyline(id, polyline, KmlPolylineAddedCallback(this, polyline, id))
        }
    }

    fun setRemoteRouteVisible(value: Boolean) {
        remoteRouteMultiPolyline.setVisible(value)
    }

    /**
     * Every new edit goes through here: it is appended, the redo stack is cleared because its
     * entries no longer follow from the current state, and only the latest 100 actions are kept.
     * The menu is invalidated so its undo and redo items can follow.
     */
    fun pushEditAction(action: MapOverlayItem) {
        undoActions.add(action)
        redoActions.clear()
        if (undoActions.size > 100) {
            undoActions.removeAt(0)
        }
        activity.invalidateOptionsMenu()
    }

    /**
     * Synchronized with refreshRoutesInBox; turning tracking on shows the visibility markers and
     * starts a refresh, turning it off only hides them.
     */
    @Synchronized
    fun setTrackingEnabled(value: Boolean) {
        trackingEnabled = value
        for (marker in visibilityMarkers) {
            marker.setVisible(value)
        }
        if (value) {
            refreshRoutesInBox()
        }
    }

    /**
     * Callable from any thread; the work is posted to the UI thread.
     */
    fun setVisibilityOnUi(value: Boolean) {
        activity.runOnUiThread(TrackingPolylineTask(this, value))
    }

    /**
     * Editing selects the polyline and raises its opacity value by 4, taken off again by
     * deselectAll. Outside editing, a tap on the line already in details shows the tapped point;
     * otherwise details switch to this line and the camera fits it with 70 dp padding, unless the
     * pager is on page 2 or the line is tracked while location tracking is on.
     */
    override fun onPolylineVertexTap(polyline: PolylineOverlay, pointIndex: Int) {
        if (isEditing) {
            deselectAll()
            selectedPolyline = polyline
            polyline.clickable = true
            selectedPolyline!!.editable = true
            val selected = selectedPolyline!!
            selected.setOpacity((selected.opacity ?: 0.0) + 4)
            activity.invalidateOptionsMenu()
        } else {
            if (activity.panelDelegate.isOpen) {
                activity.panelDelegate.close()
            }
            activity.locationDelegate.stopFollowing()
            if (activity.detailsDelegate.isShown() && polyline.id == activity.detailsDelegate.selectedPolyline?.id) {
                activity.detailsDelegate.showPolylinePoint(pointIndex)
                return
            }
            hidePolylineInfoMarker()
            activity.detailsDelegate.clearPointInfo()
            val details = activity.detailsDelegate
            // The shown line, as for polygons: a second tap on it shows the tapped point
            details.selectedPolyline = polyline
            // The line is handed to the details on the UI thread.
            details.activity.runOnUiThread(TrackingPolylineTask2(details, polyline, null))
            if (activity.detailsDelegate.binding.viewPager.currentItem != 2) {
                if (!isTrackingMultiPolyline(polyline.id) ||
                    activity.locationDelegate.locationMode != MainActivity2.UserLocationMode.TRACK_USER_LOCATION
                ) {
                    if (!polyline.points.isEmpty()) {
                        val builder = BoundingBox.Builder()
                        for (point in polyline.points) {
                            if (point == null) {
                                continue
                            }
                            val latLng = point.latLng
                            // Null points and NaN coordinates are skipped so they cannot enter the
                            // bounds.
                            if (latLng == null || latLng.latitude.isNaN() || latLng.longitude.isNaN()) {
                                continue
                            }
                            builder.include(point.latLng)
                        }
                        msaMap.animateCamera(
                            CameraUpdate(builder.build(), CommonUtils.dpToPx(activity, 70)), 200L, null
                        )
                    }
                }
            }
        }
    }

    /**
     * Jumps without animation; ResetCallbackRunnable is given no further callback.
     */
    fun moveCameraTo(lat: Double, lng: Double, zoom: Float) {
        msaMap.moveCamera(CameraUpdate(LatLng(lat, lng), zoom), ResetCallbackRunnable(this, null))
    }

    /**
     * Removes and re-adds the single point-of-interest marker under poi-marker. Title and snippet
     * are replaced only when given, so null keeps the earlier text, and the info window opens only
     * when at least one was given.
     */
    fun showPointOfInterest(lat: Double, lng: Double, title: String?, snippet: String?) {
        msaMap.removeMarker(pointOfInterestMarker)
        pointOfInterestMarker.setPosition(LatLng(lat, lng))
        if (title != null) {
            pointOfInterestMarker.setTitle(title)
        }
        if (snippet != null) {
            pointOfInterestMarker.setSnippet(snippet)
        }
        msaMap.addMarker("poi-marker", pointOfInterestMarker, null)
        if (title != null || snippet != null) {
            pointOfInterestMarker.setInfoWindowShown(true)
        }
    }

    /**
     * Moves the info marker to a line point, tinted with the colour of the item in details, and
     * fills its snippet from a string template with date, time, distance, altitude and speed in
     * the user's units. The info window opens only when the point is within the visible bounds.
     */
    fun updatePolylineInfo(
        lat: Double, lon: Double, alt: Double?, speed: Double?, dist: Double?, time: Date?
    ) {
        val details = activity.detailsDelegate
        // Colour priority: the selected polyline, then multi-polyline, then the primary colour for
        // a route, else red.
        val color: Int = if (details.selectedPolyline != null) {
            details.selectedPolyline!!.color
        } else if (details.selectedMultiPolyline != null) {
            details.selectedMultiPolyline!!.color
        } else if (details.selectedRoute != null) {
            CommonUtils.getColorCompat(activity, R.color.colorPrimary)
        } else {
            Color.RED
        }
        val bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.polyline_point_marker)
        val icon = MsaUtils.tint(bitmap, color)
        polylineAdditionalInfoMarker.setIcon(icon)
        polylineAdditionalInfoMarker.setIconAnchor(Scale(0.5, 0.5))
        polylineAdditionalInfoMarker.setVisible(true)
        polylineAdditionalInfoMarker.setPosition(LatLng(lat, lon))
        val dateFormat = activity.getString(R.string.common_date_format)
        val timeFormat = activity.getString(R.string.common_time_format)
        val df = SimpleDateFormat(dateFormat, Locale.getDefault())
        val tf = SimpleDateFormat(timeFormat, Locale.getDefault())
        var dateStr = "-"
        val sDist: String
        val sAlt: String
        when (AppPreferences.getLengthSystemOfUnits(activity)) {
            // Unit system 1 shows metres under 1000 m, else kilometres with 2 decimals below 100
            // km and none from 100 km. Example: 12345 m is 12.345 km, shown with 2 decimals;
            // 150000 m shows as 150 km.
            1 -> {
                sDist = if (dist != null) {
                    if (dist < 1000.0) {
                        CommonUtils.formatDecimal(dist, 0) + " " +
                                activity.getString(R.string.common_unit_abbreviation_meter)
                    } else {
                        val km = dist / 1000.0
                        CommonUtils.formatDecimal(km, if (km < 100.0) 2 else 0) + ' ' +
                                activity.getString(R.string.common_unit_abbreviation_kilometer)
                    }
                } else {
                    "-"
                }
                sAlt = if (alt != null) {
                    CommonUtils.formatDecimal(alt, 0) + " " +
                            activity.getString(R.string.common_unit_abbreviation_meter)
                } else {
                    "-"
                }
            }

            // Unit system 2 compares the converted feet against 1000. Example: 250 m is about 820
            // ft and stays in feet; 500 m is about 1640 ft, so it switches to miles, about 0.31
            // mi. Altitude is always shown in feet here, and any other unit system gives dashes.
            2 -> {
                sDist = if (dist != null) {
                    val feet = dist * 3.28084
                    if (feet < 1000.0) {
                        CommonUtils.formatDecimal(feet, 0) + " " +
                                activity.getString(R.string.common_unit_abbreviation_feet)
                    } else {
                        val miles = dist / 1609.34
                        CommonUtils.formatDecimal(miles, if (miles < 100.0) 2 else 0) + ' ' +
                                activity.getString(R.string.common_unit_abbreviation_mile)
                    }
                } else {
                    "-"
                }
                sAlt = if (alt != null) {
                    CommonUtils.formatDecimal(alt * 3.28084, 0) + " " +
                            activity.getString(R.string.common_unit_abbreviation_feet)
                } else {
                    "-"
                }
            }

            else -> {
                sDist = "-"
                sAlt = "-"
            }
        }
        val sSpeed: String = if (speed != null) {
            // System 0 hides the speed, 1 shows the value unchanged with the km/h label, and any
            // other converts with 1000 / 1609.34: 10 becomes about 6.2 mph.
            when (AppPreferences.getSpeedSystemOfUnits(activity)) {
                0 -> "-"
                1 -> CommonUtils.formatDecimal(speed, 1) + " " +
                        activity.getString(R.string.common_unit_abbreviation_kilometer_per_hour)

                else -> CommonUtils.formatDecimal(speed * 1000 / 1609.34, 1) + " " +
                        activity.getString(R.string.common_unit_abbreviation_mile_per_hour)
            }
        } else {
            "-"
        }
        val timeStr: String
        // A zero epoch time counts as no time, so the date and time stay as dashes.
        if (time != null && time.time != 0L) {
            dateStr = df.format(time)
            timeStr = tf.format(time)
        } else {
            timeStr = "-"
        }
        // With a time or a speed the five-field template is used, otherwise the route template
        // with only distance and altitude. Placeholders are replaced literally, and newlines
        // become <br/> for the snippet markup.
        if (time != null && time.time != 0L || speed != null) {
            val infoTemplate = activity.getString(R.string.main_activity_additional_info_polyline_point_info_window)
            polylineAdditionalInfoMarker.setSnippet(
                infoTemplate.replace("\n", "<br/>")
                    .replace("\$1", dateStr)
                    .replace("\$2", timeStr)
                    .replace("\$3", sDist)
                    .replace("\$4", sAlt)
                    .replace("\$5", sSpeed)
            )
        } else {
            val infoTemplate =
                activity.getString(R.string.main_activity_additional_info_polyline_point_info_window_route)
            polylineAdditionalInfoMarker.setSnippet(
                infoTemplate.replace("\n", "<br/>")
                    .replace("\$1", sDist)
                    .replace("\$2", sAlt)
            )
        }
        // A point outside the visible bounds still gets its snippet, but its info window stays
        // closed.
        val box = msaMap.getVisibleBounds()
        polylineAdditionalInfoMarker.setInfoWindowShown(box.contains(polylineAdditionalInfoMarker.position))
    }

    /**
     * Animates over the given duration and hands the caller's runnable to ResetCallbackRunnable.
     */
    fun animateCameraTo(latLng: LatLng, zoom: Float, duration: Long, callback: Runnable?) {
        msaMap.animateCamera(CameraUpdate(latLng, zoom), duration, ResetCallbackRunnable(this, callback))
    }

    /**
     * Enters editing: hides the additional info and bottom panel, refreshes the menu and redraws
     * the map.
     */
    fun startEditing() {
        isEditing = true
        activity.additionalInfoDelegate.hide()
        activity.setBottomPanelVisible(false)
        // The toolbar's home button is the accept button while editing, not the drawer's
        activity.drawerDelegate.setDrawerIndicatorEnabled(true)
        activity.invalidateOptionsMenu()
        invalidateMap()
        // The marker photos left from an earlier edit are deleted on their own thread.
        Thread(ClearMarkerPhotosTask(this)).start()
    }

    /**
     * A polygon list of at least 5 entries, 4 real vertices plus the closing copy, can lose one
     * vertex and stay a triangle; with fewer, the whole polygon is removed instead.
     */
    override fun onPolygonVertexTap(polygon: PolygonOverlay, pointIndex: Int) {
        if (isEditing) {
            if (polygon.id == selectedPolygon?.id) {
                if (polygon.points.size >= 5) {
                    val latLng = polygon.getPointAt(pointIndex)
                    polygon.removePoint(pointIndex)
                    val action = MapOverlayItem(
                        polygon.id, MapOverlayItem.MapActionType.POLYGON_POINT_DELETED,
                        latLng, null, null, pointIndex, null
                    )
                    pushEditAction(action)
                } else {
                    removePolygon()
                }
            }
        }
    }

    /**
     * The condition reduces to zoomingToLocation being false, whatever zoomIn is. Zooming in jumps
     * to level 14 only when the camera is below 10, so 8.5 becomes 14 and 12 stays 12; with zoomIn
     * false the zoom is kept.
     */
    fun zoomToLocation(lat: Double, lng: Double, zoomIn: Boolean) {
        val pos = msaMap.getCameraPosition()
        if (pos != null && (zoomIn && !zoomingToLocation || !zoomIn && !zoomingToLocation)) {
            val currentZoom = pos.zoom
            val zoom = if (zoomIn && currentZoom < 10.0f) 14.0f else currentZoom
            zoomingToLocation = true
            msaMap.moveCamera(CameraUpdate(LatLng(lat, lng), zoom), ZoomingToLocationClearRunnable(this))
        }
    }

    /**
     * Copies the marker's position and anchor to the indicator and draws it one z-index above, so
     * the indicator covers the marker.
     */
    fun showSelectedMarker(marker: MarkerOverlay) {
        selectedMarkerIndicator.setPosition(marker.position)
        selectedMarkerIndicator.setIconAnchor(marker.iconAnchor)
        selectedMarkerIndicator.setZIndex(marker.zIndex + 1)
        selectedMarkerIndicator.setVisible(true)
    }

    override fun onPolylineMoveEnd(polyline: PolylineOverlay, offset: LatLng) {
        val action = MapOverlayItem(
            polyline.id, MapOverlayItem.MapActionType.POLYLINE_MOVED, offset, null, null, null, null
        )
        pushEditAction(action)
    }

    fun clearRemoteRoute() {
        remoteRouteMultiPolyline.setPoints(ArrayList())
    }

    /**
     * Leaves editing: clears the selection and both action stacks, so no edit can be redone
     * afterwards. With a KML loaded, a saving message is shown and KmlPhotoCollector runs on a new
     * thread with that dialog; the editing flag is cleared right away without waiting for it.
     */
    fun stopEditing() {
        deselectAll()
        selectedMarkerIndicator.setVisible(false)
        undoActions.clear()
        redoActions.clear()
        val kml = mapState().kmlFile
        if (kml != null) {
            val saveDialog = MessageDialogFragment.newMessageInstance(
                activity, R.string.main_activity_trek_file_edition_saving_alert_message
            )
            saveDialog.show(activity.supportFragmentManager, null)
            Thread(KmlPhotoCollector(kml, this, saveDialog)).start()
        }
        isEditing = false
        activity.setBottomPanelVisible(true)
        activity.drawerDelegate.setDrawerIndicatorEnabled(false)
        activity.invalidateOptionsMenu()
    }

    fun clearStagedMarkers() {
        for (marker in stagedMarkers) {
            msaMap.removeMarker(marker)
        }
        stagedMarkers.clear()
    }

    /**
     * Takes off each selected feature's highlight, subtracting the 4 added on selection, makes
     * them neither clickable nor editable, hides ground overlay handles and the marker indicator,
     * then clears all five references.
     */
    fun deselectAll() {
        val polyline = selectedPolyline
        if (polyline != null) {
            polyline.setOpacity((polyline.opacity ?: 0.0) - 4)
            polyline.clickable = false
            polyline.editable = false
        }
        val multiPolyline = selectedMultiPolyline
        if (multiPolyline != null) {
            multiPolyline.setOpacity((multiPolyline.opacity ?: 0.0) - 4)
            multiPolyline.clickable = false
            multiPolyline.editable = false
        }
        val polygon = selectedPolygon
        if (polygon != null) {
            polygon.setStrokeWidth(polygon.strokeWidth - 4)
            polygon.clickable = false
            polygon.editable = false
        }
        val marker = selectedMarker
        if (marker != null) {
            selectedMarkerIndicator.setVisible(false)
            marker.clickable = false
        }
        val groundOverlay = selectedGroundOverlay
        if (groundOverlay != null) {
            groundOverlay.clickable = false
            groundOverlay.editable = false
            groundOverlay.setHandlesVisible(false)
        }
        selectedPolyline = null
        selectedMultiPolyline = null
        selectedPolygon = null
        selectedMarker = null
        selectedGroundOverlay = null
    }

    /**
     * Kept in a ViewModel so it survives activity recreation: the parsed KML and the tile layers
     * on the map. baseMapSource and baseMapSourcePackage are lateinit and set by reloadMapSources.
     */
    class MapState : ViewModel() {
        var kmlFile: KmlFile? = null
        lateinit var baseMapSource: TileSetConfig
        lateinit var baseMapSourcePackage: String
        var baseLayer: TileLayer? = null
        /**
         * Both lists are emptied and refilled on every reloadMapSources; their z-indices feed
         * getMaxRouteOrder and getMaxSourceOrder.
         */
        val overlayLayers = ArrayList<TileLayer>()
        val routeLayers = ArrayList<TileLayer>()
    }

    companion object {

        /**
         * Splits marker popup HTML into a description and photo URLs. Only when both the photos
         * element and the description element are found by their ids is the description replaced
         * by the latter's inner HTML and each img src collected; otherwise the original content
         * comes back with an empty photo list.
         */
        @JvmStatic
        fun parsePopupContent(content: String?): Pair<String?, ArrayList<String>> {
            val photos = ArrayList<String>()
            // Wrapping in a div gives Jsoup a single root for the fragment; null content parses as
            // an empty div, and the description returned is then null.
            val doc: Document = Jsoup.parse("<div>" + (content ?: "") + "</div>")
            val settings = Document.OutputSettings()
            // Pretty printing is off so html() returns the description markup without added line
            // breaks or indentation.
            settings.prettyPrint(false)
            doc.outputSettings(settings)

            val photosSection = doc.getElementById("prironor-marker-photos")
            val photosList = photosSection?.getElementsByTag("img")
            val fullDescriptionSection = doc.getElementById("prironor-marker-description")
            var description = content
            if (photosSection != null && fullDescriptionSection != null) {
                if (photosList != null && !photosList.isEmpty()) {
                    for (photo in photosList) {
                        val photoSrc = photo.attr("src")
                        // The trim predicate drops spaces and control characters at both ends of
                        // each src, so " a.jpg " becomes "a.jpg".
                        photos.add(photoSrc.trim { it <= ' ' })
                    }
                }
                description = fullDescriptionSection.html()
            }
            return Pair(description, photos)
        }
    }
}
