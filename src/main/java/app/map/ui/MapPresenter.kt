/*
 * Drives the map screen's user-location button and GPS track recording on top of the activity's
 * map and info delegates. A Google API client and a LocationTracker feed fixes into the listener
 * callbacks, which move the user marker and, in follow mode, the camera. Recording is handed to
 * TrackingService; two local broadcasts bring back each new point and the final stop, and the stop
 * handler saves the track into trekFile. requestedState, searchingLocation and the tracking flags
 * are shared by the button images, the lifecycle callbacks and the saved instance state, and
 * onStart must run before any tracking broadcast is received.
 */
package app.map.ui

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Matrix
import android.graphics.drawable.AnimationDrawable
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.prironor.api.AdsConsentManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.dialog.choice.ChoiceDialogFragment.newPositiveNegativeDialog
import shared.utils.CommonUtils.isPowerSaveMode
import shared.utils.CommonUtils.isIgnoringBatteryOptimizations
import shared.utils.CommonUtils.postDelayed2
import shared.utils.CommonUtils.runAfterPreDraw
import shared.utils.CommonUtils.dpToPx
import app.prironor.api.LocationTracker
import app.mapdb.WorkspaceFiles
import app.service.task.TrackingServiceConnection
import app.trek.dialog.MessageDialogFragment
import app.view.binding.ActionMenuBinding
import com.at.prironor.R
import com.at.prironor.activity.MainActivity2
import com.at.prironor.service.TrackingService
import app.kml.source.FileSource
import app.kml.source.StreamSource
import com.at.msa.utils.GeoPoint
import com.google.android.material.snackbar.Snackbar
import java.io.File

class MapPresenter(@JvmField var activity: MainActivity2) : BaseFragment(),
	LocationTracker.LocationListener, GoogleApiClient.ConnectionCallbacks {
	
	/**
	 * True from the moment location updates are requested until a fix arrives; while true the
	 * location button shows the animated searching icon.
	 */
	var searchingLocation = false
	/**
	 * Saved and restored with the instance state; when true after a restore, the tracking action
	 * buttons are shown again with no transition.
	 */
	@JvmField
	var trackingActionsVisible = false
	/**
	 * File the finished track is written to when the service stops; while null a stop saves
	 * nothing and shows no message.
	 */
	@JvmField
	var trekFile: File? = null
	/**
	 * When true, or when trekFile does not exist yet, the track is exported as a new KML file
	 * instead of being merged.
	 */
	@JvmField
	var saveInNewTrekFile = false
	/**
	 * Dismissed by the stop receiver once saving is over, whether or not it succeeded.
	 */
	@JvmField
	var savingDialog: MessageDialogFragment? = null
	@JvmField
	val fabs: ActionMenuBinding = activity.ui.fabs
	/**
	 * Location mode that the button cycles through; OFF also means no marker is drawn.
	 */
	@JvmField
	var requestedState = MainActivity2.UserLocationMode.OFF
	val locationClient: GoogleApiClient
	/**
	 * Holds locationClient and this presenter as its listener until onDestroyView detaches them.
	 */
	@JvmField
	var userLocationHelper: LocationTracker
	@JvmField
	val permissionLauncher: ActivityResultLauncher<Intent>
	
	/**
	 * Runs when the service reports it has stopped: it empties and hides the live polyline, saves
	 * the recorded files into trekFile, opens that file on the map and removes the temporary
	 * workspace files.
	 */
	private val trackingStoppedReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val trackingMultiPolyline = activity.mapDelegate.getTrackingMultiPolyline()
			trackingMultiPolyline.points = ArrayList<ArrayList<GeoPoint>>()
			activity.mapDelegate.setVisibilityOnUi(false)
			activity.mapDelegate.clearTrackingMarkers()
			activity.additionalInfoDelegate.refreshOverlayInfo()
			val locationsFile = WorkspaceFiles.locationsFile(activity)
			val timestampsFile = WorkspaceFiles.timeStampsFile(activity)
			// The toast appears only when a destination was chosen but the locations or timestamps
			// file is missing; with no trekFile the stop passes silently.
			if (trekFile == null || !locationsFile.exists() || !timestampsFile.exists()) {
				if (trekFile != null) {
					Toast.makeText(
						activity,
						R.string.tracking_service_empty_tracking_error,
						Toast.LENGTH_LONG
					).show()
				}
			} else {
				// An existing trek file is appended to unless a new file was requested; a failure
				// is logged and reported by toast but does not stop the cleanup below.
				if (!saveInNewTrekFile && trekFile!!.exists()) {
					try {
						TrackingService.mergeIntoTrek(activity, trekFile!!)
					} catch (e: Exception) {
						e.printStackTrace()
						Toast.makeText(
							activity,
							R.string.tracking_service_saving_error,
							Toast.LENGTH_LONG
						).show()
					}
				} else {
					try {
						TrackingService.exportKml(activity, trekFile!!)
					} catch (e: Exception) {
						e.printStackTrace()
						Toast.makeText(
							activity,
							R.string.tracking_service_saving_error,
							Toast.LENGTH_LONG
						).show()
					}
				}
				// The saved file is opened as the current KML source so the recorded track shows
				// up as a normal overlay.
				activity.mapDelegate.openKmlSource(FileSource(trekFile), false, null)
			}
			// The workspace files are removed on every branch, so a following recording never
			// starts from a previous run's points.
			deleteTrackingFiles()
			savingDialog?.dismiss()
		}
	}
	
	/**
	 * Appends each location sent by the service to the last segment of the tracking polyline. For
	 * paths [[a, b], [c]] a new point d gives [[a, b], [c, d]].
	 */
	private val trackingUpdateReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val locationUpdate = intent.getParcelableExtra<Location>("location")
			val mapDelegate = activity.mapDelegate
			val point = GeoPoint(locationUpdate)
			val trackingMultiPolyline = mapDelegate.getTrackingMultiPolyline()
			val paths = trackingMultiPolyline.points
			// The first point of a fresh recording has no segment to go into yet, so one is
			// created here.
			if (paths.isEmpty()) {
				paths.add(ArrayList())
			}
			paths[paths.size - 1].add(point)
			// The changed list is written back through the points property rather than only being
			// changed in place.
			trackingMultiPolyline.points = paths
		}
	}
	
	/**
	 * Connects the location client, wires every action button to its listener, and registers the
	 * fragment result and activity result handlers; registerForActivityResult only works while the
	 * activity is not yet started, so this presenter has to be built early.
	 */
	init {
		val clientBuilder = GoogleApiClient.Builder(activity.applicationContext)
		clientBuilder.addApi(LocationServices.API)
		clientBuilder.addConnectionCallbacks(this)
		locationClient = clientBuilder.build()
		locationClient.connect()
		userLocationHelper = LocationTracker(activity, locationClient, this)
		
		// floating action buttons actions
		fabs.fabSixth.setOnClickListener(RequestLocationClickListener(this))
		
		// we compute a transform matrix for centring the tracking button icon
		centerLocationButtonMatrix()
		
		fabs.fabFifth.setOnClickListener(RecordButtonListener(this))
		fabs.fabPrimary.setOnClickListener(ButtonClickListener(this))
		fabs.cardFirst.setOnClickListener(ReturnClickListener(this))
		fabs.fabThird.setOnClickListener(TrackingActionClickListener(this))
		fabs.cardSecond.setOnClickListener(ActionClickListener(this))
		fabs.fabFourth.setOnClickListener(TrackingDestinationClickListener(this))
		fabs.cardThird.setOnClickListener(DelegatingClickListener(this))
		
		// Set FragmentResultListeners
		activity.supportFragmentManager.setFragmentResultListener("UserLocationDelegate.MARKER_ATTRIBUTES_EDITION_DIALOG", activity, MarkerResultListener(this))
		activity.supportFragmentManager.setFragmentResultListener("UserLocationDelegate.SAVE_TRACKING_IN_NEW_TREK_DIALOG", activity, SaveResultListener(this))
		activity.supportFragmentManager.setFragmentResultListener("UserLocationDelegate.SAVE_TRACKING_IN_EXISTING_TREK_DIALOG", activity, SaveFileResultListener(this))
		
		// activity result launcher
		permissionLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), TrackLocationCallback(this))
	}
	
	/**
	 * Shows the tracker's last known location, if there is one, and stops the searching state;
	 * with no stored fix nothing changes.
	 */
	fun updateUserLocation(moveCameraIfVisible: Boolean) {
		val location = userLocationHelper.userLocation
		if (location != null) {
			searchingLocation = false
			activity.mapDelegate.updateUserLocation(location)
			if (moveCameraIfVisible) {
				activity.mapDelegate.moveCameraToLocation(location.latitude, location.longitude, true)
			}
		}
	}
	
	/**
	 * Each fix moves the marker, while the camera follows without animation only in
	 * TRACK_USER_LOCATION mode.
	 */
	override fun onLocationUpdate(location: Location) {
		searchingLocation = false
		activity.mapDelegate.updateUserLocation(location)
		if (requestedState == MainActivity2.UserLocationMode.TRACK_USER_LOCATION) {
			activity.mapDelegate.moveCameraToLocation(
				location.latitude,
				location.longitude, false
			)
		}
	}
	
	/**
	 * Makes the three tracking buttons and their cards visible and fades them in; the cards start
	 * fully transparent so the animation controls their appearance.
	 */
	fun showTrackingActions(transitionDuration: Long) {
		fabs.fabPrimary.visibility = View.VISIBLE
		fabs.fabThird.visibility = View.VISIBLE
		fabs.fabFourth.visibility = View.VISIBLE
		fabs.cardFirst.visibility = View.VISIBLE
		fabs.cardSecond.visibility = View.VISIBLE
		fabs.cardThird.visibility = View.VISIBLE
		fabs.cardFirst.alpha = 0f
		fabs.cardSecond.alpha = 0f
		fabs.cardThird.alpha = 0f
		animateLocationButtonImage(0f, 1f, R.drawable.ic_action_rec_red)
		// The overshoot interpolator lets the buttons pass their final value slightly before
		// settling; EnableFlagTask runs when the fade ends or is cancelled.
		animateFabs(0f, 1f, transitionDuration, OvershootInterpolator(1f), EnableFlagTask(this))
	}

	/**
	 * Cycles the location mode: OFF and SHOW_USER_LOCATION both go to TRACK_USER_LOCATION when a
	 * provider is enabled, and TRACK_USER_LOCATION goes back to OFF. SHOW_USER_LOCATION is reached
	 * only through stopTrackingLocationFollow.
	 */
	fun toggleUserLocation() {
		when (requestedState) {
			MainActivity2.UserLocationMode.OFF -> {
				if (userLocationHelper.isAnyProviderEnabled()) {
					requestedState = MainActivity2.UserLocationMode.TRACK_USER_LOCATION
					searchingLocation = true
					// Update interval and distance come from the user's preferences; the distance
					// is converted to Float for the tracker.
					userLocationHelper.startRequestingLocationUpdates(
						PreferencesHelper.getGpsMinUpdateTime(activity),
						PreferencesHelper.getGpsMinUpdateDistance(activity).toFloat()
					)
					updateUserLocation(true)
				} else {
					showGpsDisabledDialog()
				}
			}
			MainActivity2.UserLocationMode.SHOW_USER_LOCATION -> {
				if (userLocationHelper.isAnyProviderEnabled()) {
					requestedState = MainActivity2.UserLocationMode.TRACK_USER_LOCATION
					updateUserLocation(true)
				} else {
					showGpsDisabledDialog()
				}
			}
			// Leaving follow mode turns location off fully, dropping the stored fix and the
			// marker.
			MainActivity2.UserLocationMode.TRACK_USER_LOCATION -> {
				requestedState = MainActivity2.UserLocationMode.OFF
				userLocationHelper.clearLastLocation()
				activity.mapDelegate.hideUserLocation()
			}
		}
		updateLocationButtonImage2()
	}
	
	/**
	 * Starts recording only when three checks pass in order: a location provider is on, power
	 * saving is off, and the app is exempt from battery optimizations; any failing check shows its
	 * own dialog and nothing starts.
	 */
	fun startTracking() {
		if (!userLocationHelper.isAnyProviderEnabled()) {
			showGpsDisabledDialog()
			
		} else if (isPowerSaveMode(activity)) {
			// The dialog tags identify these prompts to whatever handles their buttons.
			newPositiveNegativeDialog(
				activity,
				null,
				R.string.main_activity_start_tracking_power_save_mode_active_dialog_title,
				R.string.main_activity_start_tracking_power_save_mode_active_dialog_message,
				R.string.main_activity_start_tracking_power_save_mode_active_dialog_settings_button,
				R.string.common_cancel
			)
				.show(activity.supportFragmentManager, "MainActivity2.POWER_SAVE_MODE_ACTIVE_DIALOG")
			
		} else if (!isIgnoringBatteryOptimizations(activity)) {
			newPositiveNegativeDialog(
				activity,
				null,
				R.string.main_activity_start_tracking_doze_whitelist_needed_dialog_title,
				R.string.main_activity_start_tracking_doze_whitelist_needed_dialog_message,
				R.string.main_activity_start_tracking_doze_whitelist_needed_dialog_whitelist_button,
				R.string.common_cancel
			)
				.show(activity.supportFragmentManager, "MainActivity2.BATTERY_OPTIMIZATIONS_DIALOG")
		} else {
			setTrackingButtonImage(R.drawable.ic_action_rec_red)
			val trackingMultiPolyline = activity.mapDelegate.getTrackingMultiPolyline()
			val paths = trackingMultiPolyline.points
			// When earlier points remain, an empty segment is added so the new recording is drawn
			// as a separate line instead of joining the last point.
			if (!paths.isEmpty()) {
				activity.mapDelegate.getTrackingMultiPolyline().points.add(ArrayList())
				activity.mapDelegate.getTrackingMultiPolyline().points = activity.mapDelegate.getTrackingMultiPolyline().points
			}
			activity.mapDelegate.setVisibilityOnUi(true)
			val startIntent = Intent(activity, TrackingService::class.java)
			activity.startService(startIntent)
			// When the info panel already shows the tracking polyline, it is selected again so the
			// panel reflects the restarted track.
			val trackingPolylineId = activity.mapDelegate.getTrackingMultiPolylineId()
			if (trackingPolylineId != null && activity.additionalInfoDelegate.isOverlayInfoShown()) {
				val selected = activity.additionalInfoDelegate.selectedOverlay
				if (selected?.id == trackingPolylineId) {
					activity.additionalInfoDelegate.selectOverlay(trackingPolylineId, null)
				}
			}
			// DidYouKnowTask runs 3000 ms after recording starts.
			postDelayed2(3000, DidYouKnowTask(this))
			// Recording also turns on camera follow, by tapping the location button so its
			// listener does the work.
			if (requestedState != MainActivity2.UserLocationMode.TRACK_USER_LOCATION) {
				fabs.fabSixth.performClick()
			}
		}
	}
	
	/**
	 * Drops from follow mode to show mode, leaving the marker in place; other modes are left
	 * untouched.
	 */
	fun stopTrackingLocationFollow() {
		if (requestedState == MainActivity2.UserLocationMode.TRACK_USER_LOCATION) {
			requestedState = MainActivity2.UserLocationMode.SHOW_USER_LOCATION
			updateLocationButtonImage2()
		}
	}
	
	/**
	 * Restores the values written by onSaveInstanceState and restarts location updates when a mode
	 * other than OFF was active.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		if (savedInstanceState != null) {
			val instanceState = savedInstanceState.getBundle("userLocationDelegateState")
			if (instanceState != null) {
				searchingLocation = instanceState.getBoolean("userLocationSearching")
				val requestedStateName: String = instanceState.getString("userLocationRequestedState")
						?: MainActivity2.UserLocationMode.OFF.name
				// A missing name falls back to OFF; a name that is not an enum constant makes
				// valueOf throw IllegalArgumentException.
				requestedState = MainActivity2.UserLocationMode.valueOf(requestedStateName)
				trackingActionsVisible = instanceState.getBoolean("areTrackingActionsVisible")
				trekFile = instanceState.getSerializable("trackingServiceTrekFile") as File?
				saveInNewTrekFile = instanceState.getBoolean("trackingServiceSaveTrackInNewTrekFile")
				if (requestedState != MainActivity2.UserLocationMode.OFF) {
					userLocationHelper.startRequestingLocationUpdates(
						PreferencesHelper.getGpsMinUpdateTime(activity),
						PreferencesHelper.getGpsMinUpdateDistance(activity).toFloat()
					)
					updateUserLocation(false)
					updateLocationButtonImage2()
				}
				if (trackingActionsVisible) {
					showTrackingActions(0)
				}
			}
		}
	}
	
	/**
	 * Offers where the recorded track should be saved. The list comes from a string array of at
	 * least four entries, and entry 2, which names the current file through the placeholder $1, is
	 * shown only when the map holds a read-only KML source backed by an existing file.
	 */
	fun showTrackingDestinationDialog() {
		val builder = MaterialAlertDialogBuilder(activity, 0)
		builder.setTitle(R.string.main_activity_start_tracking_dialog_title)
		builder.setNegativeButton(R.string.common_cancel, null)
		
		var choices: Array<String>
		var currentFile: FileSource? = null
		var kmlSource: StreamSource? = null
		
		if (activity.mapDelegate.isKmlReadOnly()) {
			kmlSource = activity.mapDelegate.getKmlFile()?.source
		}
		if (kmlSource is FileSource) {
			currentFile = activity.mapDelegate.getKmlFile()?.source as FileSource
		}
		
		// With four choices, positions map straight to the array; otherwise the listener gets
		// three entries and a null currentFile, so it must read positions in line with that.
		if (kmlSource != null && currentFile != null && currentFile.getFile().exists()) {
			choices = activity.resources.getStringArray(R.array.tracking_destination_choices)
			val tmplString = choices[2]
			choices[2] = tmplString.replace("$1", currentFile.name)
		} else {
			// without a current file, the choice at index 2 is left out
			val tmpls = activity.resources.getStringArray(R.array.tracking_destination_choices)
			choices = arrayOf(tmpls[0], tmpls[1], tmpls[3])
		}
		
		// The listener receives the exact labels shown so it can tell the two list layouts apart.
		val dialogClickListener = SaveTrackDialogListener(this, choices, currentFile)
		
		builder.setItems(choices, dialogClickListener)
		
		builder.show()
	}
	
	/**
	 * Redraws the location button for the current mode; show mode draws the icon at alpha 153 of
	 * 255, and follow mode at full 255, so the two can be told apart.
	 */
	fun updateLocationButtonImage2() {
		when (requestedState) {
			MainActivity2.UserLocationMode.OFF -> {
				fabs.fabSixth.setImageResource(R.drawable.ic_action_location_off_light)
				fabs.fabSixth.drawable.alpha = 255
			}
			// While searching, the drawable is cast to AnimationDrawable and started, so this
			// resource has to be an animation list.
			MainActivity2.UserLocationMode.SHOW_USER_LOCATION -> if (searchingLocation) {
				fabs.fabSixth.setImageResource(R.drawable.ic_action_location_searching_animating_light)
				fabs.fabSixth.drawable.alpha = 153
				(fabs.fabSixth.drawable as AnimationDrawable).start()
			} else {
				fabs.fabSixth.setImageResource(R.drawable.ic_action_location_found_light)
				fabs.fabSixth.drawable.alpha = 153
			}
			MainActivity2.UserLocationMode.TRACK_USER_LOCATION -> if (searchingLocation) {
				fabs.fabSixth.setImageResource(R.drawable.ic_action_location_searching_animating_light)
				fabs.fabSixth.drawable.alpha = 255
				(fabs.fabSixth.drawable as AnimationDrawable).start()
			} else {
				fabs.fabSixth.setImageResource(R.drawable.ic_action_location_found_light)
				fabs.fabSixth.drawable.alpha = 255
			}
		}
	}
	
	/**
	 * Detaches the context, listener and API client from the tracker so it keeps no reference to
	 * the activity or this presenter.
	 */
	override fun onDestroyView() {
		userLocationHelper.setContext(null)
		userLocationHelper.setListener(null)
		userLocationHelper.setApiClient(null)
	}
	
	/**
	 * Undoes the broadcast registrations made in onStart, stops the tracker and disconnects the
	 * API client.
	 */
	override fun onDestroy() {
		LocalBroadcastManager.getInstance(activity)
			.unregisterReceiver(trackingStoppedReceiver)
		LocalBroadcastManager.getInstance(activity)
			.unregisterReceiver(trackingUpdateReceiver)
		userLocationHelper.clearLastLocation()
		userLocationHelper.stopListening()
		locationClient.disconnect()
	}
	
	/**
	 * Request code 0 comes from toggling location and 1 from starting a recording; a granted
	 * permission repeats the action, a denied one shows the same toast for both, and other codes
	 * are ignored.
	 */
	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray,
		permissionGranted: Boolean
	) {
		if (permissionGranted) {
			when (requestCode) {
				0 -> {
					activity.additionalInfoDelegate.refreshOverlayInfo()
					toggleUserLocation()
				}
				1 -> {
					startTracking()
				}
			}
		} else {
			when (requestCode) {
				0 -> {
					Toast.makeText(activity, R.string.denied_permission_location, Toast.LENGTH_LONG).show()
				}
				1 -> {
					Toast.makeText(activity, R.string.denied_permission_location, Toast.LENGTH_LONG).show()
				}
			}
		}
	}
	
	/**
	 * Ends the searching state even when no location was found, so the button never stays on the
	 * searching animation.
	 */
	override fun onFirstLocation(location: Location?) {
		searchingLocation = false
		if (location != null) {
			activity.mapDelegate.updateUserLocation(location)
			if (requestedState == MainActivity2.UserLocationMode.TRACK_USER_LOCATION) {
				activity.mapDelegate.moveCameraToLocation(location.latitude, location.longitude, true)
			}
		}
		updateLocationButtonImage2()
	}
	
	/**
	 * Reconnects the client, resumes updates for a kept SHOW or FOLLOW mode and otherwise forces
	 * OFF, then sets up the broadcast receivers and the tracking button image.
	 */
	override fun onStart() {
		locationClient.connect()
		userLocationHelper.startListening()
		if (userLocationHelper.isAnyProviderEnabled()) {
			if (requestedState == MainActivity2.UserLocationMode.SHOW_USER_LOCATION
				|| requestedState == MainActivity2.UserLocationMode.TRACK_USER_LOCATION
			) {
				searchingLocation = true
				userLocationHelper.startRequestingLocationUpdates(
					PreferencesHelper.getGpsMinUpdateTime(activity),
					PreferencesHelper.getGpsMinUpdateDistance(activity).toFloat())
				// The old marker is hidden until a fresh fix arrives through onFirstLocation or
				// onLocationUpdate.
				activity.mapDelegate.hideUserLocation()
			} else {
				requestedState = MainActivity2.UserLocationMode.OFF
				activity.mapDelegate.hideUserLocation()
			}
		} else {
			requestedState = MainActivity2.UserLocationMode.OFF
			activity.mapDelegate.hideUserLocation()
		}
		updateLocationButtonImage2()
		// Unregistering first means repeated onStart calls leave each receiver registered once, so
		// a broadcast is not handled twice.
		LocalBroadcastManager.getInstance(activity)
			.unregisterReceiver(trackingStoppedReceiver)
		LocalBroadcastManager.getInstance(activity)
			.unregisterReceiver(trackingUpdateReceiver)
		LocalBroadcastManager.getInstance(activity)
			.registerReceiver(
				trackingStoppedReceiver,
				IntentFilter("tracking-service-stopped")
			)
		LocalBroadcastManager.getInstance(activity)
			.registerReceiver(
				trackingUpdateReceiver,
				IntentFilter("tracking-service-update")
			)
		// Tracking button image by priority: visible tracking actions show the cancel icon, a
		// running service the red record icon, a leftover locations file the grey resume icon, and
		// otherwise the grey record icon.
		when {
			trackingActionsVisible -> {
				setTrackingButtonImage(R.drawable.ic_action_cancel_dark)
			}
			TrackingService.isServiceRunning(activity) -> {
				setTrackingButtonImage(R.drawable.ic_action_rec_red)
			}
			WorkspaceFiles.locationsFile(activity)
				.exists() -> {
				setTrackingButtonImage(R.drawable.ic_action_rec_play_grey)
			}
			else -> {
				setTrackingButtonImage(R.drawable.ic_action_rec_grey)
			}
		}
	}
	
	override fun onConnectionSuspended(permissionRequestCode: Int) {
	
	}
	
	/**
	 * Losing every provider forces location off and clears the marker and searching state.
	 */
	override fun onProvidersDisabled() {
		searchingLocation = false
		requestedState = MainActivity2.UserLocationMode.OFF
		activity.mapDelegate.hideUserLocation()
		updateLocationButtonImage2()
	}
	
	override fun onProvidersEnabled() {
	}
	
	/**
	 * Handled like a first fix, with the last location the tracker had.
	 */
	override fun onLocationCleared(lastLocation: Location?) {
		onFirstLocation(lastLocation)
	}
	
	/**
	 * Keys here must match those read in onCreate; trekFile may be null.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		val mapViewState = Bundle()
		mapViewState.putBoolean("userLocationSearching", searchingLocation)
		mapViewState.putString("userLocationRequestedState", requestedState.name)
		mapViewState.putBoolean("areTrackingActionsVisible", trackingActionsVisible)
		mapViewState.putSerializable("trackingServiceTrekFile", trekFile)
		mapViewState.putBoolean("trackingServiceSaveTrackInNewTrekFile", saveInNewTrekFile)
		outState.putBundle("userLocationDelegateState", mapViewState)
	}
	
	/**
	 * Binds with flags 0, so without BIND_AUTO_CREATE the binding does not create the service; the
	 * application context is used so the binding is not tied to the activity.
	 */
	fun bindTrackingService() {
		val context: Context = activity
		val callback = TrackingServiceBoundCallback(this)
		val bindIntent = Intent(context, TrackingService::class.java)
		context.applicationContext.bindService(bindIntent, TrackingServiceConnection(callback), 0)
	}
	
	/**
	 * The positive button leads to the location settings through LocationSettingsClickListener.
	 */
	fun showGpsDisabledDialog() {
		val builder = MaterialAlertDialogBuilder(activity, 0)
		builder.setTitle(R.string.main_activity_gps_disabled_alert_title)
		builder.setMessage(R.string.main_activity_gps_disabled_alert_message)
		builder.setPositiveButton(
			R.string.main_activity_gps_disabled_alert_positive_button,
			LocationSettingsClickListener(this)
		)
		builder.setNegativeButton(R.string.common_cancel, DialogCancelListener.INSTANCE)
		builder.show()
	}
	
	/**
	 * Removes the workspace files of a recording; a file is deleted only if it exists, and a
	 * failed delete is logged but neither thrown nor retried.
	 */
	fun deleteTrackingFiles() {
		val locationsFile = WorkspaceFiles.locationsFile(activity)
		val timeStampsFile = WorkspaceFiles.timeStampsFile(activity)
		val markersFile = WorkspaceFiles.markersFile(activity)
		val photosDirectory = WorkspaceFiles.photosDirectory(activity)
		if (locationsFile.exists() && !locationsFile.delete()) {
			Log.e(
				"MainActivity",
				"Unable to delete tracking locations file: " + locationsFile.absolutePath
			)
		}
		if (timeStampsFile.exists() && !timeStampsFile.delete()) {
			Log.e(
				"MainActivity",
				"Unable to delete tracking time stamps file: " + timeStampsFile.absolutePath
			)
		}
		if (markersFile.exists() && !markersFile.delete()) {
			Log.e(
				"MainActivity",
				"Unable to delete tracking markers file: " + markersFile.absolutePath
			)
		}
		if (!WorkspaceFiles.deleteRecursively(photosDirectory)) { // also delete tracking markers photos
			Log.e(
				"MainActivity",
				"Unable to delete tracking markers photos folder: " + photosDirectory.absolutePath
			)
		}
	}
	
	/**
	 * Once the client connects, the tracker is told to resume through resumePending.
	 */
	override fun onConnected(savedInstanceState: Bundle?) {
		userLocationHelper.resumePending()
	}
	
	/**
	 * Fades the tracking icon out while swapping in the given drawable, then fades the action
	 * buttons out over 100 ms and runs HideMapOverlaysRunnable at the end.
	 */
	fun hideLocationButton(startViewDrawable: Int) {
		animateLocationButtonImage(1f, 0f, startViewDrawable)
		animateFabs(1f, 0f, 100, AccelerateInterpolator(), HideMapOverlaysRunnable(this))
	}
	
	fun pauseTracking() {
		// Pausing is available only when isPrironorMaxActive is true. Otherwise a purchase dialog is
		// shown and the service is not told anything.
		if (AdsConsentManager.getInstance(activity)
				.isMaxSubscribed()
		) {
			// The pause request goes out through activity.sendBroadcast, not through
			// LocalBroadcastManager, which this class uses only to receive.
			activity.sendBroadcast(Intent("PAUSE_SERVICE_REQUEST"))
			// The grey resume icon set here matches the one onStart picks while a locations file
			// remains.
			hideLocationButton(R.drawable.ic_action_rec_play_grey)
			Snackbar.make(
				activity.ui.snackbarsContainer,
				R.string.main_activity_paused_tracking_snackbar_message,
				Snackbar.LENGTH_LONG
			)
				.setAction(R.string.main_activity_paused_tracking_snackbar_button, SnackbarActionListener(this))
				.show()
		} else {
			newPositiveNegativeDialog(
				activity,
				null,
				R.string.main_activity_prironor_max_is_required_for_pausing_tracking_dialog_title,
				R.string.main_activity_prironor_max_is_required_for_pausing_tracking_dialog_message,
				R.string.main_activity_prironor_max_is_required_for_pausing_tracking_dialog_purchase_button,
				R.string.common_cancel
			)
				.show(activity.supportFragmentManager, "MainActivity2.PRIRONOR_PLUS_OR_MAX_REQUIRED_DIALOG")
		}
	}
	
	/**
	 * Swaps the tracking button icon, then passes the button and DeferredRefreshTask to
	 * runAfterPreDraw.
	 */
	fun setTrackingButtonImage(@DrawableRes startViewDrawable: Int) {
		fabs.fabFifth.setImageResource(startViewDrawable)
		runAfterPreDraw(fabs.fabFifth, DeferredRefreshTask(this))
	}
	
	/**
	 * Uses a matrix to shift the tracking button icon by half the difference between its intrinsic
	 * width and 24 dp. For a 96 px drawable at 2 px per dp, 24 dp is 48 px, so the image moves 24
	 * px left and up; a drawable narrower than 24 dp moves right and down instead.
	 */
	fun centerLocationButtonMatrix() {
		val iconShift = (fabs.fabFifth.drawable.intrinsicWidth - dpToPx(activity, 24)).toFloat() / 2
		val matrix = Matrix()
		matrix.postTranslate(-iconShift, -iconShift)
		fabs.fabFifth.scaleType = ImageView.ScaleType.MATRIX
		fabs.fabFifth.imageMatrix = matrix
	}
	
	/**
	 * Animates a value from startAlpha to endAlpha that TrackingButtonsFadeListener applies to the
	 * three tracking buttons through their ConstraintLayout params, so these buttons must sit in a
	 * ConstraintLayout. endRunnable may be null.
	 */
	fun animateFabs(
		startAlpha: Float,
		endAlpha: Float,
		duration: Long,
		interpolator: TimeInterpolator?,
		endRunnable: Runnable?
	) {
		val fabPrimaryLayoutParams =
			fabs.fabPrimary.layoutParams as ConstraintLayout.LayoutParams
		val fabThirdLayoutParams =
			fabs.fabThird.layoutParams as ConstraintLayout.LayoutParams
		val fabFourthLayoutParams =
			fabs.fabFourth.layoutParams as ConstraintLayout.LayoutParams
		val fadeValueAnimator =
			ValueAnimator.ofFloat(startAlpha, endAlpha)
		fadeValueAnimator.addUpdateListener(
			TrackingButtonsFadeListener(
				fabPrimaryLayoutParams,
				this,
				fabThirdLayoutParams,
				fabFourthLayoutParams,
				endAlpha
			)
		)
		fadeValueAnimator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationStart(animation: Animator) {
			}
			
			override fun onAnimationEnd(animation: Animator) {
				endRunnable?.run()
			}
			
			// A cancelled fade goes through the same end handling, so endRunnable still runs.
			override fun onAnimationCancel(animation: Animator) {
				onAnimationEnd(animation)
			}
			
			override fun onAnimationRepeat(animation: Animator) {
			}
		})
		fadeValueAnimator.interpolator = interpolator
		fadeValueAnimator.duration = duration
		fadeValueAnimator.start()
	}
	
	/**
	 * Runs a 200 ms decelerating animation whose values IconRotateListener applies to the tracking
	 * icon together with endDrawable.
	 */
	fun animateLocationButtonImage(startAlpha: Float, endAlpha: Float, endDrawable: Int) {
		val fadeValueAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha)
		fadeValueAnimator.addUpdateListener(IconRotateListener(this, endDrawable))
		fadeValueAnimator.interpolator = DecelerateInterpolator()
		fadeValueAnimator.duration = 200L
		fadeValueAnimator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationStart(animation: Animator) {
				// Nothing to do
			}
			
			// Whatever value the animation reached, the icon ends fully opaque.
			override fun onAnimationEnd(animation: Animator) {
				fabs.fabFifth.imageAlpha = 255
			}
			
			override fun onAnimationCancel(animation: Animator) {
				onAnimationEnd(animation)
			}
			
			override fun onAnimationRepeat(animation: Animator) {
			
			}
		})
		fadeValueAnimator.start()
	}
}
