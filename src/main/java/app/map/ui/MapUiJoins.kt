/*
 * Kotlin extension properties and functions, plus one Java-callable object, give the map screen,
 * map engine, overlays, location tracker, view bindings, scale view, KML limits and tile
 * descriptions a second set of member names. Every getter is evaluated on each access, so it
 * returns the receiver's current field instead of a cached copy, and every setter writes straight
 * through. Extensions resolve statically and lose to members of the same signature, so a real
 * member with one of these names on a receiver would be called instead. Each call only needs
 * whatever call order the forwarded member already needs.
 */
package app.map.ui

import android.content.Context
import android.location.Location
import androidx.cardview.widget.CardView
import app.mapdb.AppPreferences
import app.prironor.api.LocationTracker
import app.view.binding.ActionMenuBinding
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.kml.icon.BaseOverlay
import app.kml.icon.CircleShape
import app.kml.icon.MarkerData
import app.kml.icon.MarkerOverlay
import app.kml.icon.MultiPolylineOverlay
import app.kml.icon.PolygonOverlay
import app.kml.icon.PolylineOverlay
import app.kml.icon.RectangleOverlay
import app.kml.icon.TileProvider
import app.kml.icon.TweenState
import app.map.layers.MapLayerBase
import app.map.layers.TileSetConfig
import app.map.layers.TileSource
import app.map.overlay2.KmlLimits
import app.map.overlay2.KmlWriter
import app.kml.source.StreamSource
import app.map.overlay2.FeatureTouchController
import android.widget.TextView
import app.ui.scale.ScaleCalculator
import app.view.binding.MapOverlayBinding
import com.at.msa.utils.BoundingBox
import com.at.msa.utils.LatLng
import com.at.prironor.ui.mapscaleview.MapScaleView
import com.at.msa.utils.Point
import com.at.prironor.activity.MainActivity2

/*
 * The Kotlin hubs of this package (MapController, MapPresenter, DrawerDelegate, ...) call the map
 * screen and the map engine by other names than the ones these classes have. Each join below names
 * the member it stands for; nothing here holds state or adds behaviour.
 */

// MainActivity2's delegates under the names the hubs use.
val MainActivity2.detailsDelegate: MapFragment get() = additionalInfoDelegate
val MainActivity2.panelDelegate: DrawerDelegate get() = drawerDelegate
/**
 * Returns the same additionalInfoDelegate as detailsDelegate, so both names reach one object and
 * state set through either is seen through the other.
 */
val MainActivity2.popupDelegate: MapFragment get() = additionalInfoDelegate
val MainActivity2.locationDelegate: MapPresenter get() = userLocationDelegate
val MainActivity2.mapControlsDelegate: MapOverlayController get() = hudDelegate
val MainActivity2.customCircleDelegate: CustomCircleDelegate get() = customCirleDelegate
/**
 * Reads mapLoaded on every access, so a caller checking it before touching the map sees the latest
 * value.
 */
val MainActivity2.isMapReady: Boolean get() = mapLoaded
val DrawerDelegate.isOpen: Boolean get() = isDrawerOpen()
fun DrawerDelegate.close() = closeDrawer()

// The map (FeatureTouchController) under the map library's names.
fun FeatureTouchController.setMapType(type: Int) = setCameraZoom(type)
/**
 * Duration and callback pass through as given; how a null onFinished is handled is up to
 * animateTo.
 */
fun FeatureTouchController.animateCamera(update: MarkerData, durationMs: Long, onFinished: Runnable?) =
    animateTo(update, durationMs, onFinished)
fun FeatureTouchController.moveCamera(update: MarkerData, onFinished: Runnable?) = moveTo(update, onFinished)
/**
 * Applies the MarkerData through redrawFeature, with no animation and no completion callback.
 */
fun FeatureTouchController.setCamera(update: MarkerData) = redrawFeature(update)
/**
 * Both conversions forward to toLatLng and toScreenPoint, so any rounding between screen and
 * geographic coordinates comes from those two methods.
 */
fun FeatureTouchController.screenToLatLng(point: Point): LatLng = toLatLng(point)
fun FeatureTouchController.latLngToScreen(latLng: LatLng): Point = toScreenPoint(latLng)
fun FeatureTouchController.addCircle(id: String, circle: CircleShape) = addOverlay(id, circle)
fun FeatureTouchController.addTileLayer(layer: TweenState?) = addCustomShape(layer)
fun FeatureTouchController.findGroundOverlay(id: String): RectangleOverlay? = findRectangle(id)
/**
 * The getter adds no copy of its own, so edits through the returned MutableList act on whatever
 * list rectangles returns.
 */
val FeatureTouchController.groundOverlays: MutableList<RectangleOverlay> get() = rectangles
/**
 * Both directions accept null, and a set replaces tileProvider directly.
 */
var FeatureTouchController.currentKmlSource: StreamSource?
    get() = tileProvider
    set(value) { tileProvider = value }
fun FeatureTouchController.getMarker(id: String): MarkerOverlay? = findMarker(id)
/** Redraws the selection state: open info windows are closed. */
fun FeatureTouchController.invalidate() = deselectMarkers()

// The overlays' names as the map code calls them: the Java fields carry other names.
val BaseOverlay.nativeObject: Any? get() = handle
/**
 * For polylines editable reads and writes geodesic, while PolygonOverlay and RectangleOverlay
 * below map it to closed and animated, so the same name touches a different field per type.
 */
var PolylineOverlay.editable: Boolean
    get() = geodesic
    set(value) { geodesic = value }
var MultiPolylineOverlay.editable: Boolean
    get() = geodesic
    set(value) { geodesic = value }
var PolygonOverlay.editable: Boolean
    get() = closed
    set(value) { closed = value }
var RectangleOverlay.editable: Boolean
    get() = animated
    set(value) { animated = value }
/**
 * The offset is a LatLng handed to offsetBy, which owns how it is applied.
 */
fun PolylineOverlay.translate(offset: LatLng) = offsetBy(offset)
/** The line colour, which PolylineOverlay keeps in width. */
val PolylineOverlay.color: Int get() = width ?: 0
/** The line width, which the polylines keep in opacity (their setWidth(Integer) sets the colour). */
fun PolylineOverlay.setWidth(width: Double) = setOpacity(width)
fun MultiPolylineOverlay.setWidth(width: Double) = setOpacity(width)
/**
 * Nullable, so callers must handle a null point.
 */
fun PolylineOverlay.getPositionAt(index: Int): LatLng? = getPointAt(index)
fun MultiPolylineOverlay.translate(offset: LatLng) = offsetBy(offset)
/**
 * Returns vertices itself, and setPoints passes the caller's ArrayList to setVertices.
 */
val PolygonOverlay.points: ArrayList<LatLng>
    get() = vertices
fun PolygonOverlay.setPoints(points: ArrayList<LatLng>) = setVertices(points)
/**
 * Index lookup and removal forward to getVertex and removeVertex, which own any range checks.
 */
fun PolygonOverlay.getPointAt(index: Int): LatLng? = getVertex(index)
fun PolygonOverlay.removePoint(index: Int) = removeVertex(index)
fun PolygonOverlay.translate(offset: LatLng) = offsetBy(offset)
/** The outline width, which PolygonOverlay keeps in opacity. */
var PolygonOverlay.strokeWidth: Double
    get() = opacity ?: 0.0
    set(value) = setOpacity(value)
/**
 * The outline polygon and the corner markers come from the rectangle's own polygon and corners
 * fields.
 */
val RectangleOverlay.border: PolygonOverlay get() = polygon
val RectangleOverlay.handles: List<MarkerOverlay> get() = corners
/**
 * One call toggles visibility through setVisibleAll.
 */
fun RectangleOverlay.setHandlesVisible(visible: Boolean) = setVisibleAll(visible)
/**
 * The info window mode is the Int displayMode field, read and written directly.
 */
var MarkerOverlay.infoWindowMode: Int
    get() = displayMode
    set(value) { displayMode = value }
val MarkerOverlay.isVisible: Boolean get() = visible
/**
 * Both icon members are nullable and map to iconName and setIconName.
 */
val MarkerOverlay.iconHref: String? get() = iconName
fun MarkerOverlay.setIconUrl(url: String?) = setIconName(url)
/** The layer's opacity, which TweenState keeps in scale. */
var TweenState.alpha: Float
    get() = scale
    set(value) { scale = value }
/**
 * Nullable in both directions, so a layer can be left without a provider.
 */
var TweenState.tileProvider: TileProvider?
    get() = provider
    set(value) { provider = value }

fun BoundingBox.toJson(): String = toJsonString()
fun MapPresenter.stopFollowing() = stopTrackingLocationFollow()
/**
 * Gives the requestedState field, the mode asked for.
 */
val MapPresenter.locationMode: MainActivity2.UserLocationMode get() = requestedState
fun MapController.setLayersVisible(visible: Boolean) = setTrackingEnabled(visible)
fun MapController.setHomeCircleVisible(visible: Boolean) = setCustomCircleVisible(visible)
fun MapController.reloadRemoteRoutes() = refreshRoutesInBox()
/**
 * baseMapSource and activeMapSource both call getBaseMapSource, so they always agree.
 */
val MapController.baseMapSource: TileSetConfig get() = getBaseMapSource()
fun MapController.activeMapSource(): TileSetConfig = getBaseMapSource()
/**
 * canUseDetailedMap and usesExtraZoomLevel both call isDetailedMapAvailable and always return the
 * same value.
 */
fun MapController.canUseDetailedMap(): Boolean = isDetailedMapAvailable()
fun MapController.usesExtraZoomLevel(): Boolean = isDetailedMapAvailable()
/**
 * Uses android.graphics.Point fully qualified because Point in this file is the imported
 * com.at.msa.utils.Point.
 */
fun MapController.screenToTile(screenPoint: android.graphics.Point, zoom: Int): android.graphics.Point =
    getTileCoordinates(screenPoint, zoom)
/**
 * Exposes the fragment's binding as a DetailsPanelBinding.
 */
val MapFragment.views: DetailsPanelBinding get() = binding
fun app.kml.source.FileSource.getFile(): java.io.File = file
fun MapController.getTrackingMultiPolyline(): MultiPolylineOverlay = trackingMultiPolyline
fun MapController.moveCameraToLocation(latitude: Double, longitude: Double, zoomIn: Boolean) =
    zoomToLocation(latitude, longitude, zoomIn)
/**
 * Nullable, so callers must check for a missing location.
 */
val LocationTracker.userLocation: Location? get() = lastLocation
/**
 * Arguments keep their order, minTime first and minDistance second.
 */
fun LocationTracker.startRequestingLocationUpdates(minTime: Long, minDistance: Float) = requestUpdates(minTime, minDistance)
/**
 * Setters written as functions so Java-style setContext, setListener and setApiClient calls still
 * compile; each accepts null.
 */
fun LocationTracker.setContext(value: Context?) { context = value }
fun LocationTracker.setListener(value: LocationTracker.LocationListener?) { listener = value }
fun LocationTracker.setApiClient(value: GoogleApiClient?) { apiClient = value }
// The tracking buttons of the action menu: add a marker, pause, stop (each with its label card).
val ActionMenuBinding.iconView: FloatingActionButton get() = fabFifth
/**
 * The buttons map to fabPrimary, fabThird and fabFourth and their frames to cardFirst, cardSecond
 * and cardThird, so buttons and cards pair by order, not by matching suffixes.
 */
val ActionMenuBinding.addTrackingMarkerButton: FloatingActionButton get() = fabPrimary
val ActionMenuBinding.pauseTrackingButton: FloatingActionButton get() = fabThird
val ActionMenuBinding.stopTrackingButton: FloatingActionButton get() = fabFourth
val ActionMenuBinding.addTrackingMarkerFrame: CardView get() = cardFirst
val ActionMenuBinding.pauseTrackingFrame: CardView get() = cardSecond
val ActionMenuBinding.stopTrackingFrame: CardView get() = cardThird
/**
 * The tracking buttons are the presenter's fabs binding.
 */
val MapPresenter.trackingButtons: ActionMenuBinding get() = fabs

/** The GPS update settings under their former helper's names. */
object PreferencesHelper {
    /**
     * JvmStatic lets Java call PreferencesHelper.getGpsMinUpdateTime(context) without going
     * through INSTANCE.
     */
    @JvmStatic
    fun getGpsMinUpdateTime(context: Context): Long = AppPreferences.getGpsUpdateInterval(context)
    @JvmStatic
    fun getGpsMinUpdateDistance(context: Context): Long = AppPreferences.getGpsUpdateDistance(context)
    @JvmStatic
    fun setModerationModeActive(context: Context, active: Boolean) = AppPreferences.setModerationMode(context, active)
}
fun CompassController.setVisible(visible: Boolean) = setCompassVisible(visible)
/**
 * Bearing then tilt, in the order rotateCompass takes them.
 */
fun CompassController.update(bearing: Float, tilt: Float) = rotateCompass(bearing, tilt)
/**
 * The controls' views are the hud binding, and refresh runs refreshHud.
 */
val MapOverlayController.binding: MapOverlayBinding get() = hud
fun MapOverlayController.refresh() = refreshHud()
/** The zoom level label of the map controls. */
val MapOverlayBinding.zoomLevelText: TextView get() = scaleLabel
/**
 * state returns the scale view's scaleBuilder, the object whose zoom and latitude below are stored
 * in lastZoom and lastLatitude.
 */
val MapScaleView.state: ScaleCalculator get() = scaleBuilder
fun MapScaleView.update() = updateScale()
var ScaleCalculator.zoom: Float
    get() = lastZoom
    set(value) { lastZoom = value }
var ScaleCalculator.latitude: Double
    get() = lastLatitude
    set(value) { lastLatitude = value }

// The KML file, its limits and its source.
val KmlWriter.markers: ArrayList<MarkerOverlay> get() = placemarks
/**
 * The Int is passed to sortByZIndex as the base of the z-index ordering.
 */
fun KmlWriter.setZIndex(zIndexBase: Int) = sortByZIndex(zIndexBase)
/**
 * Each limit is a plain Int field read and written through, so a new value takes effect wherever
 * the field is read next.
 */
var KmlLimits.markers: Int
    get() = maxPlacemarks
    set(value) { maxPlacemarks = value }
var KmlLimits.polylines: Int
    get() = maxPolylines
    set(value) { maxPolylines = value }
var KmlLimits.polygons: Int
    get() = maxPolygons
    set(value) { maxPolygons = value }
var KmlLimits.groundOverlays: Int
    get() = maxGroundOverlays
    set(value) { maxGroundOverlays = value }
/**
 * The image size caps are maxWidth and maxHeight.
 */
var KmlLimits.groundOverlayImageMaxWidth: Int
    get() = maxWidth
    set(value) { maxWidth = value }
var KmlLimits.groundOverlayImageMaxHeight: Int
    get() = maxHeight
    set(value) { maxHeight = value }
/**
 * The source's name is its path string.
 */
val StreamSource.name: String get() = path

// Map source descriptions.
val TileSetConfig.mapType: TileSetConfig.TileSetType get() = type
/**
 * Each description reads one field: type, protocol or displayed.
 */
val TileSource.layerType: TileSource.TileProtocol get() = protocol
val MapLayerBase.isDisplayed: Boolean get() = displayed
/** A tile size is kept as a LatLng of width (latitude) and height (longitude). */
val LatLng.width: Double get() = latitude
val LatLng.height: Double get() = longitude
