/*
 * Lets the user drag a resizable rectangle over the map and then starts a background service that
 * downloads the map tiles under it. Entering the mode sizes the overlay to fill the frame, and
 * touch drags on four grip strips change its margins and size. After every change layoutBarViews
 * re-places the grips around it. Its corners are converted to tile coordinates and sent in the
 * service intent. The overlay position is saved as fractions of the map size and rebuilt from the
 * frame size on restore. A broadcast receiver reloads map sources when a download finishes.
 */
package app.map.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.at.msa.utils.LatLng
import shared.utils.CommonUtils
import app.mapdb.AppPreferences
import app.view.binding.GridPanelBinding
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import com.at.prironor.service.BulkDownloadService
import com.at.msa.utils.MsaUtils
import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Manage bulk download mode.
 */
@SuppressLint("ClickableViewAccessibility")
class BulkDownloadDelegate(@JvmField var activity: MainActivity2) : BaseFragment(), View.OnTouchListener {
    /**
     * View binding for the bulk download panel, taken from the activity in init; every layout and
     * visibility change goes through it.
     */
    val bulkDownloadUi: GridPanelBinding
    /**
     * Grip thickness in pixels (24dp, set in init). Overlay margins are offset by half of it so
     * the grips, centered on the overlay edges, stay inside the frame; twice this value is the
     * smallest overlay width or height allowed.
     */
    val handleSize: Int

    /**
     * Read once from an integer resource in init.
     */
    val tileNumberLimit: Int

    // true if currently in bulk download mode, false else
    var inBulkDownloadMode = false

    /**
     * Grip currently being dragged and the finger's offset from its top-left corner, both set on
     * ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; a null touchedView means no drag is
     * in progress.
     */
    var touchedView: View? = null
    var touchOffset: Point? = null

    /**
     * Reloads the map sources whenever the finished broadcast arrives; it only receives while
     * registered between onStart and onStop.
     */
    val downloadFinishedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            activity.mapDelegate.reloadMapSources()
        }
    }

    // used for state saving
    var mapSize: LatLng? = null

    /**
     * Only hides the bottom panel when the saved bundle says the mode was active; the overlay
     * itself is rebuilt in onSaveState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Check if in bulk download mode
        if (savedInstanceState != null) {
            val delegateState = savedInstanceState.getParcelable<Bundle>(BULK_DOWNLOAD_MODE_DELEGATE_STATE)
            if (delegateState != null && delegateState.getBoolean(IS_IN_BULK_DOWNLOAD_MODE)) {
                // Hide bottom bar
                activity.setBottomPanelVisible(false)
            }
        }
    }

    /**
     * Reads the bundle written by onSaveInstanceState, re-enters the mode if it was active, then
     * replaces the default overlay layout with the saved fractions. It needs the frame to have its
     * final size, since fractions are multiplied by frame width and height.
     */
    override fun onSaveState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val delegateState = savedInstanceState.getParcelable<Bundle>(BULK_DOWNLOAD_MODE_DELEGATE_STATE)
            if (delegateState != null) {
                if (delegateState.getBoolean(IS_IN_BULK_DOWNLOAD_MODE)) {
                    // Directly switch to bulk download mode
                    enterBulkDownloadMode()
                }
                // The fractions are only present when mapSize was known at save time, so their
                // absence leaves the default layout from enterBulkDownloadMode.
                if (delegateState.containsKey("bulkDownloadBackgroundView.top")) {
                    val layout_top = delegateState.getDouble("bulkDownloadBackgroundView.top")
                    val layout_left = delegateState.getDouble("bulkDownloadBackgroundView.left")
                    val layout_bottom = delegateState.getDouble("bulkDownloadBackgroundView.bottom")
                    val layout_right = delegateState.getDouble("bulkDownloadBackgroundView.right")

                    // Resize view now
                    val width = bulkDownloadUi.frame.width.toDouble()
                    val height = bulkDownloadUi.frame.height.toDouble()
                    // Converts each saved fraction back to pixels and adds back the half-grip
                    // offset that onSaveInstanceState removed.
                    val top = (height * layout_top).toInt() + handleSize / 2
                    val left = (width * layout_left).toInt() + handleSize / 2
                    val bottom = (height * layout_bottom).toInt() + handleSize / 2
                    val right = (width * layout_right).toInt() + handleSize / 2

                    // Don't allow view to be too small
                    val layoutWidth =
                        max((handleSize * 2).toDouble(), (width - left - right).toInt().toDouble()).toInt()
                    // Width and height come from the frame size minus both opposite offsets, the
                    // height also minus 138dp kept free at the bottom, and neither may drop below
                    // two grip sizes.
                    val layoutHeight = max(
                        (handleSize * 2).toDouble(),
                        (height - top - bottom - CommonUtils.dpToPx(activity, 138)).toInt().toDouble()
                    ).toInt()
                    val params = FrameLayout.LayoutParams(layoutWidth, layoutHeight)
                    params.leftMargin = left
                    params.topMargin = top
                    bulkDownloadUi.overlay.layoutParams = params
                    // The grips are positioned from the overlay's params, so they must be re-laid
                    // after every overlay change.
                    layoutBarViews()
                }
            }
        }
    }

    /**
     * Paired with onStart so the receiver is registered only while the delegate is started.
     */
    override fun onStop() {
        // Unregister receiver
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadFinishedReceiver)
    }

    override fun onStart() {
        // Register download finished receiver
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(downloadFinishedReceiver, IntentFilter("BULK_DOWNLOAD_FINISHED_BROADCAST"))
    }

    /**
     * Always stores the mode flag; the overlay position is added only when mapSize is set. Its
     * latitude is used as the map width and its longitude as the map height, in pixels.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Save bulk download mode
        val bulkDownloadModeDelegateState = Bundle()
        bulkDownloadModeDelegateState.putBoolean(IS_IN_BULK_DOWNLOAD_MODE, inBulkDownloadMode)
        if (mapSize != null) {
            // Also save place of bulkDownload background view
            val params = bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams
            // Example: leftMargin 84, grip 72, map width 1080 gives left = (84 - 36) / 1080, about
            // 0.044.
            val top = (params.topMargin - handleSize / 2).toDouble() / mapSize!!.longitude
            val left = (params.leftMargin - handleSize / 2).toDouble() / mapSize!!.latitude
            // Bottom and right store the free space beyond the overlay's far edges, as fractions
            // of map height and width; the bottom also excludes the 138dp reserved strip.
            val bottom =
                (mapSize!!.longitude - params.topMargin - handleSize / 2 - CommonUtils.dpToPx(activity, 138) - params.height) / mapSize!!.longitude
            val right =
                (mapSize!!.latitude - params.leftMargin - handleSize / 2 - params.width) / mapSize!!.latitude
            bulkDownloadModeDelegateState.putDouble("bulkDownloadBackgroundView.top", top)
            bulkDownloadModeDelegateState.putDouble("bulkDownloadBackgroundView.left", left)
            bulkDownloadModeDelegateState.putDouble("bulkDownloadBackgroundView.bottom", bottom)
            bulkDownloadModeDelegateState.putDouble("bulkDownloadBackgroundView.right", right)
        }
        // The nested bundle is stored under one key, which both onCreate and onSaveState look up.
        outState.putParcelable(BULK_DOWNLOAD_MODE_DELEGATE_STATE, bulkDownloadModeDelegateState)
    }

    /**
     * Applies one visibility value to the frame, the overlay and all four grips together.
     */
    fun setBulkDownloadVisibility(visibility: Int) {
        bulkDownloadUi.frame.visibility = visibility
        bulkDownloadUi.overlay.visibility = visibility
        bulkDownloadUi.cellTopRight.visibility = visibility
        bulkDownloadUi.cellBottomLeft.visibility = visibility
        bulkDownloadUi.cellBottomRight.visibility = visibility
        bulkDownloadUi.cellTopLeft.visibility = visibility
    }

    /**
     * Shows the two-button info dialog, sets the flag, makes the views visible and fills the frame
     * with a default overlay.
     */
    fun enterBulkDownloadMode() {
        // Show additional info
        activity.additionalInfoDelegate.showTwoButtonDialog(
            true,
            R.string.main_activity_start_bulk_download_additionnal_info_message,
            R.string.common_cancel,
            BulkDownloadCancelListener(this),
            R.string.common_ok,
            HideAfterDelayTask(this)
        )
        inBulkDownloadMode = true
        setBulkDownloadVisibility(View.VISIBLE)
        val margin = CommonUtils.dpToPx(activity, 16)
        // Example: frame 1080 x 1920 at density 3, so margin 48, grip 72, 138dp = 414: width =
        // 1080 - 72 - 96 = 912, height = 1920 - 72 - 96 - 414 = 1338, and both margins = 48 + 36 =
        // 84.
        val layoutWidth = bulkDownloadUi.frame.width - handleSize - 2 * margin
        val layoutHeight =
            bulkDownloadUi.frame.height - handleSize - 2 * margin - CommonUtils.dpToPx(activity, 138)
        val params = FrameLayout.LayoutParams(layoutWidth, layoutHeight)
        params.leftMargin = margin + handleSize / 2
        params.topMargin = margin + handleSize / 2
        bulkDownloadUi.overlay.layoutParams = params
        layoutBarViews()
    }

    /**
     * Screen pixel of the overlay's bottom-right corner: its margins plus its size plus the
     * activity's left and top insets. It is converted by the map delegate's screenToTile with
     * mapOffset.
     */
    val bottomRightPoint: Point
        get() {
            val params = bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams
            val coords = Point(
                params.leftMargin + activity.leftInset + params.width,
                params.topMargin + activity.topInset + params.height
            )

            return activity.mapDelegate.screenToTile(coords, mapOffset)
        }

    /**
     * Same conversion as bottomRightPoint, but for the overlay's top-left corner.
     */
    val topLeftPoint: Point
        get() {
            val params = bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams
            val coords = Point(
                params.leftMargin + activity.leftInset,
                params.topMargin + activity.topInset
            )

            return activity.mapDelegate.screenToTile(coords, mapOffset)
        }

    /**
     * Integer part of the current zoom, plus 1 when the detailed map can be used; zoom 12.7 with
     * detailed map gives 13.
     */
    val mapOffset
        get() = activity.mapDelegate.currentZoom.toInt() + if (activity.mapDelegate.canUseDetailedMap()) 1 else 0

    /**
     * Sends the overlay corners and zoom range to BulkDownloadService, then updates the counters
     * that decide when to ask the user for a rating.
     */
    fun startDownloadService(
        mapName: String?,
        existingOfflineMapId: Long?,
        tileCount: Long,
        minZoomLevel: Int,
        maxZoomLevel: Int
    ) {
        val topLeft = topLeftPoint
        val bottomRight = bottomRightPoint

        // Wrap the bottom right point around the tile grid
        if (bottomRight.x < topLeft.x) {
            // When the area crosses the grid edge, the bottom-right coordinate comes out smaller
            // than the top-left and is shifted by 2^minZoomLevel. Example: minZoomLevel 3,
            // topLeft.x 6, bottomRight.x 1 gives 8 + 1 = 9.
            bottomRight.x = (Math.pow(2.0, minZoomLevel.toDouble()) + bottomRight.x).toInt()
        }
        if (bottomRight.y < topLeft.y) {
            bottomRight.y = (Math.pow(2.0, minZoomLevel.toDouble()) + bottomRight.y).toInt()
        }

        // Start download service now
        val startBulkDownloadIntent = Intent(activity, BulkDownloadService::class.java)
        // Exactly one of the map name or the existing offline map id is sent, chosen by whether an
        // id was given.
        if (existingOfflineMapId == null) {
            startBulkDownloadIntent.putExtra("MAP_NAME", mapName)
        } else {
            startBulkDownloadIntent
                .putExtra("EXISTING_OFFFLINE_MAP_ID", existingOfflineMapId as Long)
        }
        startBulkDownloadIntent.putExtra(
            "BASE_MAP_SOURCE_ID",
            activity.mapDelegate.baseMapSource.id.toLong()
        )
        startBulkDownloadIntent.putExtra(
            "BASE_MAP_SOURCE_PACKAGE", activity.mapDelegate.baseMapPackage
        )
        startBulkDownloadIntent.putExtra("MIN_ZOOM_LEVEL", minZoomLevel)
        startBulkDownloadIntent.putExtra("MAX_ZOOM_LEVEL", maxZoomLevel)
        startBulkDownloadIntent
            .putExtra(
                "TILE_WIDTH", activity.mapDelegate.baseMapSource.tileSize.latitude.toInt()
            )
        startBulkDownloadIntent
            .putExtra(
                "TILE_HEIGHT", activity.mapDelegate.baseMapSource.tileSize.longitude.toInt()
            )
        // The points are the tile coordinates from topLeftPoint and bottomRightPoint, after the
        // wrap above.
        startBulkDownloadIntent.putExtra("TOP_LEFT_X", topLeft.x)
        startBulkDownloadIntent.putExtra("TOP_LEFT_Y", topLeft.y)
        startBulkDownloadIntent.putExtra("BOTTOM_RIGHT_X", bottomRight.x)
        startBulkDownloadIntent.putExtra("BOTTOM_RIGHT_Y", bottomRight.y)
        startBulkDownloadIntent.putExtra("TILE_COUNT", tileCount)

        // Start service
        activity.startService(startBulkDownloadIntent)

        // Increment bulk downloads count
        val appPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // Counting only happens while neither rating flag is set.
        val userAskedToStopHisRequestCounter = appPreferences
            .getBoolean("USER_RATING.DID_USER_ASK_TO_STOP_ASKING", false)
        val userCanceledRatingCounter = PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean("USER_RATING.DID_USER_RATE", false)
        if (!userAskedToStopHisRequestCounter && !userCanceledRatingCounter) {
            // Application may still ask to user to rate
            var bulkDownloadCount =
                PreferenceManager.getDefaultSharedPreferences(activity).getInt("USER_RATING.BULK_DOWNLOADS_COUNT", 0)
            // The count is saved only in the else branch, so once it reaches 3 it stays stored as
            // 2 and every later download repeats the date checks below.
            bulkDownloadCount++
            if (bulkDownloadCount == 3) {
                // Count reached: check installation date (application must be installed at least for 3 days)
                val installationDate = AppPreferences.getInstallationDate(activity)
                // 259200000 ms is the three days named above; a missing installation date skips
                // the prompt.
                if (installationDate != null && Date()
                        .time - installationDate.time >= 259200000L
                ) {
                    // Application installed for enough days: check last rating request
                    val lastRequestDateAsLong = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getLong("USER_RATING.LAST_REQUEST_DATE", -1)
                    var lastRequestDate: Date? = null
                    // -1 marks that no request was ever made, which leaves lastRequestDate null
                    // and allows the prompt.
                    if (lastRequestDateAsLong != -1L) {
                        lastRequestDate = Date(lastRequestDateAsLong)
                    }
                    // The elapsed time is divided by 1000, so the threshold is in seconds.
                    if (lastRequestDate == null || (Date().time - lastRequestDate.time) / 1000 >= 7776000L) {
                        // "Request rating" message can be displayed: display it 2 seconds later
                        CommonUtils.postDelayed2(
                            2000, RatingRequestRunnable(this)
                        )
                    }
                }
            } else {
                // Increment bulk download count and save it
                val editor = AppPreferences.getPreferencesEditor(activity)
                editor.putInt("USER_RATING.BULK_DOWNLOADS_COUNT", bulkDownloadCount)
                editor.commit()
            }
        }
    }

    /**
     * Undoes enterBulkDownloadMode: clears the flag, hides all panel views, shows the bottom panel
     * again and dismisses the info dialog.
     */
    fun exitBulkDownloadMode() {
        // Hide bulk download mode
        inBulkDownloadMode = false
        setBulkDownloadVisibility(View.GONE)
        activity.setBottomPanelVisible(true)
        // Remove additionnal info
        activity.additionalInfoDelegate.dismissAdditionalInfo()
    }

    /**
     * Places the four grips around the overlay from its current params. Vertical grips are
     * handleSize wide and as tall as the overlay minus one grip; horizontal ones are as wide as
     * the overlay minus one grip. Each is centered on its edge by the half-grip offset.
     */
    fun layoutBarViews() {
        var params = bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams

        // Place the four bar views along the overlay edges
        params = FrameLayout.LayoutParams(handleSize, params.height - handleSize)
        // Vertical strip on the overlay's left edge, starting half a grip below its top.
        params.leftMargin = (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).leftMargin -
                handleSize / 2
        params.topMargin =
            (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).topMargin + handleSize / 2
        bulkDownloadUi.cellTopRight.layoutParams = params

        // Same size as the previous strip, which held the overlay height minus one grip, placed on
        // the right edge.
        params = FrameLayout.LayoutParams(handleSize, params.height)
        params.leftMargin = (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).leftMargin +
                (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).width -
                handleSize / 2
        params.topMargin =
            (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).topMargin + handleSize / 2
        bulkDownloadUi.cellBottomLeft.layoutParams = params

        // Horizontal strip centered on the overlay's top edge.
        params = FrameLayout.LayoutParams(
            (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).width - handleSize,
            handleSize
        )
        params.leftMargin = (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).leftMargin +
                handleSize / 2
        params.topMargin =
            (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).topMargin - handleSize / 2
        bulkDownloadUi.cellBottomRight.layoutParams = params

        // Horizontal strip centered on the overlay's bottom edge.
        params = FrameLayout.LayoutParams(
            (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).width - handleSize,
            handleSize
        )
        params.leftMargin = (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).leftMargin +
                handleSize / 2
        params.topMargin =
            (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).topMargin +
                    (bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams).height -
                    handleSize / 2
        bulkDownloadUi.cellTopLeft.layoutParams = params
    }

    /**
     * Drags one grip at a time. Only ACTION_DOWN on one of the four grip ids returns true, which
     * keeps later events of that gesture coming to the view; every other path returns false.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) return false
        when (event.action) {
            // A second pointer going down during a drag is ignored because touchedView is already
            // set.
            MotionEvent.ACTION_DOWN -> if (touchedView == null) {
                if (v.id == R.id.bulkDownloadLeftBarView || v.id == R.id.bulkDownloadRightBarView || v.id == R.id.bulkDownloadTopBarView || v.id == R.id.bulkDownloadBottomBarView) {
                    touchedView = v
                    // Stores the finger's position relative to the grip, so a later rawX minus
                    // this offset gives the grip's new left.
                    touchOffset = Point(event.rawX.toInt() - v.left, event.rawY.toInt() - v.top)
                    return true
                }
            }

            // Updates the overlay params in place for the dragged edge, then applies them and
            // re-places the grips.
            MotionEvent.ACTION_MOVE -> {
                val params = bulkDownloadUi.overlay.layoutParams as FrameLayout.LayoutParams
                when (if (touchedView != null) touchedView!!.id else null) {
                    // Left edge moves while the right edge stays fixed; the new left is kept at
                    // least half a grip from the frame.
                    R.id.bulkDownloadLeftBarView -> {
                        // Move left barview
                        val left =
                            (event.rawX - touchOffset!!.x + handleSize / 2).toInt()
                        val newLeft = max((handleSize / 2).toDouble(), left.toDouble()).toInt()
                        val newWidth = params.width - (newLeft - params.leftMargin)
                        // Example with grip 48: leftMargin 100, width 300, dragged to 320 gives
                        // newWidth 80 < 96, so leftMargin becomes 300 - 96 + 100 = 304 and width
                        // 96, keeping the right edge at 400.
                        if (newWidth >= handleSize * 2) {
                            // Can move
                            params.leftMargin = newLeft
                            params.width = newWidth
                        } else {
                            // Too small: keep the minimal width, right edge stays in place
                            params.leftMargin = params.width - handleSize * 2 + params.leftMargin
                            params.width = handleSize * 2
                        }
                    }

                    // Right edge width is at least two grips, then capped so the overlay ends
                    // within the map width minus the right inset. The left grip's margin sits half
                    // a grip left of the overlay.
                    R.id.bulkDownloadRightBarView -> {
                        // Move right barview
                        params.width = max(
                            (event.rawX - params.leftMargin - touchOffset!!.x + handleSize / 2).toInt(),
                            handleSize * 2
                        )
                        val width = mapSize!!.latitude.toInt()
                        params.width = min(
                            params.width,
                            width - (bulkDownloadUi.cellTopRight.layoutParams as FrameLayout.LayoutParams).leftMargin - handleSize - activity.rightInset
                        )
                    }

                    // Same rule as the left edge, applied to the top margin and height.
                    R.id.bulkDownloadTopBarView -> {
                        // Move top barview
                        val top = (event.rawY - touchOffset!!.y + handleSize / 2).toInt()
                        val newTop = max((handleSize / 2).toDouble(), top.toDouble()).toInt()
                        val newHeight = params.height - (newTop - params.topMargin)
                        if (newHeight >= handleSize * 2) {
                            // Can move
                            params.topMargin = newTop
                            params.height = newHeight
                        } else {
                            // Too small: keep the minimal height, bottom edge stays in place
                            params.topMargin = params.height - handleSize * 2 + params.topMargin
                            params.height = handleSize * 2
                        }
                    }

                    // Bottom edge height is at least two grips; its upper cap is applied after
                    // this block.
                    R.id.bulkDownloadBottomBarView ->                         // Move bottom barview
                        params.height = max(
                            (event.rawY - params.topMargin - touchOffset!!.y + handleSize / 2).toInt()
                                .toDouble(),
                            (handleSize * 2).toDouble()
                        ).toInt()
                }
                // Caps the height so the overlay stays above the 138dp reserved strip. The top
                // grip's margin sits half a grip above the overlay.
                if (touchedView != null && touchedView!!.id == R.id.bulkDownloadBottomBarView) {
                    params.height = min(
                        params.height.toDouble(), ((mapSize!!.longitude.toInt()
                                - (bulkDownloadUi.cellBottomRight.layoutParams as FrameLayout.LayoutParams).topMargin
                                - handleSize - CommonUtils.dpToPx(activity, 138)).toDouble())
                    ).toInt()
                }

                // Set new layout
                bulkDownloadUi.overlay.layoutParams = params
                layoutBarViews()
            }

            // Ends the drag; performClick is called only on ACTION_UP.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.action == MotionEvent.ACTION_UP) v.performClick()
                touchedView = null
                touchOffset = null
            }
        }
        return false
    }

    companion object {
        private const val BULK_DOWNLOAD_MODE_DELEGATE_STATE = "bulkDownloadModeDelegateState"
        private const val IS_IN_BULK_DOWNLOAD_MODE = "isInBulkDownloadMode"
    }

    /**
     * Builds the panel: tints the grip image, sets the grip size and touch listeners, and reads
     * the tile limit. The views are shown so a first layout pass runs, and a one-shot layout
     * listener then hides them.
     */
    init {
        bulkDownloadUi = activity.ui.bulkDownload

        // Force overlay button images color
        val updatedBulkDownloadGripCellImageView = MsaUtils.tintBitmap(
            BitmapFactory.decodeResource(
                activity.resources,
                R.drawable.resizebar_grip
            ),
            CommonUtils.getColorCompat(activity, R.color.colorAccent)
        )
        (bulkDownloadUi.cellTopRight.getChildAt(0) as ImageView).setImageBitmap(updatedBulkDownloadGripCellImageView)
        (bulkDownloadUi.cellBottomLeft.getChildAt(0) as ImageView).setImageBitmap(updatedBulkDownloadGripCellImageView)
        (bulkDownloadUi.cellBottomRight.getChildAt(0) as ImageView).setImageBitmap(updatedBulkDownloadGripCellImageView)
        (bulkDownloadUi.cellTopLeft.getChildAt(0) as ImageView).setImageBitmap(updatedBulkDownloadGripCellImageView)
        // Must be set before any layout method runs, since all overlay geometry is built from it.
        handleSize = CommonUtils.dpToPx(activity, 24)

        // Init on touch listener on bulk download bar views
        bulkDownloadUi.cellTopRight.setOnTouchListener(this)
        bulkDownloadUi.cellBottomLeft.setOnTouchListener(this)
        bulkDownloadUi.cellBottomRight.setOnTouchListener(this)
        bulkDownloadUi.cellTopLeft.setOnTouchListener(this)

        // Hide the bulk download views once the overlay has been laid out
        bulkDownloadUi.overlay.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing itself first makes the hide happen only on the overlay's first layout
                // change.
                bulkDownloadUi.overlay.removeOnLayoutChangeListener(this)
                setBulkDownloadVisibility(View.GONE)
            }
        })

        // Get tile number limit before warning
        tileNumberLimit =
            activity.resources.getInteger(R.integer.tile_number_limit_before_warning)
        // Shown here; the layout listener above hides them again once the overlay has been laid
        // out.
        setBulkDownloadVisibility(View.VISIBLE)

        // Hands the frame and a BulkDownloadDragListener built on this delegate to
        // CommonUtils.runAfterPreDraw.
        CommonUtils.runAfterPreDraw(bulkDownloadUi.frame, BulkDownloadDragListener(this))
    }
}
