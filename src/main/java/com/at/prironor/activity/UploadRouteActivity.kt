/*
 * Runs a three-page route upload flow. A ViewPager2 holds three fragments, and the user moves
 * between them only with the back and next arrow buttons. A full-screen message panel can replace
 * the pager to show sign-in, conditions, maintenance, progress, success and error states. On
 * creation, if the view model already holds a loaded route, the setup task runs at once; otherwise
 * PrironorApi first loads the route from the KML file source or the uploaded route id. Upload
 * progress and results arrive as local broadcasts, which are received only between onResume and
 * onPause and are turned into messages by showMessage.
 */
package com.at.prironor.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewSwitcher

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.at.prironor.R
import com.at.prironor.model.entity.Maintenance
import com.at.prironor.model.entity.Route
import com.at.prironor.service.UploadRouteService
import com.at.msa.utils.BoundingBox

import app.kml.icon.TweenState
import app.kml.source.FileSource
import app.prironor.api.PrironorApi
import app.core.ewalk.databinding.UploadRouteBinding
import app.map.layers.TileSetConfig
import app.mapdb.AppPreferences
import app.ui.callbacks.CloseActivityClickListener
import app.ui.callbacks.SignInLaunchClickListener
import app.ui.callbacks.BaseActivity
import app.ui.callbacks.UploadDialogResultListener
import app.ui.callbacks.UploadRouteBackClickListener
import app.ui.callbacks.UploadRouteCallback
import app.ui.callbacks.UploadRouteCancelListener
import app.ui.callbacks.UploadRouteClickListener
import app.ui.callbacks.UploadRouteClickListener4
import app.ui.callbacks.UploadRouteCloseClickListener
import app.ui.callbacks.UploadRouteNextPageClickListener
import app.ui.callbacks.UploadRouteTask

import shared.utils.CommonUtils
import app.ui.callbacks.RouteListFragment
import app.ui.callbacks.RouteUploadFragment
import app.ui.callbacks.UploadRoutePageFragment

import java.lang.ref.WeakReference
import java.util.LinkedHashMap

class UploadRouteActivity : BaseActivity(), ViewSwitcher.ViewFactory {
    /**
     * Scoped to this activity, so it survives configuration changes; it carries the route, the
     * loaded flag and the header bitmap across a recreation.
     */
    val viewModel by viewModels<UploadRouteViewModel>()
    @JvmField
    val fragmentsByPosition: MutableMap<Int, WeakReference<BaseRouteTabFragment>> = LinkedHashMap()
    lateinit var pagerAdapter: RouteTabsAdapter
    lateinit var ui: UploadRouteBinding
    @JvmField
    var kmlFileSource: FileSource? = null
    @JvmField
    var uploadedRouteId: String? = null

    /**
     * These three message fields are set together by showMessage and cleared by resetUi. They are
     * saved in onSaveInstanceState so the same message can be rebuilt after a recreation.
     */
    var currentMessageType: MessageType? = null
    var currentMessageMaintenanceType: Maintenance.Type? = null
    var currentMessageError: String? = null

    /**
     * Factory for the header ViewSwitcher: each child is a center-cropped ImageView that fills its
     * parent.
     */
    override fun makeView(): View {
        return ImageView(this).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh launch while UploadRouteService is running closes at once. A recreation with
        // saved state continues, so an upload in progress can still show its restored message.
        if (savedInstanceState == null && UploadRouteService.isRunning) {
            finish()
            return
        }

        ui = UploadRouteBinding.inflate(layoutInflater).also { setContentView(it.root) }

        setSupportActionBar(ui.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        ui.headerImageSwitcher.setFactory(this)
        // Zero durations make image changes in the header switcher immediate instead of animated.
        ui.headerImageSwitcher.inAnimation.duration = 0
        ui.headerImageSwitcher.outAnimation.duration = 0
        ui.headerImageSwitcher.setImageResource(R.drawable.activity_background_upload_route)

        uploadedRouteId = intent.getStringExtra("EXTRA_UPLOADED_ROUTE_ID")
        kmlFileSource = intent.getParcelableExtra("EXTRA_KML_FILE_SOURCE")

        pagerAdapter = RouteTabsAdapter(this)
        ui.viewPager.adapter = pagerAdapter
        // Three pages fit within a limit of 3 on each side, so all of them stay created. This lets
        // the loops over positions 0 to 2 normally find all three fragments.
        ui.viewPager.offscreenPageLimit = 3
        // Swiping is disabled, so pages change only through the arrow buttons below or through
        // code that sets currentItem.
        ui.viewPager.isUserInputEnabled = false

        ui.viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                // On every page change this hides the keyboard, re-expands the app bar, recolours
                // the indicators and updates the arrow visibility.
                override fun onPageSelected(position: Int) {

                    // hide keyboard
                    val windowToken = ui.viewPager.windowToken
                    val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputMethodManager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                    // expand app bar
                    setBottomSheetExpanded(true, true)

                    // update indicators
                    val indicatorsCount = ui.viewpagerIndicatorsContainer.childCount
                    for (i in 0 until indicatorsCount) {
                        val indicator = ui.viewpagerIndicatorsContainer.getChildAt(i) as ImageView
                        // Example: on position 1, indicator 1 gets colorAccent while 0 and 2 get
                        // lightGrey. Every child of the indicator container must be an ImageView,
                        // or the cast throws.
                        indicator.imageTintList = ColorStateList.valueOf(
                            CommonUtils.getColorCompat(
                                this@UploadRouteActivity, when (i == position) {
                                    true -> R.color.colorAccent
                                    else -> R.color.lightGrey
                                }
                            )
                        )
                    }

                    // update back arrow
                    ui.leftButton.visibility = when (position == 0) {
                        // The back arrow is hidden on the first page and the next arrow on the
                        // last page (index 2). INVISIBLE keeps their layout space, so the
                        // remaining arrow does not shift.
                        true -> View.INVISIBLE
                        else -> View.VISIBLE
                    }

                    // update arrow
                    ui.rightButton.visibility = when (position == 2) {
                        true -> View.INVISIBLE
                        else -> View.VISIBLE
                    }
                }
            })

        ui.leftButton.setOnClickListener(UploadRouteBackClickListener(this))
        ui.rightButton.setOnClickListener(UploadRouteNextPageClickListener(this))

        // Results that a fragment posts under this key go to UploadDialogResultListener, only
        // while this activity's lifecycle allows it.
        supportFragmentManager.setFragmentResultListener(
            "DIALOG_UPLOAD_CONFIRMATION",
            this,
            UploadDialogResultListener(this)
        )

        // The task gets savedInstanceState so it can restore the UI later. If the view model
        // survived a recreation with a route already loaded, no reload is made; otherwise the task
        // runs from UploadRouteCallback after loading.
        val task = UploadRouteTask(this, savedInstanceState)
        if (uploadViewModel.routeLoaded) {
            task.run()

        } else {
            PrironorApi.loadRouteOrUrl(
                this,
                kmlFileSource,
                uploadedRouteId,
                UploadRouteCallback(this, task)
            )
        }
    }

    /**
     * The toolbar's up arrow simply finishes this activity instead of navigating to a parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // This pairs with the registration in onResume. Broadcasts sent while the activity is
        // paused are not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            uploadReceiver,
            IntentFilter("upload-route-service-notification")
        )
    }

    /**
     * Every key written here is read back in checkIfUserIsSignedInAndShowUiAccordingly; the header
     * bitmap is not included because it lives in the view model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("ui.modalNestedScrollView.visibility", ui.modalNestedScrollView.visibility)
        outState.putInt("ui.loadingRouteProgressBar.visibility", ui.loadingRouteProgressBar.visibility)
        outState.putInt("ui.viewPager.visibility", ui.viewPager.visibility)
        outState.putInt("ui.viewPager.currentItem", ui.viewPager.currentItem)
        outState.putInt("ui.bottomBarContainer.visibility", ui.bottomBarContainer.visibility)
        outState.putSerializable("currentMessageType", currentMessageType)
        outState.putString("currentMessageError", currentMessageError)
        outState.putSerializable("currentMessageMaintenanceType", currentMessageMaintenanceType)
        outState.putBoolean("ui.messageProgressBar.isIndeterminate", ui.messageProgressBar.isIndeterminate)
        outState.putInt("ui.messageProgressBar.progress", ui.messageProgressBar.progress)
        super.onSaveInstanceState(outState)
    }

    /**
     * Pads each fragment's view by the keyboard height so its content stays above the keyboard.
     * When the keyboard closes (height 0), it scrolls each fragment to the top, expands the app
     * bar, restores the 48dp pager padding that leaves room for the bottom bar, and fades the bar
     * back in.
     */
    override fun onScreenChanged(keyboardHeight: Int) {

        // update fragments
        for (i in 0..2) {
            fragmentsByPosition[i]?.get()?.let {
                it.view?.setPadding(0, 0, 0, keyboardHeight)
                if (keyboardHeight == 0) {
                    it.scrollToTop()
                }
            }
        }

        // update bottom bar
        if (keyboardHeight == 0) {
            setBottomSheetExpanded(true, true)

            ui.viewPager.setPadding(0, 0, 0, CommonUtils.dpToPx(this, 48))

            ui.bottomBarContainer.visibility = View.VISIBLE
            ui.bottomBarContainer.alpha = 0.0f
            // Alpha is forced to 0 first so the 50 ms animation always fades from fully
            // transparent to opaque.
            ui.bottomBarContainer.animate().alpha(1f).setDuration(50).start()

        } else {
            ui.viewPager.setPadding(0, 0, 0, CommonUtils.dpToPx(this, 0))
            ui.bottomBarContainer.visibility = View.INVISIBLE
        }
    }

    /**
     * Without a signed-in user, only MUST_SIGN_IN is shown: fragments are not prepared and saved
     * state is not restored. Otherwise CONDITIONS is shown first, then fragments are prepared,
     * then any saved state overrides both. signInLauncher calls this with null, so returning from
     * sign-in always lands on the conditions message.
     */
    fun checkIfUserIsSignedInAndShowUiAccordingly(savedInstanceState: Bundle?) {

        // check sign in status
        val signedInUser = AppPreferences.getSignedInUser(this)
        if (signedInUser == null) {
            showMessage(MessageType.MUST_SIGN_IN)

            return
        }

        // display conditions message
        showMessage(MessageType.CONDITIONS)

        // prepare fragments
        for (i in 0..2) {
            fragmentsByPosition[i]?.get()?.onPrepareUi()
        }

        // restore UI
        if (savedInstanceState != null) {
            // getInt falls back to 0, which is View.VISIBLE, for any key missing from the bundle.
            ui.modalNestedScrollView.visibility =
                savedInstanceState.getInt("ui.modalNestedScrollView.visibility")

            ui.loadingRouteProgressBar.visibility =
                savedInstanceState.getInt("ui.loadingRouteProgressBar.visibility")

            ui.viewPager.visibility = savedInstanceState.getInt("ui.viewPager.visibility")

            ui.viewPager.currentItem = savedInstanceState.getInt("ui.viewPager.currentItem")

            ui.bottomBarContainer.visibility =
                savedInstanceState.getInt("ui.bottomBarContainer.visibility")

            currentMessageType = savedInstanceState.getSerializable("currentMessageType") as? MessageType
            currentMessageError = savedInstanceState.getString("currentMessageError")
            currentMessageMaintenanceType =
                savedInstanceState.getSerializable("currentMessageMaintenanceType") as? Maintenance.Type

            // showMessage resets the progress bar to indeterminate at 0 for uploading types, so
            // the saved progress values must be applied after it. Example: saved progress 40 with
            // isIndeterminate false is shown as 40 again.
            currentMessageType?.let { type ->
                showMessage(type, currentMessageError, currentMessageMaintenanceType)
                ui.messageProgressBar.isIndeterminate =
                    savedInstanceState.getBoolean("ui.messageProgressBar.isIndeterminate")
                ui.messageProgressBar.progress = savedInstanceState.getInt("ui.messageProgressBar.progress")
            }

            // The bitmap comes from the view model, so it is only present when the view model
            // outlived the recreation.
            if (uploadViewModel.backgroundBitmap != null) {
                ui.headerImageSwitcher.setImageDrawable(
                    BitmapDrawable(
                        resources,
                        uploadViewModel.backgroundBitmap
                    )
                )
            }
        }
    }

    /**
     * Alias for viewModel, used by the code that reads route and upload state.
     */
    val uploadViewModel: UploadRouteViewModel
        get() {
            return viewModel
        }

    /**
     * Clears the message fields as well as the views, so a later save and restore does not bring
     * the dismissed message back.
     */
    fun resetUi() {
        currentMessageType = null
        currentMessageError = null
        currentMessageMaintenanceType = null
        ui.modalNestedScrollView.visibility = View.GONE
        ui.messageContainer.visibility = View.GONE
        ui.loadingRouteProgressBar.visibility = View.GONE
        ui.viewPager.visibility = View.VISIBLE
        ui.bottomBarContainer.visibility = View.VISIBLE
    }

    fun setBottomSheetExpanded(expanded: Boolean, animate: Boolean) {
        ui.appBarLayout.setExpanded(expanded, animate)
    }

    /**
     * Shows the modal message panel in place of the pager and bottom bar. An image appears only
     * when both imageRes and isCircle are given; isCircle selects the circle or plain image view,
     * and the title and description go to the with-picture text views. Otherwise the
     * without-picture text views are used. A button appears only when both a label and a listener
     * are given.
     */
    fun applyMessageState(
        @DrawableRes imageRes: Int?,
        isCircle: Boolean?,
        title: String,
        description: String,
        @StringRes buttonLabel: Int?,
        progress: Boolean = false,
        buttonClickListener: View.OnClickListener? = null
    ) {
        ui.modalNestedScrollView.visibility = View.VISIBLE
        ui.messageContainer.visibility = View.VISIBLE
        // The route-loading spinner is hidden so the message panel is the only thing the user
        // sees.
        ui.loadingRouteProgressBar.visibility = View.GONE
        ui.viewPager.visibility = View.INVISIBLE
        ui.bottomBarContainer.visibility = View.INVISIBLE

        if (imageRes != null && isCircle != null) {
            if (isCircle) {
                ui.messageCircleImageView.setImageResource(imageRes)
                ui.messageCircleImageView.visibility = View.VISIBLE
                ui.messageImageView.visibility = View.GONE

            } else {
                ui.messageImageView.setImageResource(imageRes)
                ui.messageImageView.visibility = View.VISIBLE
                ui.messageCircleImageView.visibility = View.GONE
            }

            ui.messageTitleTextViewWithoutPicture.visibility = View.GONE
            ui.messageTitleTextViewWithPicture.visibility = View.VISIBLE
            ui.messageTitleTextViewWithPicture.text = title

            ui.messageDescriptionTextViewWithoutPicture.visibility = View.GONE
            ui.messageDescriptionTextViewWithPicture.visibility = View.VISIBLE
            ui.messageDescriptionTextViewWithPicture.text = description

        } else {
            ui.messageImageView.visibility = View.GONE
            ui.messageCircleImageView.visibility = View.GONE

            ui.messageTitleTextViewWithPicture.visibility = View.GONE
            ui.messageTitleTextViewWithoutPicture.visibility = View.VISIBLE
            ui.messageTitleTextViewWithoutPicture.text = title

            ui.messageDescriptionTextViewWithPicture.visibility = View.GONE
            ui.messageDescriptionTextViewWithoutPicture.visibility = View.VISIBLE
            ui.messageDescriptionTextViewWithoutPicture.text = description
        }

        if (progress) {
            ui.messageProgressBar.visibility = View.VISIBLE
            ui.messageProgressBar.progress = 0
            // A progress message starts indeterminate at 0. A PROGRESS broadcast later switches
            // the bar to determinate values.
            ui.messageProgressBar.isIndeterminate = true

        } else {
            ui.messageProgressBar.visibility = View.GONE
        }

        if (buttonLabel != null && buttonClickListener != null) {
            ui.messageButton.visibility = View.VISIBLE
            ui.messageButton.setText(buttonLabel)
            ui.messageButton.setOnClickListener(buttonClickListener)

        } else {
            ui.messageButton.visibility = View.GONE
        }
    }

    /**
     * The message type and its arguments are stored before the panel is drawn, so the state saved
     * in onSaveInstanceState always matches what is on screen.
     */
    fun showMessage(type: MessageType, error: String? = null, maintenanceType: Maintenance.Type? = null) {
        currentMessageType = type
        currentMessageError = error
        currentMessageMaintenanceType = maintenanceType

        when (type) {
            MessageType.MAINTENANCE -> {
                // A null maintenance type, or any other value, falls back to the
                // unknown-maintenance text.
                val message = when (maintenanceType) {
                    Maintenance.Type.MAP_UPDATE ->
                        R.string.ui_message_maintenance_active_message_map_update

                    Maintenance.Type.API_UPDATE ->
                        R.string.ui_message_maintenance_active_message_api_update

                    else -> R.string.ui_message_maintenance_active_message_unknown
                }

                applyMessageState(
                    R.drawable.ic_cloud_off_grey_big,
                    false,
                    getString(R.string.ui_message_maintenance_active_title),
                    getString(message),
                    R.string.common_close,
                    buttonClickListener = CloseActivityClickListener(this)
                )
            }

            // CONDITIONS has no image and uses the same UploadRouteClickListener as UPLOAD_ERROR.
            MessageType.CONDITIONS -> applyMessageState(
                null,
                null,
                getString(R.string.upload_route_activity_message_title_conditions),
                getString(R.string.upload_route_activity_message_description_conditions),
                R.string.upload_route_activity_message_button_conditions,
                buttonClickListener = UploadRouteClickListener(this)
            )

            MessageType.MUST_SIGN_IN -> applyMessageState(
                R.drawable.ic_lock_light_big,
                true,
                getString(R.string.upload_route_activity_message_title_account_required),
                getString(R.string.upload_route_activity_message_description_account_required),
                R.string.upload_route_activity_message_button_account_required,
                buttonClickListener = SignInLaunchClickListener(this)
            )

            // Uploading states pass no button label, so the panel shows no button, only the
            // indeterminate progress bar.
            MessageType.DRAFT_UPLOADING -> applyMessageState(
                null,
                null,
                getString(R.string.upload_route_activity_message_title_uploading),
                getString(R.string.upload_route_activity_message_description_draft_uploading),
                null,
                true
            )

            MessageType.DRAFT_UPLOAD_SUCCESS -> applyMessageState(
                R.drawable.ic_check_bold_grey_big,
                false,
                getString(R.string.upload_route_activity_message_title_draft_upload_success),
                getString(R.string.upload_route_activity_message_description_draft_upload_success),
                R.string.common_close,
                buttonClickListener = UploadRouteCloseClickListener(this)
            )

            MessageType.ROUTE_UPLOADING -> applyMessageState(
                null,
                null,
                getString(R.string.upload_route_activity_message_title_uploading),
                getString(R.string.upload_route_activity_message_description_route_uploading),
                null,
                true
            )

            MessageType.ROUTE_UPLOAD_SUCCESS -> applyMessageState(
                R.drawable.ic_check_bold_grey_big,
                false,
                getString(R.string.upload_route_activity_message_title_route_upload_success),
                getString(R.string.upload_route_activity_message_description_route_upload_success),
                R.string.common_close,
                buttonClickListener = UploadRouteCancelListener(this)
            )

            MessageType.NO_INTERNET_ACCESS -> applyMessageState(
                R.drawable.ic_cactus_grey_big,
                false,
                getString(R.string.upload_route_activity_message_title_no_internet_access),
                getString(R.string.upload_route_activity_message_description_no_internet_access),
                R.string.common_retry,
                buttonClickListener = UploadRouteClickListener4(this)
            )

            // The error text, which the receiver passes as an UploadError name, is inserted as a
            // format argument into the description string.
            MessageType.UPLOAD_ERROR -> applyMessageState(
                R.drawable.ic_bug_grey_big,
                false,
                getString(R.string.upload_route_activity_message_title_upload_error),
                getString(R.string.upload_route_activity_message_description_upload_error, error),
                R.string.common_retry,
                buttonClickListener = UploadRouteClickListener(this)
            )
        }
    }

    /**
     * Stored in the saved-state bundle as a Serializable; enum serialization goes by constant
     * name, so renaming a constant stops a saved value of that name from being restored.
     */
    enum class MessageType {
        MAINTENANCE,
        CONDITIONS,
        MUST_SIGN_IN,
        DRAFT_UPLOADING,
        DRAFT_UPLOAD_SUCCESS,
        ROUTE_UPLOADING,
        ROUTE_UPLOAD_SUCCESS,
        NO_INTERNET_ACCESS,
        UPLOAD_ERROR
    }

    /**
     * Holds state that must outlive activity recreation while the flow is open.
     */
    class UploadRouteViewModel : ViewModel() {

        var route: Route = Route()
        var routeLoaded: Boolean = false
        var routeName: String? = null
        lateinit var baseMapSource: TileSetConfig
        var backgroundBitmap: Bitmap? = null
        var uploadTask: TweenState? = null
        var baseMapSourcePackage: String? = null
        var tileOverlay: TweenState? = null

        init {
            // New routes start as WAITING_FOR_REVIEW. On upload success, only the DRAFT state
            // selects the draft success message.
            route.publicationState = Route.PublicationState.WAITING_FOR_REVIEW
        }

        override fun onCleared() {
            // Runs only when the view model is finally cleared, not on rotation. After this point
            // the recycled bitmap must no longer be drawn by the header switcher.
            backgroundBitmap?.recycle()
        }

        // bounding box management
        var boundingBox: BoundingBox? = null
    }

    /**
     * Base for the three pager pages. tabPosition must match the adapter position, because it is
     * the key in the host's fragmentsByPosition.
     */
    abstract class BaseRouteTabFragment(val tabPosition: Int) : Fragment() {

        override fun onPause() {
            super.onPause()

            // onSetupUi runs each time this fragment pauses.
            onSetupUi()
        }

        /**
         * Any change of the visibility hint, either way, scrolls the page back to the top.
         */
        override fun setUserVisibleHint(isVisibleToTheUser: Boolean) {
            super.setUserVisibleHint(isVisibleToTheUser)

            scrollToTop()
        }

        /**
         * Requires the host to be an UploadRouteActivity, or the cast throws; registration happens
         * each time a view is created.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            (requireActivity() as UploadRouteActivity).fragmentsByPosition[tabPosition] = WeakReference(this)
        }

        abstract fun onSetupUi()
        open fun onPrepareUi() {}

        /**
         * Does nothing unless the fragment's root view is a NestedScrollView.
         */
        fun scrollToTop() {
            (view as? NestedScrollView)?.scrollTo(0, 0)
        }
    }

    /**
     * Supplies a fixed three pages whose indices match the 0 to 2 loops and the arrow logic in the
     * activity; any position other than 0 or 1 yields RouteUploadFragment.
     */
    class RouteTabsAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

        override fun getItemCount(): Int {
            return 3
        }

        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> RouteListFragment()
            1 -> UploadRoutePageFragment()
            else -> RouteUploadFragment()
        }
    }

    /**
     * Handles broadcasts from UploadRouteService by their "type" extra. Types not listed here are
     * ignored.
     */
    val uploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            when (intent.getSerializableExtra("type")) {

                UploadRouteService.UploadNotificationType.PROGRESS -> {
                    val progress = intent.getFloatExtra("progress", 0.0f)

                    ui.messageProgressBar.isIndeterminate = false
                    // The progress fraction is scaled by 100 and truncated: 0.375 becomes 37.
                    ui.messageProgressBar.progress = (progress * 100).toInt()
                }

                UploadRouteService.UploadNotificationType.ERROR -> {
                    val error =
                        intent.getSerializableExtra("error") as UploadRouteService.UploadError

                    val apiException =
                        intent.getSerializableExtra("api-exception") as? PrironorApi.ApiException

                    // NO_INTERNET_ACCESS is chosen only when the server was unreachable and no
                    // network is available. An unreachable server while a network is available
                    // shows UPLOAD_ERROR instead.
                    if (apiException?.errorCode == PrironorApi.ErrorCode.SERVER_UNREACHABLE &&
                        !CommonUtils.isNetworkAvailable(this@UploadRouteActivity)
                    ) {
                        showMessage(MessageType.NO_INTERNET_ACCESS, error.name)
                    } else {
                        showMessage(MessageType.UPLOAD_ERROR, error.name)
                    }
                }

                UploadRouteService.UploadNotificationType.SUCCESS -> {
                    // The success message depends on the view model route's publication state:
                    // DRAFT shows the draft message, and every other state shows the route
                    // message.
                    if (uploadViewModel.route.publicationState == Route.PublicationState.DRAFT) {
                        showMessage(MessageType.DRAFT_UPLOAD_SUCCESS)

                    } else {
                        showMessage(MessageType.ROUTE_UPLOAD_SUCCESS)
                    }
                }
            }
        }
    }

    /**
     * Registered during construction, as the Activity Result API requires. Whatever result code
     * comes back, the sign-in state is checked again without saved state.
     */
    val signInLauncher = registerForActivityResult(StartActivityForResult()) {
        checkIfUserIsSignedInAndShowUiAccordingly(null)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
