/*
 * Runs the main map screen. It inflates the layout, builds ten feature delegates, and forwards
 * lifecycle, configuration, saved-state and connectivity events to them in the order they sit in
 * delegates. Most user actions arrive through onOptionsItemSelected, which either opens a dialog
 * whose tag is also a fragment-result key registered in onCreate, or acts on MapController
 * directly; this includes unwinding the edit undo stack that MapController holds in undoActions
 * and redoActions. onPrepareOptionsMenu rebuilds the toolbar menu from the current mode after each
 * invalidateOptionsMenu. A network callback, registered in onResume and removed in onPause, tracks
 * connectivity changes, and the stored window insets drive the map padding.
 */
package com.at.prironor.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.at.prironor.R
import com.at.prironor.databinding.ActivityMain2Binding
import com.at.prironor.service.UploadRouteService
import com.at.msa.utils.BoundingBox
import com.at.msa.utils.Point
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.what3words.javasdk.IEngine

import shared.utils.CommonUtils

import app.ui.callbacks.BaseActivity
import app.ui.callbacks.BatteryOptimisationResultListener
import app.ui.callbacks.DestinationResultListener
import app.ui.callbacks.ExportResultListener
import app.ui.callbacks.FilterRoutesResultListener
import app.ui.callbacks.FinishOnResultListener
import app.ui.callbacks.GpxImportListener
import app.ui.callbacks.HeaderAlphaListener
import app.ui.callbacks.TrekImportResultListener
import app.ui.callbacks.GpxIntentImportListener
import app.ui.callbacks.ImportRouteResultCallback
import app.ui.callbacks.KmlIntentImportListener
import app.ui.callbacks.MainActivityNoopRunnable
import app.ui.callbacks.MainActivityResultListener
import app.ui.callbacks.MainActivityUpdateRunnable
import app.ui.callbacks.MainInsetsListener
import app.ui.callbacks.MainPermissionResultRunnable
import app.ui.callbacks.MainResetRunnable
import app.ui.callbacks.MapItemClickListener
import app.ui.callbacks.OpenTrekResultListener
import app.ui.callbacks.OverflowMenuClickListener
import app.ui.callbacks.PostponedEnterTransitionRunnable
import app.ui.callbacks.PowerSaveCheckCallback
import app.ui.callbacks.RefreshTokenRunnable
import app.ui.callbacks.StartBulkDownloadRunnable
import app.ui.callbacks.StartupRedirectRunnable
import app.ui.callbacks.TrekFileResultListener
import app.ui.callbacks.UploadRouteResultCallback
import app.ui.callbacks.What3WordsEngineInitializer

import app.prironor.api.AdsConsentManager

import app.ui.dialog.choice.ChoiceDialogFragment
import app.ui.dialog.report.ButtonDialogFragment

import app.mapdb.AppPreferences
import lib.hiking.app.data.BackgroundSyncManager
import app.mapdb.MapDatabase
import app.mapdb.WorkspaceFiles

import app.map.ui.AdBannerController
import app.map.ui.BaseFragment
import app.map.ui.BulkDownloadDelegate
import app.map.ui.CompassController
import app.map.ui.CustomCircleDelegate
import app.map.ui.DrawerDelegate
import app.map.ui.MapController
import app.map.ui.MapFragment
import app.map.ui.MapOverlayController
import app.map.ui.SearchDelegate
import app.map.ui.HeightUpdateRunnable
import app.map.ui.MapPresenter
import app.map.overlay.MapOverlayItem
import app.view.binding.ActionMenuBinding

import app.ui.dialog.FilePickerDialog
import app.ui.dialog.KmlToKmzDialog
import app.ui.dialog.MarkerAttributesDialog
import app.ui.dialog.OpacityDialog
import app.ui.dialog.PolygonAttributesDialog
import app.ui.dialog.PolylineAttributesDialog
import app.ui.dialog.SaveAsDialog

import app.trek.dialog.AppListDialogFragment
import app.trek.dialog.WhatsUpDialog

import app.map.tile.AppUtils

import app.kml.source.FileSource

import java.io.File
import java.io.IOException
import java.util.Date

import kotlin.math.max

/**
 * Also receives the app picked in an AppListDialogFragment, changes to the default shared
 * preferences, and button clicks from ChoiceDialogFragments, which it tells apart by the dialog's
 * tag.
 */
class MainActivity2 : BaseActivity(),
    AppListDialogFragment.OnAppChosenListener,
    SharedPreferences.OnSharedPreferenceChangeListener,
    ChoiceDialogFragment.ChoiceListener {
    /**
     * Assigned first thing in onCreate, before any delegate is built; reading it earlier throws
     * UninitializedPropertyAccessException, as for every lateinit field here.
     */
    lateinit var ui: ActivityMain2Binding
    /**
     * Every delegate field is assigned in onCreate from a constructor that receives this activity,
     * and the same objects are then added to delegates.
     */
    lateinit var drawerDelegate: DrawerDelegate
    lateinit var searchDelegate: SearchDelegate
    lateinit var bulkDownloadModeDelegate: BulkDownloadDelegate
    lateinit var mapDelegate: MapController
    lateinit var additionalInfoDelegate: MapFragment
    lateinit var adsDelegate: AdBannerController
    lateinit var hudDelegate: MapOverlayController
    lateinit var userLocationDelegate: MapPresenter
    lateinit var compassDelegate: CompassController
    lateinit var customCirleDelegate: CustomCircleDelegate
    /**
     * Nullable and not set anywhere in this class; onCreate only starts a worker thread with
     * What3WordsEngineInitializer, so readers must handle null.
     */
    @JvmField
    var what3WordsEngine: IEngine? = null

    /**
     * Each inset getter reads the systemBars insets from the last stored windowInsets and yields 0
     * while none are stored, for example before the first insets pass reaches the layout.
     */
    val bottomInset: Int get() = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())?.bottom ?: 0
    val leftInset: Int get() = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())?.left ?: 0
    val rightInset: Int get() = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())?.right ?: 0
    val topInset: Int get() = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars())?.top ?: 0

    val drawerLayout: ViewGroup get() = ui.drawerLayout

    /**
     * Backs the four inset getters; null until something assigns it.
     */
    var windowInsets: WindowInsetsCompat? = null
    /**
     * Gates refreshAllDelegates, the back-press chain, onPrepareOptionsMenu and the compass
     * visibility checks; while it is false, back just finishes and the menu is left as inflated.
     */
    @JvmField
    var mapLoaded = false
    /**
     * Written at the start of setBottomPanelVisible, even when no animation follows;
     * updateMapPadding reads it to decide whether the top padding includes the search toolbar.
     */
    @JvmField
    var isBottomPanelVisible = true
    var isInForeground = false

    @JvmField
    var savedState: Bundle? = null
    /**
     * Last connectivity state seen. Set once in onCreate, then only by networkCallback, which
     * compares against it to detect changes.
     */
    var isNetworkAvailable = false
    lateinit var connectivityManager: ConnectivityManager
    /**
     * onAvailable and onLost ignore the network argument and ask CommonUtils.isNetworkAvailable
     * again, so only a change in that overall answer leads to any work.
     */
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = checkNetworkState()

        override fun onLost(network: Network) = checkNetworkState()

        // Only transitions act: false to true posts MainActivityUpdateRunnable, true to false
        // posts MainResetRunnable, and a repeated state does nothing. runOnUiThread is used
        // because ConnectivityManager calls these callbacks off the main thread. The flag is
        // written after the comparison, so a second onAvailable for another network is a no-op.
        fun checkNetworkState() {
            val networkConnected = CommonUtils.isNetworkAvailable(this@MainActivity2)

            if (!isNetworkAvailable && networkConnected)
                runOnUiThread(MainActivityUpdateRunnable(this@MainActivity2))
            else if (isNetworkAvailable && !networkConnected)
                runOnUiThread(MainResetRunnable(this@MainActivity2))

            isNetworkAvailable = networkConnected
        }
    }

    /**
     * The list order is the order in which each forwarded event reaches the delegates. It is
     * filled once in onCreate; events forwarded before that reach none.
     */
    @JvmField
    val delegates = ArrayList<BaseFragment>()

    /**
     * Tells each registered delegate, then asks BackgroundSyncManager to sync with argument 1; the
     * sync runs even when the list is still empty.
     */
    fun onInternetConnected() {
        for (delegate in delegates)
            delegate.onInternetConnected()
        BackgroundSyncManager.getInstance(this).sync(1)
    }

    /**
     * Disabled items get their icon alpha set to 0x82, which is 130 of 255 or about half opacity,
     * and enabled ones get 0xFF. mutate() gives the icon its own drawable state, so the alpha
     * change does not reach other users of the same drawable resource.
     */
    fun setMenuItemEnabled(item: MenuItem, flag: Boolean) {
        item.isEnabled = flag
        item.icon?.mutate()?.alpha = if (flag) 0xFF else 0x82
    }

    /**
     * Follow mode is stopped before either branch runs. A name ending in .rte opens as a route in
     * the info panel; any other name, including one with no dot, which gives an empty extension,
     * hides the panel and loads as KML with the second argument true. The match is case-sensitive,
     * so trip.RTE takes the KML branch.
     */
    fun openTrekFile(trekFile: File) {
        userLocationDelegate.stopTrackingLocationFollow()

        val ext = trekFile.name.substringAfterLast('.', "")
        if (ext == "rte")
            additionalInfoDelegate.openSource(
                FileSource(trekFile),
                MainActivityNoopRunnable.INSTANCE
            )
        else {
            additionalInfoDelegate.hide()
            mapDelegate.loadKmlFile(trekFile, true)
        }
    }

    /**
     * Does nothing until the map has loaded. Otherwise it reloads map sources, favourite map views
     * and the HUD web view, leaves bulk download mode if it is active, then invalidates the menu
     * so onPrepareOptionsMenu rebuilds it.
     */
    fun refreshAllDelegates() {
        if (!mapLoaded)
            return

        mapDelegate.reloadMapSources()
        drawerDelegate.updateFavoriteMapViews()
        hudDelegate.initWebView()

        if (bulkDownloadModeDelegate.isInBulkDownloadMode)
            bulkDownloadModeDelegate.exitBulkDownloadMode()

        invalidateOptionsMenu()
    }

    /**
     * Fades the search header and location buttons in or out over 150 ms. The early returns use
     * the header's current alpha: asking to show at alpha 1, or to hide at alpha 0, only records
     * the flag.
     */
    fun setBottomPanelVisible(visible: Boolean) {
        isBottomPanelVisible = visible
        if (visible && ui.search.root.alpha == 1f)
            return
        if (!visible && ui.search.root.alpha == 0f)
            return

        // When showing, views become VISIBLE before the animation so the fade from 0 can be seen;
        // when hiding, they stay visible until the animation ends and are then set to GONE. The
        // drawer is locked or unlocked at once. The compass appears only if the camera has a
        // bearing or tilt.
        if (visible) {
            drawerDelegate.unlockDrawer()
            ui.search.root.visibility = View.VISIBLE
            ui.fabs.userLocationButton.visibility = View.VISIBLE
            ui.fabs.trackingButton.visibility = View.VISIBLE
            if (mapLoaded && (mapDelegate.cameraBearing != 0f || mapDelegate.cameraTilt != 0f))
                ui.fabs.compassButton.visibility = View.VISIBLE
        } else {
            drawerDelegate.lockDrawer()
        }

        // Runs from 0 to 1 when showing and from 1 to 0 when hiding; HeaderAlphaListener receives
        // each intermediate value.
        val animator = ValueAnimator.ofFloat(
            if (visible) 0f else 1f,
            if (visible) 1f else 0f
        )
        animator.addUpdateListener(HeaderAlphaListener(this))
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Applies the final visibilities. The tracking buttons and labels are only ever made
            // visible here, and only if MapPresenter reports its tracking actions as visible;
            // hiding leaves them untouched.
            override fun onAnimationEnd(animation: Animator) {
                ui.search.root.visibility = if (visible) View.VISIBLE else View.GONE
                ui.fabs.userLocationButton.visibility = if (visible) View.VISIBLE else View.GONE
                ui.fabs.trackingButton.visibility = if (visible) View.VISIBLE else View.GONE
                if (userLocationDelegate.trackingActionsVisible && visible) {
                    ui.fabs.stopTrackingButton.visibility = View.VISIBLE
                    ui.fabs.stopTrackingLabel.visibility = View.VISIBLE
                    ui.fabs.pauseTrackingButton.visibility = View.VISIBLE
                    ui.fabs.pauseTrackingLabel.visibility = View.VISIBLE
                    ui.fabs.addTrackingMarkerButton.visibility = View.VISIBLE
                    ui.fabs.addTrackingMarkerLabel.visibility = View.VISIBLE
                }
                if (mapLoaded && (mapDelegate.cameraBearing != 0f || mapDelegate.cameraTilt != 0f))
                    ui.fabs.compassButton.visibility = if (visible) View.VISIBLE else View.GONE
            }

            // A cancelled animation still applies the end state, so the views never stay at an
            // in-between visibility.
            override fun onAnimationCancel(animation: Animator) {
                onAnimationEnd(animation)
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        animator.duration = 150
        animator.start()
    }

    /**
     * Passes the distance from the barrier's top to the bottom of the main container. For example,
     * container height 1800 and barrier top 1500 give 300.
     */
    fun updateBottomOffset() {
        updateMapPadding(ui.mainContainer.height - ui.barrier.top)
    }

    /**
     * Bottom padding is the larger of the bottom system bar inset and the given distance, minus
     * 2dp. On a screen where 2dp is 4px, inset 48 and distance 300 give 296; distance 0 gives 48 −
     * 4 = 44. Left and right padding are the raw insets.
     */
    fun updateMapPadding(distanceFromBottom: Int) {
        val bottom =
            max(bottomInset, distanceFromBottom) - CommonUtils.dpToPx(this, 2)
        // The top padding leaves room for the search bar while it is shown
        val top =
            topInset + (if (isBottomPanelVisible) ui.search.toolbarContainer.height + CommonUtils.dpToPx(
                this,
                10
            ) else 0) - CommonUtils.dpToPx(
                this,
                2
            )
        val right = rightInset
        val left = leftInset

        // Padding order is left, top, right, bottom. With top inset 60, toolbar 112, 10dp = 20px
        // and 2dp = 4px, top is 60 + 112 + 20 − 4 = 188 while the panel is shown and 56 when it is
        // hidden. Nothing is applied while msaMap is null.
        mapDelegate.msaMap?.setPadding(left, top, right, bottom)
    }


    /**
     * Acts only for the dialog tagged SHARE_GPS_POSITION_DIALOG; for other tags the dialog stays
     * open and nothing happens. A null dialog throws at the !!. If asked, the chosen app is stored
     * as the favourite GPS app before the dialog is dismissed.
     */
    override fun onAppChosen(
        dialogFragment: AppListDialogFragment?,
        chosenApp: Intent?,
        rememberTheChoice: Boolean?
    ) {
        val activity = additionalInfoDelegate

        if ("SHARE_GPS_POSITION_DIALOG" == dialogFragment!!.tag) {
            if (rememberTheChoice == true)
                AppPreferences.setFavoriteGpsApp(activity.activity, chosenApp)
            dialogFragment.dismiss()

            // The selected point wins over the selected marker's position; with neither, no app is
            // launched. The chosen intent and position go to attachDestination before
            // startActivity.
            val position = activity.selectedLatLng ?: activity.selectedMarker?.position
            if (position != null) {
                val fragmentActivity = activity.activity
                activity.attachDestination(chosenApp!!, position)
                fragmentActivity.startActivity(chosenApp)
            }
        }
    }

    /**
     * Acts only when the returning activity supplied an ACTIVITY_NAME extra of UserProfileActivity
     * or SignInUpActivity.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)

        if (data == null || !data.hasExtra("ACTIVITY_NAME"))
            return

        val activityName = data.getStringExtra("ACTIVITY_NAME")
        if (activityName == "UserProfileActivity" || activityName == "SignInUpActivity") {
            // A postponed transition stays held until supportStartPostponedEnterTransition is
            // called, and this method never calls it; the drawer's logged-in user refresh receives
            // PostponedEnterTransitionRunnable for what follows.
            supportPostponeEnterTransition()
            drawerDelegate.updateLoggedInUserUi(PostponedEnterTransitionRunnable(this))
        }
    }

    /**
     * After logging each state, closes the top-most one in a fixed priority: bulk download mode,
     * the polyline info marker (which also hides the info panel), the info panel, the drawer,
     * search mode, then editing. One state closes per press. With none active, or before the map
     * has loaded, the activity finishes with its exit transition.
     */
    override fun onBackPressed() {
        Log.i(MainActivity2::class.java.name, "onBackPressed")
        Log.i(
            MainActivity2::class.java.name,
            "bulkDownloadModeDelegate.isInBulkDownloadMode(): " + bulkDownloadModeDelegate.isInBulkDownloadMode
        )
        Log.i(
            MainActivity2::class.java.name,
            "mapDelegate.isPolylineAdditionalInfoMarkerVisible(): " + mapDelegate.isPolylineInfoMarkerVisible()
        )
        Log.i(
            MainActivity2::class.java.name,
            "additionalInfoDelegate.isVisible(): " + additionalInfoDelegate.isVisible
        )
        Log.i(
            MainActivity2::class.java.name,
            "drawerDelegate.isDrawerOpen(): " + drawerDelegate.isDrawerOpen()
        )
        Log.i(
            MainActivity2::class.java.name,
            "searchDelegate.isInSearchMode(): " + searchDelegate.isInSearchMode
        )
        Log.i(
            MainActivity2::class.java.name,
            "mapDelegate.isEditing(): " + mapDelegate.isEditing
        )

        if (mapLoaded) {
            if (bulkDownloadModeDelegate.isInBulkDownloadMode) {
                bulkDownloadModeDelegate.exitBulkDownloadMode()
                // Leaving bulk download mode changes which menu applies, so the menu is
                // invalidated here.
                invalidateOptionsMenu()
            } else if (mapDelegate.isPolylineInfoMarkerVisible()) {
                mapDelegate.hidePolylineInfoMarker()
                additionalInfoDelegate.hideAdditionalInfo()
            } else if (additionalInfoDelegate.isVisible) {
                additionalInfoDelegate.hide()
            } else if (drawerDelegate.isDrawerOpen()) {
                drawerDelegate.closeDrawer()
            } else if (searchDelegate.isInSearchMode) {
                searchDelegate.exitSearchMode()
            } else if (mapDelegate.isEditing) {
                mapDelegate.stopEditing()
            } else {
                finishAfterTransition()
            }
        } else {
            finishAfterTransition()
        }
    }

    /** ExitAppClickListener brings this screen back to the top with EXIT to close the app. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getBooleanExtra("EXIT", false))
            finish()
    }

    /**
     * Runs the superclass first, then each delegate in list order.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        for (delegate in delegates)
            delegate.onConfigurationChanged(newConfig)
    }

    /**
     * Steps run in a fixed order: binding and content view, edge-to-edge window, action bar,
     * connectivity, preference listener, startup tasks, then delegates and result listeners.
     * Delegates are created only after the network check, so the early onInternetConnected call
     * reaches none of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Measures layout inflation and logs the elapsed milliseconds.
        val start = Date().time
        ui = ActivityMain2Binding.inflate(layoutInflater)
        Log.i(
            this.localClassName,
            "Inflate layout duration: ${Date().time - start}"
        )

        setContentView(ui.root)

        // On API 30 and above, setDecorFitsSystemWindows(false) lets content draw under the system
        // bars; older versions get the same effect from the layout flags. Either way the layout
        // must apply insets itself, which is why MainInsetsListener is attached below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            window.setDecorFitsSystemWindows(false)
        else
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                @Suppress("DEPRECATION")
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // The search toolbar becomes the action bar. Its title is cleared and a full-size custom
        // view from the search edit text layout replaces it; onPrepareOptionsMenu hides that view
        // in edit mode and shows it otherwise.
        setSupportActionBar(ui.search.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.title = ""
            actionBar.setDisplayShowCustomEnabled(true)
            actionBar.setCustomView(R.layout.activity_main_toolbar_search_edit_text)
            actionBar.customView.layoutParams =
                Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }

        this.savedState = savedInstanceState

        connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Connectivity is read once here, so networkCallback only reacts to later changes.
        isNetworkAvailable = CommonUtils.isNetworkAvailable(this)
        if (isNetworkAvailable)
            onInternetConnected()

        // Sends changes in the androidx default preferences to onSharedPreferenceChanged.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this)
        // StartupRedirectRunnable goes to AdsConsentManager.whenConnected, which decides when it
        // runs.
        AdsConsentManager.whenConnected(this, StartupRedirectRunnable(this))
        // If the tile cache fails to open, the stack trace is printed and startup continues.
        try {
            AppUtils.openMapTileCache(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The IEngine initializer runs on its own thread, so onCreate does not wait for it.
        val what3WordsEngineInitializerThread =
            Thread(What3WordsEngineInitializer(this))
        what3WordsEngineInitializerThread.start()
        // The what's-new dialog shows only when a previous launch build is recorded (not -1) and
        // is lower than the current one; for example, last 120 with current 121 shows it, and a
        // stored -1 never does.
        if (appComponent.lastLaunchBuild != -1 && appComponent.lastLaunchBuild < appComponent.currentBuild)
            (WhatsUpDialog()).show(
                supportFragmentManager,
                null
            )

        // All ten delegates are built before any of them gets onCreate, so a delegate's onCreate
        // can reach the others through this activity's fields.
        drawerDelegate = DrawerDelegate(this)
        searchDelegate = SearchDelegate(this)
        mapDelegate = MapController(this)
        bulkDownloadModeDelegate = BulkDownloadDelegate(this)
        additionalInfoDelegate = MapFragment(this)
        adsDelegate = AdBannerController(this)
        hudDelegate = MapOverlayController(this)
        userLocationDelegate = MapPresenter(this)
        compassDelegate = CompassController(this)
        customCirleDelegate = CustomCircleDelegate(this)

        delegates.add(drawerDelegate)
        delegates.add(searchDelegate)
        delegates.add(mapDelegate)
        delegates.add(bulkDownloadModeDelegate)
        delegates.add(additionalInfoDelegate)
        delegates.add(adsDelegate)
        delegates.add(hudDelegate)
        delegates.add(userLocationDelegate)
        delegates.add(compassDelegate)
        delegates.add(customCirleDelegate)

        // Each delegate receives the original bundle, which is null on a fresh start.
        for (delegate in delegates)
            delegate.onCreate(savedInstanceState)

        ViewCompat.setOnApplyWindowInsetsListener(ui.drawerLayout, MainInsetsListener(this))

        // Each result key below equals the tag used when the matching dialog is shown; for
        // example, OPEN_TREK_DIALOG is the tag of the trek FilePickerDialog in
        // onOptionsItemSelected. The listeners are tied to this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.KML_TO_KMZ_CONVERSION_DIALOG",
            this,
            DestinationResultListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.OPEN_TREK_DIALOG",
            this,
            OpenTrekResultListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.NEW_TREK_DIALOG",
            this,
            ExportResultListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG",
            this,
            GpxIntentImportListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.IMPORT_EXTERNAL_TREK_DIALOG",
            this,
            TrekImportResultListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.STREAM_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG",
            this,
            KmlIntentImportListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.HTTP_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG",
            this,
            GpxImportListener(this)
        )
        supportFragmentManager.setFragmentResultListener(
            "MainActivity2.FILTER_ROUTES_DIALOG",
            this,
            FilterRoutesResultListener(this)
        )
        // MainMenuRunnable asks for Plus or Max with a ButtonDialogFragment, which answers under its tag
        supportFragmentManager.setFragmentResultListener(PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG, this) { _, result ->
            if (result.getSerializable(ButtonDialogFragment.RESULT_CLICKED_BUTTON) == ButtonDialogFragment.ButtonType.POSITIVE)
                // Only a POSITIVE button result opens StoreActivity; any other value, or a missing
                // one, is ignored.
                startActivity(Intent(this, StoreActivity::class.java))
        }
        // A token stored under SIGNED_IN_USER.REFRESH_TOKEN starts RefreshTokenRunnable on a
        // worker thread; with no token nothing runs.
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        val refreshToken =
            settings.getString("SIGNED_IN_USER.REFRESH_TOKEN", null)
        if (refreshToken != null)
            Thread(RefreshTokenRunnable(this)).start()
    }


    /**
     * Runs the superclass first, then each delegate's onDestroy in list order.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (delegate in delegates)
            delegate.onDestroy()
    }

    /**
     * The drawer toggle sees the item first and consumes it when it handles it. Any other item
     * closes the drawer before dispatch. Every id handled below returns true; unknown ids return
     * the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var retValue = true

        val drawerToggle = drawerDelegate.drawerToggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true
        }

        drawerDelegate.closeDrawer()
        val itemId = item.itemId
        // Lists the supported files in the treks directory, with false as the third argument. An
        // empty result shows an alert; otherwise a FilePickerDialog rooted at that directory opens
        // with its valid extensions, and OpenTrekResultListener receives its result.
        if (itemId == R.id.main_activity_menu_action_load_trek) {
            val treksDirectory =
                WorkspaceFiles.treksDirectory(this)
            val validExtensions =
                WorkspaceFiles.SUPPORTED_EXTENSIONS
            val files = WorkspaceFiles.listFilesFiltered(
                this,
                treksDirectory,
                false,
                validExtensions
            )
            if (files.isEmpty()) {
                val builder = MaterialAlertDialogBuilder(this, 0)
                builder.setTitle(R.string.main_activity_load_trek_file_alert_no_trek_title)
                builder.setMessage(R.string.main_activity_load_trek_file_alert_no_trek_message)
                builder.show()
            } else {
                val args = Bundle()
                args.putString(
                    "EXTRA_TITLE",
                    getString(R.string.main_activity_load_trek_file_alert_root_folder_name)
                )
                args.putSerializable(
                    "EXTRA_ROOT_FOLDERS",
                    arrayOf(treksDirectory)
                )
                args.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true)
                args.putStringArray("EXTRA_VALID_EXTENSIONS", validExtensions)
                val fragment = FilePickerDialog()
                fragment.arguments = args
                fragment.show(supportFragmentManager, "MainActivity2.OPEN_TREK_DIALOG")
            }
        } else if (itemId == R.id.main_activity_menu_action_enter_bulk_download_mode) {
            // The zoom is truncated, not rounded: 13.8 becomes 13.
            val zoom = mapDelegate.currentZoom.toInt()

            val lineHeightTextView = TextView(this)
            lineHeightTextView.setPadding(
                CommonUtils.dpToPx(this, 24),
                CommonUtils.dpToPx(this, 8),
                CommonUtils.dpToPx(this, 24),
                CommonUtils.dpToPx(this, 8)
            )
            val drawableDownload =
                CommonUtils.getDrawableCompat(this, R.drawable.ic_action_download_round_dark)
            // The download icon is sized to a square of one text line height, so it fits inline in
            // the dialog text; the runnable receives the span, the text view, the base map source
            // and the zoom.
            drawableDownload.setBounds(
                0,
                0,
                lineHeightTextView.lineHeight,
                lineHeightTextView.lineHeight
            )
            val imageSpan = ImageSpan(drawableDownload)
            val baseMapSource = mapDelegate.getBaseMapSource()

            // StartBulkDownloadRunnable runs through AdsConsentManager.whenConnected, which
            // decides when it starts.
            AdsConsentManager.whenConnected(
                this,
                StartBulkDownloadRunnable(
                    baseMapSource, this, imageSpan, lineHeightTextView, zoom
                )
            )
        } else if (itemId == R.id.main_activity_menu_action_new_trek) {
            // Opens a SaveAsDialog in the treks directory with kmz as the proposed extension;
            // ExportResultListener receives its result.
            val args = Bundle()
            args.putString("EXTRA_TITLE", getString(R.string.ui_alertdialog_save_as_title))
            args.putSerializable(
                "EXTRA_ROOT_FOLDERS", arrayOf<File>(
                    WorkspaceFiles.treksDirectory(this)
                )
            )
            args.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true)
            args.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false)
            args.putStringArray(
                "EXTRA_ALLOWED_EXTENSIONS",
                WorkspaceFiles.SUPPORTED_EXTENSIONS
            )
            args.putString("EXTRA_FILE_EXTENSION", "kmz")
            val fragment = SaveAsDialog()
            fragment.arguments = args
            fragment.show(supportFragmentManager, "MainActivity2.NEW_TREK_DIALOG")
        } else if (itemId == R.id.main_activity_menu_action_edit_trek) {
            // The panel is hidden whatever follows. A plain, non-zip file source first goes
            // through KmlToKmzDialog, whose result goes to DestinationResultListener; any other
            // source starts editing at once. With no loaded file or no source, nothing else
            // happens.
            additionalInfoDelegate.hide()
            val kmlFile = mapDelegate.kmlFile
            val source = kmlFile?.source
            if (source != null) {
                if (source is FileSource && !source.isZip) {
                    val file = source.file

                    val dialog = KmlToKmzDialog()
                    val args = Bundle(1)
                    args.putSerializable("EXTRA_KML_FILE", file)
                    dialog.arguments = args
                    dialog.show(
                        supportFragmentManager,
                        "MainActivity2.KML_TO_KMZ_CONVERSION_DIALOG"
                    )
                } else {
                    mapDelegate.startEditing()
                }
            }
        } else if (itemId == R.id.main_activity_menu_action_import_trek) {
            // Proposes a save-as with the loaded file's base name and extension; with no loaded
            // file, nothing happens.
            val kmlFile = mapDelegate.kmlFile
            if (kmlFile != null) {
                val fileName = kmlFile.source.path
                val baseName = WorkspaceFiles.baseName(File(fileName))
                val realExtension =
                    WorkspaceFiles.fileExtension(File(fileName))
                // The real extension is kept when it is non-empty, so walk.gpx keeps gpx; a name
                // without one gets kml for a plain source and kmz for a zipped one.
                val extension =
                    if (realExtension != null && !realExtension.isEmpty()) realExtension else if (!kmlFile.source.isZip) "kml" else "kmz"

                val args = Bundle()
                args.putString("EXTRA_TITLE", getString(R.string.ui_alertdialog_save_as_title))
                args.putSerializable(
                    "EXTRA_ROOT_FOLDERS", arrayOf(
                        WorkspaceFiles.treksDirectory(this)
                    )
                )
                args.putStringArray(
                    "EXTRA_ALLOWED_EXTENSIONS",
                    WorkspaceFiles.SUPPORTED_EXTENSIONS
                )
                args.putBoolean("EXTRA_SHOW_IGN_RANDO_FOLDER", true)
                args.putBoolean("EXTRA_ENABLE_IGN_RANDO_FOLDER", false)
                args.putString("EXTRA_FILE_NAME", baseName)
                args.putString("EXTRA_FILE_EXTENSION", extension)
                args.putBoolean("EXTRA_SHOW_FILE_EXTENSION", true)
                val fragment = SaveAsDialog()
                fragment.arguments = args
                fragment.show(
                    supportFragmentManager,
                    "MainActivity2.IMPORT_EXTERNAL_TREK_DIALOG"
                )
            }
        } else if (itemId == R.id.main_activity_menu_action_publish_trek_as_route) {
            val context = this
            // Needs UploadRouteService.canStartUpload, a loaded file and a FileSource; if any
            // check fails, nothing happens. The source travels as the EXTRA_KML_FILE_SOURCE extra.
            if (UploadRouteService.canStartUpload(context)) {
                val kmlFile = mapDelegate.kmlFile
                if (kmlFile != null) {
                    val source = kmlFile.source
                    if (source != null && source is FileSource) {
                        val intent = Intent(context, UploadRouteActivity::class.java)
                        intent.putExtra("EXTRA_KML_FILE_SOURCE", source)
                        startActivity(intent)
                    }
                }
            }
        } else if (itemId == R.id.main_activity_menu_action_close_trek) {
            mapDelegate.clearKmlFile()
            additionalInfoDelegate.hide()
        } else if (itemId == R.id.main_activity_menu_action_close_route) {
            additionalInfoDelegate.clearRoute()
            additionalInfoDelegate.hide()
        } else if (itemId == R.id.main_activity_menu_action_zoom_to_offline_map) {
            // Collects the titles of the enabled base maps in list order, so item i in the dialog
            // matches enabledSources[i] for MapItemClickListener.
            val enabledSources =
                CommonUtils.getEnabledBaseMaps(this)
            val items = arrayOfNulls<CharSequence>(enabledSources.size)
            var i = 0
            while (i < enabledSources.size) {
                val pair = enabledSources[i]
                val mapSource = pair.second
                items[i] = mapSource.title
                i++
            }
            // Three outcomes: enabled maps give a picker; offline maps that exist but are not
            // enabled give an explanation; no offline maps at all give a message with an inline
            // download icon.
            if (enabledSources.size > 0) {
                val builder = MaterialAlertDialogBuilder(this, 0)
                builder.setTitle(R.string.main_activity_zoom_to_offline_map_dialog_title)
                val onClickListener = MapItemClickListener(
                    enabledSources, this
                )
                builder.setItems(items, onClickListener)
                builder.show()
            } else if (MapDatabase.getInstance(this)
                    .offlineMapSources.size > 0
            ) {
                val builder = MaterialAlertDialogBuilder(this, 0)
                builder.setTitle(R.string.main_activity_zoom_to_offline_map_no_displayed_offline_maps_dialog_title)
                builder.setMessage(R.string.main_activity_zoom_to_offline_map_no_displayed_offline_maps_dialog_message)
                builder.show()
            } else {
                val lineHeightTextView = TextView(this)
                lineHeightTextView.setPadding(
                    CommonUtils.dpToPx(this, 24),
                    CommonUtils.dpToPx(this, 20),
                    CommonUtils.dpToPx(this, 24),
                    CommonUtils.dpToPx(this, 24)
                )
                val drawableDownload =
                    CommonUtils.getDrawableCompat(this, R.drawable.ic_action_download_dark)
                val text =
                    getString(R.string.main_activity_zoom_to_offline_map_no_offline_maps_dialog_message)
                // If the drawable cannot be loaded, no dialog is shown.
                if (drawableDownload != null) {
                    drawableDownload.setBounds(
                        0,
                        0,
                        lineHeightTextView.lineHeight,
                        lineHeightTextView.lineHeight
                    )
                    // The message string must contain "$1"; otherwise indexOf gives −1 and setSpan
                    // rejects the negative start.
                    val imageSpan = ImageSpan(drawableDownload)
                    val textWithIconToDownload = SpannableStringBuilder(text)
                    // The "$1" placeholder of the message is replaced by the download icon
                    textWithIconToDownload.setSpan(
                        imageSpan,
                        text.indexOf("$1"),
                        text.indexOf("$1") + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    lineHeightTextView.text = textWithIconToDownload
                    val builder = MaterialAlertDialogBuilder(this, 0)
                    builder.setTitle(R.string.main_activity_zoom_to_offline_map_no_offline_maps_dialog_title)
                    builder.setView(lineHeightTextView)
                    builder.show()
                }
            }
        } else if (itemId == R.id.main_activity_menu_action_clear_search) {
            // Runs only when an action bar exists. Empty search text leaves search mode. Otherwise
            // the text is cleared and up to 5 recent entries are shown, or an empty-history
            // message if there are none.
            val search = searchDelegate
            if (search.activity.supportActionBar != null) {
                val history = MapDatabase.getInstance(search.activity).getRecentSearchHistory(5)
                if (search.searchEditText.text.toString().isEmpty()) {
                    search.exitSearchMode()
                } else {
                    search.searchEditText.setText("")
                    if (history.size > 0) {
                        search.showHistoryMode()
                        // The second button is hidden when the whole history has at most 5
                        // entries, because the list already holds all of them.
                        if (MapDatabase.getInstance(search.activity).countSearchHistory() < 6)
                            search.binding.secondButton.visibility = View.GONE
                        search.resultsAdapter.clear()
                        search.resultsAdapter.addAll(history)
                        // HeightUpdateRunnable runs after the next pre-draw, once the list has the
                        // new entries.
                        CommonUtils.runAfterPreDraw(
                            search.binding.listView,
                            HeightUpdateRunnable(search)
                        )
                    } else {
                        search.showMessage(
                            R.drawable.ic_action_history_dark,
                            R.string.main_activity_search_message_empty_history
                        )
                    }
                }
            }
        } else if (itemId == R.id.main_activity_menu_action_add_marker) {
            // Uses the centre of the map container; a 1080×1920 container gives (540.0, 960.0),
            // which the map converts to a LatLng. msaMap!! throws if the map is not yet available,
            // and the same holds for the polyline and polygon branches.
            val screenCenterPoint = Point(
                (mapDelegate.activity.ui.mapContainer.width / 2.0),
                (mapDelegate.activity.ui.mapContainer.height / 2.0)
            )
            val latLngAtScreenCenter =
                mapDelegate.msaMap!!.toLatLng(screenCenterPoint)
            mapDelegate.addKmlMarker(latLngAtScreenCenter)
        } else if (itemId == R.id.main_activity_menu_action_add_polyline) {
            val screenCenterPoint = Point(
                (mapDelegate.activity.ui.mapContainer.width / 2.0),
                (mapDelegate.activity.ui.mapContainer.height / 2.0)
            )
            val latLngAtScreenCenter =
                mapDelegate.msaMap!!.toLatLng(screenCenterPoint)
            mapDelegate.addKmlPolyline(latLngAtScreenCenter)
        } else if (itemId == R.id.main_activity_menu_action_add_polygon) {
            val screenCenterPoint = Point(
                (mapDelegate.activity.ui.mapContainer.width / 2.0),
                (mapDelegate.activity.ui.mapContainer.height / 2.0)
            )
            val latLngAtScreenCenter =
                mapDelegate.msaMap!!.toLatLng(screenCenterPoint)
            mapDelegate.addKmlPolygon(latLngAtScreenCenter)
        } else if (itemId == R.id.main_activity_menu_action_delete_marker) {
            // The marker is only hidden, and a MARKER_DELETED action is pushed so undo can show it
            // again. deselectAll runs even when nothing was selected. The multi-polyline and
            // ground-overlay branches below follow the same pattern.
            val selectedMarker = mapDelegate.selectedMarker
            if (selectedMarker != null) {
                selectedMarker.setVisible(false)
                mapDelegate.pushEditAction(EditAction.RemoveMarker(selectedMarker.id))
            }
            mapDelegate.deselectAll()
        } else if (itemId == R.id.main_activity_menu_action_delete_multi_polyline) {
            val selectedMultiPolyline = mapDelegate.selectedMultiPolyline
            if (selectedMultiPolyline != null) {
                selectedMultiPolyline.setVisible(false)
                mapDelegate.pushEditAction(EditAction.RemoveMultiPolyline(selectedMultiPolyline.id))
            }
            mapDelegate.deselectAll()
        } else if (itemId == R.id.main_activity_menu_action_delete_ground_overlay) {
            val selectedGroundOverlay = mapDelegate.selectedGroundOverlay
            if (selectedGroundOverlay != null) {
                selectedGroundOverlay.setVisible(false)
                mapDelegate.pushEditAction(EditAction.RemoveGroundOverlay(selectedGroundOverlay.id))
            }
            mapDelegate.deselectAll()
        } else if (itemId == R.id.main_activity_menu_action_delete_polyline) {
            // Single polylines and polygons are removed through MapController's own methods
            // instead.
            mapDelegate.removePolyline()
        } else if (itemId == R.id.main_activity_menu_action_delete_polygon) {
            mapDelegate.removePolygon()
        } else if (itemId == R.id.main_activity_menu_action_undo) {
            // Reverts the last edit action and keeps it for a later redo
            if (!mapDelegate.undoActions.isEmpty()) {
                // The last element is the top of the stack. It is removed and appended to
                // redoActions, then the menu is invalidated so onPrepareOptionsMenu updates the
                // undo and redo enabled states.
                val action =
                    mapDelegate.undoActions[mapDelegate.undoActions.size - 1]
                mapDelegate.undoActions.removeAt(mapDelegate.undoActions.size - 1)
                mapDelegate.redoActions.add(action)
                mapDelegate.activity.invalidateOptionsMenu()
                // Deleted objects are only hidden, so additions are undone by hiding and
                // deselecting, and deletions by showing again. Every lookup is by action.name;
                // when nothing is found, the action is still consumed.
                when (action.type) {
                    MapOverlayItem.MapActionType.MARKER_ADDED -> {
                        val firstMarker = mapDelegate.msaMap!!.findMarker(
                            action.name
                        )
                        firstMarker?.setVisible(false)
                        mapDelegate.deselectAll()
                    }
                    MapOverlayItem.MapActionType.MARKER_DELETED -> {
                        val markerToDelete =
                            mapDelegate.msaMap!!.findMarker(
                                action.name
                            )
                        markerToDelete?.setVisible(true)
                    }
                    // The marker moves to action.destination; if it is the selected marker, the
                    // selection indicator moves with it.
                    MapOverlayItem.MapActionType.MARKER_MOVED -> {
                        val markerToMove =
                            mapDelegate.msaMap!!.findMarker(
                                action.name
                            )
                        if (markerToMove != null) {
                            val destination = action.destination
                            markerToMove.setPosition(destination)
                            if (mapDelegate.selectedMarker?.id == markerToMove.id) {
                                mapDelegate.selectedMarkerIndicator.setPosition(destination)
                            }
                        }
                    }
                    MapOverlayItem.MapActionType.POLYLINE_ADDED -> {
                        val secondPolyline =
                            mapDelegate.msaMap!!.findPolyline(action.name)
                        secondPolyline?.setVisible(false)
                        mapDelegate.deselectAll()
                    }
                    MapOverlayItem.MapActionType.POLYLINE_DELETED -> {
                        val polylineToDelete =
                            mapDelegate.msaMap!!.findPolyline(
                                action.name
                            )
                        polylineToDelete?.setVisible(true)
                    }
                    // The point at pointIndex is set to action.destination.
                    MapOverlayItem.MapActionType.POLYLINE_POINT_MOVED -> {
                        val polylineEditPoint =
                            mapDelegate.msaMap!!.findPolyline(
                                action.name
                            )
                        if (polylineEditPoint != null) {
                            polylineEditPoint.setPointAt(
                                action.pointIndex,
                                action.destination
                            )
                        }
                    }
                    // action.origin holds an offset that is added with plus to every point;
                    // onPointsChanged then receives the updated list.
                    MapOverlayItem.MapActionType.POLYLINE_MOVED -> {
                        val movedPolyline =
                            mapDelegate.msaMap!!.findPolyline(action.name)
                        if (movedPolyline != null) {
                            val delta = action.origin
                            var i = 0
                            while (i < movedPolyline.points.size) {
                                movedPolyline.points[i].latLng =
                                    movedPolyline.points[i].latLng.plus(delta)
                                i++
                            }
                            movedPolyline.onPointsChanged(movedPolyline.points)
                        }
                    }
                    // A point addition is undone by removing the point at the same index.
                    MapOverlayItem.MapActionType.POLYLINE_POINT_ADDED -> {
                        val polylineToRemovePoint =
                            mapDelegate.msaMap!!.findPolyline(
                                action.name
                            )
                        polylineToRemovePoint?.removePoint(action.pointIndex)
                    }
                    MapOverlayItem.MapActionType.POLYLINE_POINT_DELETED -> {
                        val polylineToInsertPoint =
                            mapDelegate.msaMap!!.findPolyline(
                                action.name
                            )
                        if (polylineToInsertPoint != null) {
                            // For REMOVE_POLYLINE_POINT, extras is an array holding [Date?,
                            // Double?], the point's time and value (null when it has none)
                            // passed back to insertPoint. A different layout fails these casts
                            // with ClassCastException.
                            val metaData = action.extras as Array<*>
                            polylineToInsertPoint.insertPoint(
                                action.pointIndex,
                                action.origin,
                                metaData[0] as Date?,
                                metaData[1] as Double?
                            )
                        }
                    }
                    MapOverlayItem.MapActionType.MULTI_POLYLINE_ADDED -> {
                        val undoMultiPolyline =
                            mapDelegate.msaMap!!.findMultiPolyline(
                                action.name
                            )
                        undoMultiPolyline?.setVisible(false)
                        mapDelegate.deselectAll()
                    }
                    MapOverlayItem.MapActionType.MULTI_POLYLINE_DELETED -> {
                        val addMultiPolyline =
                            mapDelegate.msaMap!!.findMultiPolyline(
                                action.name
                            )
                        addMultiPolyline?.setVisible(true)
                    }
                    // For multi-polylines, extras[0] is the path index, and pointIndex indexes
                    // within that path; setPaths is then called with the updated paths.
                    MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_MOVED -> {
                        val polylineToEdit =
                            mapDelegate.msaMap!!.findMultiPolyline(
                                action.name
                            )
                        if (polylineToEdit != null) {
                            val metaData = action.extras as Array<*>
                            val pathIndex = metaData[0] as Int
                            polylineToEdit.paths[pathIndex][action.pointIndex].latLng =
                                action.destination
                            polylineToEdit.setPaths(polylineToEdit.paths)
                        }
                    }
                    // Every point of every path is shifted by the offset in action.origin.
                    MapOverlayItem.MapActionType.MULTI_POLYLINE_MOVED -> {
                        val polyline =
                            mapDelegate.msaMap!!.findMultiPolyline(action.name)
                        if (polyline != null) {
                            val delta = action.origin

                            for (i in 0 until polyline.paths.size) {
                                for (j in 0 until polyline.paths[i].size)
                                    polyline.paths[i][j].latLng =
                                        polyline.paths[i][j].latLng.plus(delta)
                            }
                            polyline.onPathsChanged(polyline.paths)
                        }
                    }
                    MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_ADDED -> {
                        val polylineToRemovePoint =
                            mapDelegate.msaMap!!.findMultiPolyline(
                                action.name
                            )
                        if (polylineToRemovePoint != null) {
                            val metaData = action.extras as Array<*>
                            val pathIndex = metaData[0] as Int
                            polylineToRemovePoint.removePoint(pathIndex, action.pointIndex)
                        }
                    }
                    // Here extras is [pathIndex, Date?, Double?]: the time and value sit one slot
                    // later than for a single polyline, and the point is inserted back into that
                    // path at pointIndex.
                    MapOverlayItem.MapActionType.MULTI_POLYLINE_POINT_DELETED -> {
                        val polylineToInsertInto =
                            mapDelegate.msaMap!!.findMultiPolyline(
                                action.name
                            )
                        if (polylineToInsertInto != null) {
                            val metaData = action.extras as Array<*>
                            val pathIndex = metaData[0] as Int
                            polylineToInsertInto.insertPoint(
                                pathIndex,
                                action.pointIndex,
                                action.origin,
                                metaData[1] as Date?,
                                metaData[2] as Double?
                            )
                        }
                    }
                    // Polygons follow the marker pattern: added is hidden and deselected, deleted
                    // is shown again.
                    MapOverlayItem.MapActionType.POLYGON_ADDED -> {
                        val undoPolygon =
                            mapDelegate.msaMap!!.findPolygon(action.name)
                        undoPolygon?.setVisible(false)
                        mapDelegate.deselectAll()
                    }
                    MapOverlayItem.MapActionType.POLYGON_DELETED -> {
                        val addPolygon =
                            mapDelegate.msaMap!!.findPolygon(action.name)
                        addPolygon?.setVisible(true)
                    }
                    MapOverlayItem.MapActionType.POLYGON_POINT_MOVED -> {
                        val polygonEditPoint =
                            mapDelegate.msaMap!!.findPolygon(
                                action.name
                            )
                        if (polygonEditPoint != null) {
                            val index: Int = action.pointIndex
                            val coordinate = action.destination
                            val coordinates = polygonEditPoint.vertices

                            if (coordinates != null && index >= 0 && index < coordinates.size) {
                                polygonEditPoint.vertices[index] = coordinate
                                polygonEditPoint.onVerticesChanged(polygonEditPoint.vertices)
                            }

                            // A polygon ring repeats its first vertex as its last, so both ends
                            // move together. With 5 vertices, moving index 0 also writes index 4,
                            // and moving index 4 also writes index 0. onVerticesChanged runs only
                            // when the polygon has a handle.
                            val vertices = polygonEditPoint.vertices

                            vertices[action.pointIndex] = action.destination

                            // The first and last vertices of a polygon are the same point
                            if (action.pointIndex == 0) {
                                vertices[vertices.size - 1] = action.destination
                            }
                            if (action.pointIndex == vertices.size - 1) {
                                vertices[0] = action.destination
                            }
                            polygonEditPoint.vertices = vertices
                            if (polygonEditPoint.handle != null)
                                polygonEditPoint.onVerticesChanged(vertices)
                        }
                    }
                    // The outer vertices and every hole vertex get the same offset, then vertices
                    // and holes are each reported once.
                    MapOverlayItem.MapActionType.POLYGON_MOVED -> {
                        val polygon =
                            mapDelegate.msaMap!!.findPolygon(action.name)
                        if (polygon != null) {
                            val delta = action.origin

                            for (i in 0 until polygon.vertices.size)
                                polygon.vertices[i] = polygon.vertices[i].plus(delta)
                            for (i in 0 until polygon.holes.size) {
                                for (j in 0 until polygon.holes[i].size)
                                    polygon.holes[i][j] = polygon.holes[i][j].plus(delta)
                            }

                            polygon.onVerticesChanged(polygon.vertices)
                            polygon.onHolesChanged(polygon.holes)
                        }
                    }
                    // A vertex addition is undone by removing the vertex at pointIndex.
                    MapOverlayItem.MapActionType.POLYGON_POINT_ADDED -> {
                        val polygonToRemovePoint =
                            mapDelegate.msaMap!!.findPolygon(
                                action.name
                            )

                        polygonToRemovePoint?.removeVertex(action.pointIndex)
                    }
                    MapOverlayItem.MapActionType.POLYGON_POINT_DELETED -> {
                        val polygonToRemovePoint =
                            mapDelegate.msaMap!!.findPolygon(
                                action.name
                            )

                        if (polygonToRemovePoint != null) {
                            val pointIndex = action.pointIndex
                            val coordinate = action.origin
                            val vertices = polygonToRemovePoint.vertices
                            // For the closing vertex, ring [A, B, C, A] with A deleted is stored
                            // as [B, C, B]; inserting A at 0 gives [A, B, C, B], and overwriting
                            // the last slot restores [A, B, C, A]. Inner vertices are simply
                            // inserted back at their index.
                            if (pointIndex == 0 || pointIndex == vertices.size - 1) {
                                vertices.add(0, coordinate)
                                vertices[vertices.size - 1] = coordinate
                            } else {
                                vertices.add(pointIndex, coordinate)
                            }
                            polygonToRemovePoint.setVertices(vertices)
                        }
                    }
                    // A deleted ground overlay is found as a rectangle and shown again.
                    MapOverlayItem.MapActionType.GROUND_OVERLAY_DELETED -> {
                        val addGroundOverlay =
                            mapDelegate.msaMap!!.findRectangle(
                                action.name
                            )
                        addGroundOverlay?.setVisible(true)
                    }
                    // Both moves and resizes are undone the same way: extras[0] holds the earlier
                    // bounds as JSON, which replace the current bounds.
                    MapOverlayItem.MapActionType.GROUND_OVERLAY_MOVED, MapOverlayItem.MapActionType.GROUND_OVERLAY_RESIZED -> {
                        val bounds =
                            mapDelegate.msaMap!!.findRectangle(
                                action.name
                            )
                        if (bounds != null) {
                            val metaData = action.extras as Array<*>
                            bounds.setBounds(
                                BoundingBox.fromJson(
                                    metaData[0] as String
                                )
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
        } else if (itemId == R.id.main_activity_menu_action_redo) {
            // Redo is handled entirely by MapController.
            mapDelegate.redoAction()
        } else if (itemId == R.id.main_activity_menu_action_edit_polyline_attributes) {
            val activity = mapDelegate.activity
            val color = mapDelegate.selectedPolyline!!.width.toInt()
            // Opens PolylineAttributesDialog with the two values taken from the selected polyline;
            // the !! throws when no polyline is selected.
            PolylineAttributesDialog.newInstance(
                color,
                (mapDelegate.selectedPolyline!!.opacity - 4).toInt()
            ).show(
                activity.supportFragmentManager,
                "EDITION_MODE_EDIT_POLYLINE_ATTRIBUTES_DIALOG"
            )
        } else if (itemId == R.id.main_activity_menu_action_edit_multi_polyline_attributes) {
            val activity = mapDelegate.activity
            val color = mapDelegate.selectedMultiPolyline!!.color.toInt()
            PolylineAttributesDialog.newInstance(
                color,
                (mapDelegate.selectedMultiPolyline!!.opacity - 4).toInt()
            ).show(
                activity.supportFragmentManager,
                "EDITION_MODE_EDIT_MULTI_POLYLINE_ATTRIBUTES_DIALOG"
            )
        } else if (itemId == R.id.main_activity_menu_action_edit_ground_overlay_attributes) {
            val activity = mapDelegate.activity
            val overlay = mapDelegate.selectedGroundOverlay
            // Does nothing without a selected overlay. The dialog receives 1 minus the overlay's
            // opacity, so 0.3 is shown as 0.7.
            if (overlay != null) {
                val opacity = 1.0f - (overlay.opacity ?: 0f) // a ground overlay without a colour is opaque
                val dialog = OpacityDialog()
                val args = Bundle(1)
                args.putFloat("EXTRA_OPACITY", opacity)
                dialog.arguments = args
                dialog.show(
                    activity.supportFragmentManager,
                    "EDITION_MODE_EDIT_GROUND_OVERLAY_ATTRIBUTES_DIALOG"
                )
            }
        } else if (itemId == R.id.main_activity_menu_action_edit_polygon_attributes) {
            val activity =
                mapDelegate.activity
            // PolygonOverlay keeps the fill colour in strokeColor and the outline colour in fillColor
            val fillColor = mapDelegate.selectedPolygon!!.strokeColor.toInt()
            val strokeColor = mapDelegate.selectedPolygon!!.fillColor.toInt()
            val strokeWidth = (mapDelegate.selectedPolygon!!.opacity - 4).toInt()
            // The three values reach PolygonAttributesDialog as EXTRA_FILL_COLOR,
            // EXTRA_STROKE_COLOR and EXTRA_STROKE_WIDTH; the !! calls throw when no polygon is
            // selected.
            val dialog = PolygonAttributesDialog()
            val args = Bundle(3)
            args.putInt("EXTRA_FILL_COLOR", fillColor)
            args.putInt("EXTRA_STROKE_COLOR", strokeColor)
            args.putInt("EXTRA_STROKE_WIDTH", strokeWidth)
            dialog.arguments = args
            dialog.show(
                activity.supportFragmentManager,
                "EDITION_MODE_EDIT_POLYGON_ATTRIBUTES_DIALOG"
            )
        } else if (itemId == R.id.main_activity_menu_action_edit_marker_attributes) {
            val activity = mapDelegate.activity
            val marker = mapDelegate.selectedMarker
            // Only a selected marker opens the dialog. A missing snippet becomes an empty
            // description.
            if (marker != null) {
                var description =
                    marker.snippet ?: ""
                val cdataPrefix = "<![CDATA["
                val cdataSuffix = "]]>"
                // Only a snippet both starting and ending with the CDATA markers is unwrapped:
                // "<![CDATA[Hello]]>" becomes "Hello", while a snippet with just one marker stays
                // as it is.
                if (description.startsWith(cdataPrefix) && description.endsWith(
                        cdataSuffix
                    )
                )
                    description = description.substring(
                        cdataPrefix.length,
                        description.length - cdataSuffix.length
                    )
                // parsePopupContent returns a pair: the description text without photos, and the
                // photo URLs.
                val contents =
                    MapController.parsePopupContent(description)
                val strippedDescription = contents.first
                val photosUrls = contents.second
                val dialogTitle =
                    activity.getString(R.string.main_activity_marker_attributes_edition_dialog_title)
                val title = marker.title
                val kmzFile = mapDelegate.kmlFile
                val kmzFileSource = kmzFile?.source
                val dialog = MarkerAttributesDialog()
                val args = Bundle(5)
                args.putString("EXTRA_POPUP_TITLE", dialogTitle)
                args.putString("EXTRA_MARKER_TITLE", title)
                args.putSerializable(
                    "EXTRA_MARKER_DESCRIPTION",
                    strippedDescription
                )
                args.putSerializable(
                    "EXTRA_MARKER_PHOTOS_URLS",
                    photosUrls
                )
                // The photos folder is always passed as null; the KMZ source is null when no file
                // is loaded.
                args.putParcelable(
                    "EXTRA_MARKER_PHOTOS_FOLDER",
                    null
                )
                args.putParcelable(
                    "EXTRA_KMZ_FILE_SOURCE",
                    kmzFileSource
                )

                dialog.arguments = args
                dialog.show(
                    activity.supportFragmentManager,
                    "EDITION_MODE_EDIT_MARKER_ATTRIBUTES_DIALOG"
                )
            }
        } else if (itemId == android.R.id.home) {
            // The home button leaves editing first and otherwise leaves search mode; if neither is
            // active it does nothing but still reports the item as handled.
            if (mapDelegate.isEditing)
                mapDelegate.stopEditing()
            else if (searchDelegate.isInSearchMode)
                searchDelegate.exitSearchMode()
        } else
            retValue = super.onOptionsItemSelected(item)


        return retValue
    }

    override fun onPause() {
        super.onPause()
        // Stops the callback registered in onResume, so connectivity is not tracked while paused.
        connectivityManager.unregisterNetworkCallback(networkCallback)
        // The keep-screen-on flag is always dropped while paused; onResume adds it again if the
        // preference allows.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        for (delegate in delegates)
            delegate.onPause()
    }

    /**
     * Before the map has loaded, the menu is left as is. Afterwards it is cleared and rebuilt for
     * exactly one mode: editing, search, or the normal map menu. Returning true keeps the menu
     * displayed.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (mapLoaded) {
            menu.clear()

            if (mapDelegate.isEditing) {
                if (supportActionBar != null)
                    supportActionBar!!.customView.visibility = View.GONE
                // In edit mode the selection decides the menu, in this priority: polyline,
                // multi-polyline, ground overlay, polygon, marker, then the plain edition menu.
                if (mapDelegate.selectedPolyline != null)
                    menuInflater.inflate(
                        R.menu.main_activity_menu_trek_file_edition_mode_polyline_selected,
                        menu
                    )
                else if (mapDelegate.selectedMultiPolyline != null)
                    menuInflater.inflate(
                        R.menu.main_activity_menu_trek_file_edition_mode_multi_polyline_selected,
                        menu
                    )
                else if (mapDelegate.selectedGroundOverlay != null)
                    menuInflater.inflate(
                        R.menu.main_activity_menu_trek_file_edition_mode_ground_overlay_selected,
                        menu
                    )
                else if (mapDelegate.selectedPolygon != null)
                    menuInflater.inflate(
                        R.menu.main_activity_menu_trek_file_edition_mode_polygon_selected,
                        menu
                    )
                else if (mapDelegate.selectedMarker != null)
                    menuInflater.inflate(
                        R.menu.main_activity_menu_trek_file_edition_mode_marker_selected,
                        menu
                    )
                else
                    menuInflater.inflate(R.menu.main_activity_menu_trek_file_edition_mode, menu)

                // findItem returns null for a missing id, and setMenuItemEnabled takes a non-null
                // item, so every edition-mode menu must contain both undo and redo.
                val undoButton = menu.findItem(R.id.main_activity_menu_action_undo)
                val redoButton = menu.findItem(R.id.main_activity_menu_action_redo)

                setMenuItemEnabled(undoButton, mapDelegate.undoActions.isNotEmpty())
                setMenuItemEnabled(redoButton, mapDelegate.redoActions.isNotEmpty())

                // In edit mode the navigation icon becomes an accept icon; pressing it reaches the
                // android.R.id.home branch, which stops editing.
                ui.search.toolbar.setNavigationIcon(R.drawable.ic_action_accept_dark)
            } else if (searchDelegate.isInSearchMode) {
                if (supportActionBar != null)
                    supportActionBar!!.customView.visibility = View.VISIBLE
                menuInflater.inflate(R.menu.main_activity_menu_in_search_mode, menu)
            } else {
                if (supportActionBar != null)
                    supportActionBar!!.customView.visibility = View.VISIBLE
                menuInflater.inflate(R.menu.main_activity_2_menu, menu)

                // The overflow item has an action view, so its taps go to
                // OverflowMenuClickListener; a missing item or action view is skipped.
                val overFlowMenu = menu.findItem(R.id.overflowMenu)
                overFlowMenu?.actionView?.setOnClickListener(
                    OverflowMenuClickListener(this)
                )
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // The result is posted to the main looper with zero delay, so MainPermissionResultRunnable
        // runs after this callback has returned.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Handler(Looper.getMainLooper()).postDelayed(
            MainPermissionResultRunnable(
                grantResults, this,
                requestCode, permissions
            ), 0
        )
    }

    /**
     * Runs the superclass first, then each delegate's onRestart in list order.
     */
    override fun onRestart() {
        super.onRestart()
        for (delegate in delegates)
            delegate.onRestart()
    }

    override fun onResume() {
        super.onResume()

        // Matches the unregister call in onPause. The request covers networks with the INTERNET
        // capability, and each event leads to checkNetworkState.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            networkCallback
        )

        // MAP.KEEP_SCREEN_ON defaults to true, so the screen stays on unless the user turned the
        // option off.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("MAP.KEEP_SCREEN_ON", true)
        ) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        for (delegate in delegates)
            delegate.onResume()
    }

    /**
     * Each delegate adds its own state to the same bundle after the superclass; the delegates get
     * it back through their onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        for (delegate in delegates)
            delegate.onSaveInstanceState(outState)
    }

    /**
     * Only the keys listed below act; any other key, including null, is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "USER_CONSENT.DOES_USER_WANT_PERSONALISED_ADS" -> {
                // Changing the personalised-ads answer shows the banner again for users who are
                // not premium; for premium users nothing happens.
                if (!AdsConsentManager.getInstance(this).isPremium())
                    adsDelegate.showAdBanner()
            }

            "MAP.LENGTH_SYSTEM_OF_UNITS", "MAP.SHOW_SCALE" -> {
                // The units and scale options both change only what the HUD draws, so it is
                // refreshed.
                hudDelegate.refreshHud()
            }
            "MAP.OPTIMISE_MAP_DISPLAYING_FOR_HIGH_RESOLUTION_DEVICES" -> {
                // Toggling the high-resolution option reloads the map sources.
                mapDelegate.reloadMapSources()
            }
            "MAP.KEEP_SCREEN_ON" -> {
                // Re-reads the value with the same default of true and applies it at once, without
                // waiting for the next onResume.
                if (PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("MAP.KEEP_SCREEN_ON", true)
                ) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
            "HOME_CIRCLE_ENABLED" -> {
                // The custom circle shows only when both the enabled and the visible preferences
                // are true.
                val customCircleEnabled =
                    AppPreferences.isHomeCircleEnabled(this)
                val customCircleVisible =
                    AppPreferences.isHomeCircleVisible(this)
                mapDelegate.setCustomCircleVisible(customCircleEnabled && customCircleVisible)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        for (delegate in delegates)
            delegate.onStart()
    }

    override fun onStop() {
        super.onStop()
        for (delegate in delegates)
            delegate.onStop()
    }

    /**
     * All launchers are created during construction, as property initializers, which meets the
     * framework rule that registerForActivityResult must be called before the activity is started.
     * Each one sends its result to the callback object passed with it.
     */
    val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), UploadRouteResultCallback(this))
    @JvmField
    val mapsReloadLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MainActivityResultListener(this)
        )
    val finishOnCancelLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FinishOnResultListener(this))
    val openTrekLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TrekFileResultListener(this))
    val importFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ImportRouteResultCallback(this))
    /**
     * Used in onPositiveClick for the power saver settings; PowerSaveCheckCallback receives the
     * result.
     */
    val powerSaveLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PowerSaveCheckCallback(this))
    /**
     * Used in onPositiveClick for the battery optimisation request;
     * BatteryOptimisationResultListener receives the result.
     */
    val batteryOptimizationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BatteryOptimisationResultListener(this))

    enum class UserLocationMode {
        OFF, SHOW_USER_LOCATION, TRACK_USER_LOCATION;

    }

    companion object {
        /** Result code of MapsActivity when the map sources changed. */
        const val RESULT_MUST_RELOAD_MAPS = 2
        // Tags (and fragment result keys) of the dialogs this activity handles
        const val BATTERY_OPTIMIZATIONS_DIALOG = "MainActivity2.BATTERY_OPTIMIZATIONS_DIALOG"
        const val POWER_SAVE_MODE_ACTIVE_DIALOG = "MainActivity2.POWER_SAVE_MODE_ACTIVE_DIALOG"
        const val PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG = "MainActivity2.PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG"
        const val FILTER_ROUTES_DIALOG = "MainActivity2.FILTER_ROUTES_DIALOG"
        const val IMPORT_AND_CONVERT_GPX_FILE_DIALOG = "MainActivity2.IMPORT_AND_CONVERT_GPX_FILE_DIALOG"
        const val HTTP_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG = "MainActivity2.HTTP_INTENT_HANDLING_IMPORT_GPX_TREK_DIALOG"
    }

    /**
     * Only the rating dialog acts on a negative click: it stores
     * USER_RATING.DID_USER_ASK_TO_STOP_ASKING as true. commit writes synchronously, and its
     * boolean result is not checked.
     */
    override fun onNegativeClick(dialog: ChoiceDialogFragment) {
        when (dialog.tag) {
            "MainActivity2.RATE_PRIRONOR_AFTER_BULK_DOWNLOAD_DIALOG" -> {
                val editor: SharedPreferences.Editor =
                    AppPreferences.getPreferencesEditor(this)
                editor.putBoolean(
                    "USER_RATING.DID_USER_ASK_TO_STOP_ASKING",
                    true
                )
                editor.commit()
            }
            else -> {
            }
        }
    }

    /**
     * Neutral clicks are ignored for every dialog.
     */
    override fun onNeutralClick(dialog: ChoiceDialogFragment) {}

    /**
     * The dialog tag chooses the action; unknown tags do nothing.
     */
    override fun onPositiveClick(dialog: ChoiceDialogFragment) {
        when (dialog.tag) {
            "MainActivity2.RATE_PRIRONOR_AFTER_BULK_DOWNLOAD_DIALOG" -> {
                AppUtils.openRatingPage(this)
            }
            "MainActivity2.PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG" -> {
                startActivity(Intent(this, StoreActivity::class.java))
            }
            "MainActivity2.POWER_SAVE_MODE_ACTIVE_DIALOG" -> {
                // API 22 and above open the battery saver settings; older versions fall back to
                // the general settings screen.
                var intent: Intent? = null
                //Android 5.1 (API 22) and above users can be redirected to Power saver settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
                else
                    intent = Intent(Settings.ACTION_SETTINGS)
                // Launches only when some activity resolves the intent; without that check, launch
                // would throw ActivityNotFoundException on devices lacking the screen.
                if (packageManager.resolveActivity(intent, 0) != null) {
                    powerSaveLauncher.launch(intent, null)
                }
            }
            "MainActivity2.BATTERY_OPTIMIZATIONS_DIALOG" -> {
                // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS exists from API 23, so older
                // versions return. The package: URI points the request at this app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                val intent = Intent().apply {
                    action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    data = Uri.parse("package:$packageName")
                }
                batteryOptimizationLauncher.launch(intent, null)
            }
            else -> {
            }
        }
    }
}

/** Edit actions are MapOverlayItems: their type is a MapActionType, their level the point index. */
private object EditAction {
    /**
     * Each helper builds a deleted-type item with the object's id as its name and every other
     * field null; the undo branches for these types read only the name.
     */
    fun RemoveMarker(id: String) = MapOverlayItem(id, MapOverlayItem.MapActionType.MARKER_DELETED, null, null, null, null, null)
    fun RemoveMultiPolyline(id: String) = MapOverlayItem(id, MapOverlayItem.MapActionType.MULTI_POLYLINE_DELETED, null, null, null, null, null)
    fun RemoveGroundOverlay(id: String) = MapOverlayItem(id, MapOverlayItem.MapActionType.GROUND_OVERLAY_DELETED, null, null, null, null, null)
}

/**
 * Edit actions keep the point index in level; undo reads it as pointIndex.
 */
private val MapOverlayItem.pointIndex: Int get() = level

// Names this screen reads on its delegates' members
private val MapController.msaMap get() = msaMapInternal
/**
 * Null when no file is loaded, which is why each menu branch checks it before use.
 */
private val MapController.kmlFile get() = getKmlFile()
private val SearchDelegate.isInSearchMode get() = inSearchMode
private val BulkDownloadDelegate.isInBulkDownloadMode get() = inBulkDownloadMode
// The action buttons of ActionMenuBinding, in the binding's constructor order
val ActionMenuBinding.addTrackingMarkerButton get() = fabPrimary
val ActionMenuBinding.addTrackingMarkerLabel get() = cardFirst
val ActionMenuBinding.compassButton get() = fabSecond
val ActionMenuBinding.pauseTrackingButton get() = fabThird
val ActionMenuBinding.pauseTrackingLabel get() = cardSecond
val ActionMenuBinding.stopTrackingButton get() = fabFourth
val ActionMenuBinding.stopTrackingLabel get() = cardThird
val ActionMenuBinding.trackingButton get() = fabFifth
val ActionMenuBinding.userLocationButton get() = fabSixth
