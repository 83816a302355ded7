/*
 * Shows an uploaded route on a map with its steps in a list, and lets the user add a step by
 * sliding a marker along the route or open dialogs to edit, delete or attach photos to steps.
 * onCreateView registers result listeners under four dialog keys, and the same strings are used as
 * show tags when those dialogs open. onViewCreated wires the adapter, buttons and seek bar, then
 * creates the map. onDragCancelled sets up the base map and draws the route once the route is
 * loaded; onPrepareUi also draws it once the map is ready, and routeDrawn makes the drawing happen
 * once. Seek bar progress, findNearestPointIndex and moveNewStepMarkerTo all count points in one
 * running index across every path of routeMultiPolyline.
 */
package app.ui.callbacks

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.at.prironor.R
import com.at.prironor.activity.UploadRouteActivity
import com.at.msa.utils.LatLng
import com.at.msa.utils.MsaUtils
import app.kml.icon.MarkerData
import app.kml.icon.MarkerOverlay
import app.kml.icon.MultiPolylineOverlay
import app.doc.element.Scale
import app.map.overlay2.FeatureTouchController
import app.map.overlay2.SharedHolder
import app.map.layers.TileSource
import app.map.tile.AppUtils
import app.map.tile.OnlineTileProvider
import app.map.tile.PluginTileSource
import app.gallery.RouteStepsAdapter
import app.ui.dialog.TitleDescriptionDialogFragment
import app.ui.dialog.report.ButtonDialogFragment
import app.view.binding.UploadRoutePageBinding
import app.mapdb.WorkspaceFiles
import shared.utils.CommonUtils.dpToPx
import shared.utils.CommonUtils.getColorCompat
import shared.utils.CommonUtils.getSelectedBaseMap
import java.io.File

class UploadRoutePageFragment :
        UploadRouteActivity.BaseRouteTabFragment(1), RouteStepsAdapter.StepListener, FeatureTouchController.FeatureEditListener {

    companion object {

        const val ZERO_INDEX = 0
    }

    lateinit var uiBinding: UploadRoutePageBinding
    lateinit var msaMap : FeatureTouchController
    /**
     * Set true in onDragCancelled; onPrepareUi waits for it before drawing the route.
     */
    var mapReady: Boolean = false


    /**
     * Draws the route only when the map is ready and nothing has been drawn yet, so it does not
     * duplicate what onDragCancelled already drew.
     */
    override fun onPrepareUi() {
        if(!routeDrawn && mapReady) setupRouteMap()
    }

    override fun onSetupUi() {

    }

    lateinit var tmpPhotoFile: File
    @JvmField
    var pendingStepIndex = -1
    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    val photoPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            RoutePhotoResultCallback(this))
    var routeDrawn: Boolean = false

    lateinit var newStepMarker: MarkerOverlay

    lateinit var routeMultiPolyline: MultiPolylineOverlay

    lateinit var routeStepsAdapter: RouteStepsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        parentFragmentManager.setFragmentResultListener("EDIT_ROUTE_STEP_DIALOG", this,
                RouteStepUpdateListener(this))
        parentFragmentManager.setFragmentResultListener("NEW_ROUTE_STEP_DIALOG", this,
                RouteStepResultListener(this))
        parentFragmentManager.setFragmentResultListener("ROUTE_STEP_DELETION_CONFIRMATION_DIALOG", this,
                RouteStepDeleteResultListener(this))
        parentFragmentManager.setFragmentResultListener("ROUTE_STEP_PHOTO_DELETION_CONFIRMATION_DIALOG", this,
                RoutePhotoDeleteResultListener(this))
        uiBinding = UploadRoutePageBinding.inflate(inflater, container, false)
        return uiBinding.root
    }

    /**
     * Toggles selection: clicking the selected step clears it (-1), any other step selects it and
     * opens its marker's info window. Markers are looked up by the "step-marker-N" id that
     * drawStepMarkers gives each step's list position.
     */
    override fun onStepClicked(position: Int) {
        msaMap.deselectMarkers()
        if (routeStepsAdapter.selectedPosition != position) {
            routeStepsAdapter.setSelectedPosition(position)
            msaMap.findMarker("step-marker-$position")?.infoWindowShown = true
        } else {
            routeStepsAdapter.setSelectedPosition(-1)
        }
    }

    /**
     * Builds every map layer for the route. z-indexes put the polyline at 1, step markers at 2 and
     * the movable new-step marker at 3, so the movable marker draws on top.
     */
    @Synchronized fun setupRouteMap() {
        val activity = activity as? UploadRouteActivity ?: return
        val stepMarkerIcon = MsaUtils.tint(BitmapFactory.decodeResource(resources,
                R.drawable.polyline_point_marker), getColorCompat(activity, R.color.colorAccent))
        // We create a new marker for the new step function
        newStepMarker = SharedHolder.getInstance().createMarker().apply {
            // Placeholder position; setNewStepMode moves the marker onto the route's first point
            // before it is shown.
            position = LatLng(0.0, 0.0)
            icon = stepMarkerIcon
            iconScale = 0.5
            iconAnchor = Scale(0.5, 0.6)
            clickable = false
            zIndex = 3
        }
        msaMap.addMarker("new-step-marker", newStepMarker, null)
        // Draw the route
        routeMultiPolyline = SharedHolder.getInstance().createMultiPolyline().apply {
            paths = activity.uploadViewModel.route.points
            color = getColorCompat(activity, R.color.colorPrimary)
            opacity = 10.0
            zIndex = 1
        }
        msaMap.addMultiPolyline("polyline", routeMultiPolyline, null)
        // Set seekbar max value
        var k = 0
        for (polyline in routeMultiPolyline.paths) {
            k += polyline.size
        }
        uiBinding.addStepSeekBar.max = k

        // Draw the step markers
        drawStepMarkers(stepMarkerIcon)

        // Zoom on route
        msaMap.moveTo(
                MarkerData(
                        activity.uploadViewModel.boundingBox,
                        dpToPx(activity, 20)
                ), null
        )


        // The adapter gets the same steps list that drawStepMarkers iterates, so adapter positions
        // match the marker id suffixes.
        routeStepsAdapter.steps = activity.uploadViewModel.route.steps
        routeStepsAdapter.notifyDataSetChanged()


        uiBinding.mapContainer.visibility = View.VISIBLE
        uiBinding.mapLoadingProgressBar.visibility = View.GONE

        // Set last, after every layer is on the map, so onPrepareUi and onDragCancelled do not
        // start a second drawing.
        routeDrawn = true
    }

    /**
     * Returns the running index of the route point closest to the given point by haversine
     * distance. It returns -1 when no path has a non-null point. Null entries still advance the
     * index, and on a distance tie the earlier point wins because the comparison is strict.
     */
    fun findNearestPointIndex(point: LatLng): Int {
        var minDistance: Double? = null
        var index = 0
        var newStepIndex = -1

        for (polyline in routeMultiPolyline.paths) {
            for (geoPoint in polyline) {
                if (geoPoint != null) {
                    val distance = AppUtils.haversineDistance(point, geoPoint.latLng)
                    if (minDistance == null || distance < minDistance) {
                        minDistance = distance
                        newStepIndex = index
                    }
                    // An exact match cannot be beaten, so the scan stops early.
                    if (point == geoPoint.latLng)
                        return newStepIndex
                }
                index++
            }
        }
        return newStepIndex
    }

    /**
     * Places the new-step marker on the point whose 1-based running count first reaches the index.
     * Progress 0 and 1 both land on the first point, and progress 3 on the third. A null entry at
     * the target is skipped in favour of the next non-null point, and an index past the end leaves
     * the marker where it is.
     */
    fun moveNewStepMarkerTo(index: Int) {
        var travelIndex = 0
        var point : LatLng? = null
        search@ for (polyline in routeMultiPolyline.paths) {
            for (geoPoint in polyline) {
                travelIndex++
                if (geoPoint == null || travelIndex < index) continue
                point = geoPoint.latLng
                break@search
            }
        }
        if (point == null) {
            return
        }
        newStepMarker.position = point
    }

    /**
     * Redraws every step marker from the view model's steps, decoding and tinting the default icon
     * when none is passed.
     */
    fun drawStepMarkers(stepMarkerIcon: Bitmap?) {
        val activity = activity as? UploadRouteActivity ?: return
        val icon = stepMarkerIcon
                ?: MsaUtils.tint(BitmapFactory.decodeResource(resources, R.drawable.polyline_point_marker),
                        getColorCompat(activity, R.color.colorAccent))

        var index = 0
        // Ids are copied into a new list first, so markers are removed outside the iteration over
        // msaMap.markers.
        msaMap.markers.filter { it.id.startsWith("step-marker-") }.map { it.id }.forEach { id ->
            msaMap.removeMarker(msaMap.findMarker(id))
        }

        activity.uploadViewModel.route.steps.forEach { step ->
            val stepMarker = SharedHolder.getInstance().createMarker().apply {
                position = step.point.latLng
                title = step.title
                snippet = step.description
                this.icon = icon
                iconScale = 0.5
                iconAnchor = Scale(0.5, 0.6)
                zIndex = 2
            }
            // The id suffix is the step's list index, which onStepClicked relies on.
            msaMap.addMarker("step-marker-$index", stepMarker, null)
            index++
        }
    }

    /**
     * Switches between browsing steps and placing a new one. In new mode the other markers take
     * the primary colour and their info windows close, and the movable marker shows, reset to the
     * route's first non-null point with the seek bar at 0. The add-step panel and the step list
     * swap visibility, and the bottom sheet is expanded.
     */
    fun setNewStepMode(newMode: Boolean) {
        val stepMarkerIcon = MsaUtils.tint(BitmapFactory.decodeResource(resources,
                R.drawable.polyline_point_marker), when {
            newMode -> getColorCompat(activity, R.color.colorPrimary)
            else -> getColorCompat(activity, R.color.colorAccent)
        })
        msaMap.markers.forEach { marker ->
            if (marker.id != newStepMarker.id) {
                marker.icon = stepMarkerIcon
                marker.infoWindowShown = false
            }
        }
        newStepMarker.visible = newMode
        val firstPoint = routeMultiPolyline.paths.firstNotNullOfOrNull { polyline ->
            polyline.firstNotNullOfOrNull { it }
        }
        if (firstPoint != null) {
            newStepMarker.position = firstPoint.latLng
        }

        uiBinding.addStepSeekBar.progress = 0

        uiBinding.addStepContainer.visibility = if (newMode) View.VISIBLE else View.GONE
        uiBinding.routeStepsRecyclerView.visibility = if (newMode) View.GONE else View.VISIBLE
        uiBinding.addStepButton.visibility = if (newMode) View.GONE else View.VISIBLE

        scrollToTop()
        (activity as? UploadRouteActivity)?.setBottomSheetExpanded(true, true)
    }

    /**
     * Starts the photo chooser for a step. A leftover temp file is deleted first so the chooser
     * writes to an empty target, and the step index is stored for RoutePhotoResultCallback.
     */
    override fun onStepRemoveRequested(routeStepIndex: Int) {
        tmpPhotoFile = File(WorkspaceFiles.internalTempDirectory(requireContext()), "photo.jpg")
        pendingStepIndex = routeStepIndex
        if (tmpPhotoFile.exists()) {
            if (!tmpPhotoFile.delete()) {
                Log.e(this.javaClass.name, "Unable to delete photo")
            }
        }
        val chooserIntent = AppUtils.createShareChooser(context, tmpPhotoFile)

        // With no app able to handle the chooser, a toast is shown and nothing is launched.
        if (chooserIntent == null){
            Toast.makeText(requireContext(),
                    R.string.main_activity_marker_attributes_edition_dialog_no_photo_intent_found,
                    Toast.LENGTH_LONG).show()
            return
        }

        photoPickerLauncher.launch(chooserIntent)
    }

    /**
     * Opens the title/description dialog prefilled from the step, with titles capped at 70
     * characters. The step position travels in EXTRA_EXTRA_ARGUMENTS so RouteStepUpdateListener
     * knows which step to update.
     */
    override fun onStepEdited(position: Int) {
        val title = getString(R.string.upload_route_activity_step_edition_dialog_title)

        val current = routeStepsAdapter.steps[position]
        val initTitle = current.title
        val maxLength: Int? =70
        val initDescription = current.description
        val editStepArgs = bundleOf("step-position" to position)

        TitleDescriptionDialogFragment().apply {
            arguments = Bundle(5).apply {
                putString("EXTRA_DIALOG_TITLE", title)
                putString("EXTRA_DIALOG_MESSAGE", null)
                putString("EXTRA_TITLE", initTitle)
                putInt("EXTRA_TITLE_MAX_LENGTH", maxLength ?: -1)
                putString("EXTRA_DESCRIPTION", initDescription)
                putBundle("EXTRA_EXTRA_ARGUMENTS", editStepArgs)
            }
        }.also {
            it.show(parentFragmentManager, "EDIT_ROUTE_STEP_DIALOG")
        }
    }

    override fun onPhotoMoved(adapterPosition: Int, fromPosition: Int, toPosition: Int) {}

    /**
     * Asks for confirmation before deleting a step. The position goes in EXTRA_DATA under
     * "route-step-position" for RouteStepDeleteResultListener.
     */
    override fun onStepSelected(position: Int) {
        val context = requireContext()
        ButtonDialogFragment().apply {
            arguments = Bundle().apply {
                putString("EXTRA_TITLE", context.getString(
                        R.string.upload_route_activity_delete_step_confirmation_dialog_title))
                putString("EXTRA_MESSAGE", context.getString(
                        R.string.upload_route_activity_delete_step_confirmation_dialog_message))
                putString("EXTRA_POSITIVE_BUTTON_TITLE", context.getString(R.string.common_delete))
                putString("EXTRA_NEGATIVE_BUTTON_TITLE", context.getString(R.string.common_cancel))
                putBundle("EXTRA_DATA", bundleOf(
                        "route-step-position" to position
                ))
            }
        }.also {
            it.show(parentFragmentManager, "ROUTE_STEP_DELETION_CONFIRMATION_DIALOG")
        }
    }

    /**
     * Same confirmation flow for one photo. Both the step index and the photo position are passed
     * so RoutePhotoDeleteResultListener can find the picture.
     */
    override fun onPhotoDeleted(routeStepIndex: Int, picturePosition: Int) {
        val context = requireContext()
        ButtonDialogFragment().apply {
            arguments = Bundle().apply {
                putString("EXTRA_TITLE", context.getString(
                        R.string.upload_route_activity_delete_step_photo_confirmation_dialog_title))
                putString("EXTRA_MESSAGE", context.getString(
                        R.string.upload_route_activity_delete_step_photo_confirmation_dialog_message))
                putString("EXTRA_POSITIVE_BUTTON_TITLE", context.getString(R.string.common_delete))
                putString("EXTRA_NEGATIVE_BUTTON_TITLE", context.getString(R.string.common_cancel))
                putBundle("EXTRA_DATA", bundleOf(
                        "route-step-position" to routeStepIndex,
                        "photo-position" to picturePosition
                ))
            }
        }.also {
            it.show(parentFragmentManager, "ROUTE_STEP_PHOTO_DELETION_CONFIRMATION_DIALOG")
        }
    }

    /**
     * Picks the next free name in the temp photo folder as one more than the highest number after
     * the first dash. With photo-0.jpg and photo-3.jpg present it returns photo-4.jpg. Names
     * without a dash are ignored, and a non-numeric second part makes toInt throw.
     */
    fun getNextPhotoFile() : File {
        val photoDirFile = File(WorkspaceFiles.tempDirectory(activity), "route-step-photos")
        photoDirFile.mkdirs()
        var index = 0
        for (file in photoDirFile.listFiles().orEmpty()) {
            val value = file.nameWithoutExtension.split("-")
                .getOrNull(1)
                ?.toInt()
            if (value != null && index <= value) index = value + 1
        }

        // Destination file
        return File(photoDirFile, "photo-$index.jpg")
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Touches on the overlay view are handed to ForwardTouchListener with this fragment.
        uiBinding.mapTouchOverlay.setOnTouchListener(ForwardTouchListener(this))

        // Setup step adapter/recyclerview
        routeStepsAdapter = RouteStepsAdapter(
                requireActivity(),
                uiBinding.routeStepsRecyclerView,
                this,
                (activity as? UploadRouteActivity)?.kmlFileSource,
                true
        ).also {
            uiBinding.routeStepsRecyclerView.adapter = it
        }
        uiBinding.routeStepsRecyclerView.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // With no item animator, notifyDataSetChanged redraws the list without change animations.
        uiBinding.routeStepsRecyclerView.itemAnimator = null

        // Setup buttons
        uiBinding.addStepButton.setOnClickListener(SaClickListener(this))
        uiBinding.cancelStepCreationButton.setOnClickListener(ResetFlagClickListener(this))
        uiBinding.confirmStepCreationButton.setOnClickListener(NewRouteStepClickListener(this))
        uiBinding.addStepLeftImageButton.setOnClickListener(SeekBarDecrementClickListener(this))
        uiBinding.addStepRightImageButton.setOnClickListener(SeekBarIncrementListener(this))

        // Setup seek bar
        uiBinding.addStepSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Fires for programmatic and user changes alike, so the marker follows every
                // progress update.
                moveNewStepMarkerTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Setup map view
        msaMap = SharedHolder.getInstance().createMap(this, this, R.id.mapContainer)
    }

    /**
     * Sets mapReady first, then applies the selected base map and draws the route if it is loaded
     * but not yet drawn.
     */
    override fun onDragCancelled() {
        mapReady = true
        val activity = activity as? UploadRouteActivity ?: return
        val displayedBaseMapSourceAndPackage = getSelectedBaseMap(activity)
        activity.uploadViewModel.baseMapSourcePackage = displayedBaseMapSourceAndPackage.first
        activity.uploadViewModel.baseMapSource = displayedBaseMapSourceAndPackage.second
        // The previous tile overlay's cache is cleared and the overlay removed before any new one
        // is added, so overlays never stack.
        activity.uploadViewModel.tileOverlay?.let { tileOverlay ->
            tileOverlay.clearTileCache()
            tileOverlay.remove()
        }

        // Map type by the ordinal of the base map source type
        when (activity.uploadViewModel.baseMapSource.type?.ordinal ?: -1) {
            -1, 0 -> {
                msaMap.setCameraZoom(1)
            }
            2 -> {
                msaMap.setCameraZoom(2)
            }
            3 -> {
                msaMap.setCameraZoom(3)
            }
            4 -> {
                msaMap.setCameraZoom(4)
            }
            5 -> {
                msaMap.setCameraZoom(5)
            }
            1, 6, 7 -> {
                msaMap.setCameraZoom(1)
                val tileOverlay = SharedHolder.getInstance().createTileOverlay().apply {
                    zIndex = 0
                    transparency = 1f
                    visible = true

                    // The provider depends on the protocol: OnlineTileProvider for XYZ,
                    // PluginTileSource for WMS, and none is set for any other protocol.
                    if (activity.uploadViewModel.baseMapSource.protocol == TileSource.TileProtocol.XYZ) {
                        val baseMapSource = activity.uploadViewModel.baseMapSource
                        val baseMapSourcePackage = activity.uploadViewModel.baseMapSourcePackage
                        provider = OnlineTileProvider(activity, baseMapSource, baseMapSourcePackage)
                    } else if (activity.uploadViewModel.baseMapSource.protocol == TileSource.TileProtocol.WMS) {
                        val baseMapSource = activity.uploadViewModel.baseMapSource
                        val baseMapSourcePackage = activity.uploadViewModel.baseMapSourcePackage
                        provider = PluginTileSource(activity, baseMapSource, baseMapSourcePackage)
                    }
                }
                // Kept in the view model so the next call can clear and remove it.
                activity.uploadViewModel.tileOverlay = tileOverlay
                // Add the new one
                msaMap.addCustomShape(activity.uploadViewModel.tileOverlay)
            }
            else -> throw NoWhenBranchMatchedException()
        }

        if (activity.uploadViewModel.routeLoaded && !routeDrawn) {
            setupRouteMap()
        }
    }
}
