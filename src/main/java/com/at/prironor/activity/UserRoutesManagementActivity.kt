package com.at.prironor.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.callbacks.BaseActivity
import app.ui.callbacks.RefreshRoutesRunnable
import app.ui.callbacks.RouteDeleteResultListener
import app.ui.callbacks.RoutePositionResultListener
import app.ui.callbacks.RoutePreviewDeleteResultListener
import app.ui.callbacks.RoutePublicationRunnable
import app.ui.callbacks.RoutePublishResultListener
import app.ui.callbacks.ToastMessageRunnable
import app.prironor.api.PrironorApi
import app.gallery.RoutePreviewsAdapter
import app.ui.dialog.StringPickerDialogFragment
import app.mapdb.AppPreferences
import app.ui.dialog.report.ButtonDialogFragment
import com.at.prironor.R
import app.view.binding.ListStateBinding
import com.at.prironor.model.entity.Maintenance
import com.at.prironor.model.entity.Route.PublicationState
import com.at.prironor.model.entity.Route.Source
import com.at.prironor.model.entity.RoutePreview
import com.at.prironor.model.entity.RouteSearchResult
import com.at.prironor.service.UploadRouteService
import com.at.msa.utils.LatLng

class UserRoutesManagementActivity : BaseActivity(),
    RoutePreviewsAdapter.RoutePreviewListener {

    companion object {

        const val INITIAL_VALUE = 0
        const val RESULT_SHOW_ON_MAP = 11
        const val RESULT_EXTRA_ROUTE_SEARCH_RESULT = "RESULT_EXTRA_ROUTE_ID"
        const val RESULT_EXTRA_IS_MODERATING = "RESULT_EXTRA_IS_MODERATING"
    }

    lateinit var routePreviewsAdapter : RoutePreviewsAdapter

    /**
     * Both fields are set in onCreate before the adapter is built. Reassigning them later does not
     * reach the adapter.
     */
    lateinit var publicationState : PublicationState
    @JvmField
    var isModerating : Boolean = false

    lateinit var ui : ListStateBinding

    /**
     * This is registered as a property initializer because AndroidX requires the launcher to be
     * registered before the activity is started.
     */
    val reloadRoutesLauncher : ActivityResultLauncher<Intent>
            = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { reloadRoutes() }

    override fun onPreviewEdit(position : Int) {

        val routeTitle : String = routePreviewsAdapter.routePreviews[position].title.let {
            if(it.isNullOrBlank()) getString(R.string.user_routes_management_activity_empty_title_route)
            else it
        }

        val dialogArguments = Bundle().apply {
            putString("EXTRA_TITLE", resources.getString(R.string.user_routes_management_activity_delete_route_confirmation_dialog_title))
            putString("EXTRA_MESSAGE", getString(R.string.user_routes_management_activity_delete_route_confirmation_dialog_message, routeTitle))
            putString("EXTRA_POSITIVE_BUTTON_TITLE", resources.getString(R.string.common_delete))
            putString("EXTRA_NEGATIVE_BUTTON_TITLE", resources.getString(R.string.common_cancel))
            // The position is passed back in the dialog result so the listener registered in
            // onCreate can find the route that was tapped.
            putBundle("EXTRA_DATA", bundleOf("position" to position))
        }

        // This tag must match a key registered with setFragmentResultListener in onCreate, because
        // that key decides which listener handles the answer. This one is handled by
        // RoutePreviewDeleteResultListener.
        ButtonDialogFragment().apply { arguments = dialogArguments }.show(supportFragmentManager, "DELETE_ROUTE_CONFIRMATION_DIALOG")
    }

    override fun onPreviewDelete(position: Int) {
        val routeTitle : String = routePreviewsAdapter.routePreviews[position].title.let {
            if(it.isNullOrBlank()) getString(R.string.user_routes_management_activity_empty_title_route)
            else it
        }

        val dialogArguments = Bundle().apply {
            putString("EXTRA_TITLE", resources.getString(R.string.user_routes_management_activity_publish_route_confirmation_dialog_title))
            putString("EXTRA_MESSAGE", getString(R.string.user_routes_management_activity_publish_route_confirmation_dialog_message, routeTitle))
            putString("EXTRA_NEGATIVE_BUTTON_TITLE", resources.getString(R.string.common_cancel))
            putString("EXTRA_POSITIVE_BUTTON_TITLE", resources.getString(R.string.user_routes_management_activity_publish_route_confirmation_dialog_positive_button))
            putBundle("EXTRA_DATA", bundleOf("position" to position))
        }

        // The result for this tag goes to RoutePublishResultListener.
        ButtonDialogFragment().apply { arguments = dialogArguments }.show(supportFragmentManager, "PUBLISH_ROUTE_CONFIRMATION_DIALOG")
    }

    override fun onPreviewShare(position: Int) {
        val routePreview: RoutePreview = routePreviewsAdapter.routePreviews[position]

        val routeId : String? = routePreview.id
        val routeStartCoordinates : LatLng? = routePreview.firstPoint

        // Without both an id and a first point, nothing happens and the activity stays open.
        if(routeId != null && routeStartCoordinates != null) {

            val intent = Intent()

            intent.putExtra("RESULT_EXTRA_ROUTE_ID", RouteSearchResult(
                    routeStartCoordinates, Source.PRIRONOR, routeId,
                    routePreview.author?.id, routePreview.title,
                    routePreview.photoUrl, routePreview.publicationState
            ))

            intent.putExtra("RESULT_EXTRA_IS_MODERATING", isModerating)

            // Result code 11 returns the selected route and the moderation flag to the caller, and
            // then this screen closes.
            this.setResult(11, intent)

            this.finish()
        }
    }

    override fun onPreviewPublish(position: Int) { // Route uses the "revert to draft" dialog
        val routeTitle : String = routePreviewsAdapter.routePreviews[position].title.let {
            if(it.isNullOrBlank()) getString(R.string.user_routes_management_activity_empty_title_route)
            else it
        }

        val dialogArguments = Bundle().apply {
            putString("EXTRA_TITLE", resources.getString(R.string.user_routes_management_activity_revert_to_draft_dialog_title))
            putString("EXTRA_MESSAGE", getString(R.string.user_routes_management_activity_revert_to_draft_dialog_message, routeTitle))
            putString("EXTRA_POSITIVE_BUTTON_TITLE", resources.getString(R.string.user_routes_management_activity_revert_to_draft_dialog_positive_button))
            putString("EXTRA_NEGATIVE_BUTTON_TITLE", resources.getString(R.string.common_cancel))
            putBundle("EXTRA_DATA", bundleOf("position" to position))
        }

        // The result for this tag goes to RouteDeleteResultListener.
        ButtonDialogFragment().apply { arguments = dialogArguments }.show(supportFragmentManager, "REVERT_ROUTE_TO_DRAFT_CONFIRMATION_DIALOG")
    }

    override fun onPreviewOpen(position: Int) {

        // When canStartUpload returns false, the tap is ignored.
        if(UploadRouteService.canStartUpload(this)) {
            val routeId : String? = routePreviewsAdapter.routePreviews[position].id

            val intent : Intent = Intent(this, UploadRouteActivity::class.java)
            intent.putExtra("EXTRA_UPLOADED_ROUTE_ID", routeId)

            // The launcher callback reloads the list whatever result code UploadRouteActivity
            // returns.
            reloadRoutesLauncher.launch(intent, null) // Reload routes list on activity result
        }
    }

    override fun onPreviewSelect(position: Int) {
        val dialogTitle : String = getString(R.string.user_routes_management_activity_refuse_route_confirmation_dialog_title)
        val dialogMessage : String = getString(R.string.user_routes_management_activity_refuse_route_confirmation_dialog_message)
        val negativeButtonTitle : String = getString(R.string.common_cancel)
        val positiveButtonTitle : String = getString(R.string.user_routes_management_activity_refuse_route_confirmation_dialog_positive_button)
        val reasonHint : String = getString(R.string.user_routes_management_activity_refuse_route_confirmation_dialog_reason_edittext_hint)
        // The position travels in EXTRA_EXTRA_ARGUMENTS so that RoutePositionResultListener can
        // find the route.
        val extraArguments : Bundle = bundleOf(Pair("position", position))

        val dialogArguments = Bundle().apply {
            putString("EXTRA_DIALOG_TITLE", dialogTitle)
            putString("EXTRA_DIALOG_MESSAGE", dialogMessage)
            putString("EXTRA_DIALOG_NEGATIVE_BUTTON_TITLE", negativeButtonTitle)
            putString("EXTRA_DIALOG_POSITIVE_BUTTON_TITLE", positiveButtonTitle)
            // The refusal reason is given a minimum length of 30.
            putInt("EXTRA_MIN_LENGTH", 30)
            putString("EXTRA_STRING", null)
            putString("EXTRA_STRING_HINT", reasonHint)
            putBundle("EXTRA_EXTRA_ARGUMENTS", extraArguments)
        }

        StringPickerDialogFragment().apply { arguments = dialogArguments }.show(supportFragmentManager, "REFUSE_ROUTE_CONFIRMATION_DIALOG")
    }

    // == Activity lifecycle ==
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ui = ListStateBinding.inflate(layoutInflater)
        setContentView(ui.root)

        // Show back button in the top bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Get publication state of routes to load
        publicationState = this.intent.getSerializableExtra("EXTRA_PUBLICATION_STATE") as? PublicationState
                ?: PublicationState.PUBLISHED

        // Get moderation flag
        isModerating = this.intent.getBooleanExtra("EXTRA_IS_MODERATING", false)

        // Moderation requires a signed-in user whose role allows it
        val signedInUser = AppPreferences.getSignedInUser(this)
        // This check runs after the extra is read, so the flag from the intent alone cannot turn
        // moderation on.
        if(signedInUser == null || !signedInUser.role.isStaff) isModerating = false

        // Adjust title
        title = when(publicationState) {
            // The when is used as an expression and has no else branch, so adding a
            // PublicationState value will not compile until a title is added here.
            PublicationState.DRAFT -> getString(R.string.user_routes_management_activity_title_drafts)
            PublicationState.WAITING_FOR_REVIEW -> getString(R.string.user_routes_management_activity_title_waiting_for_review)
            PublicationState.PUBLISHED -> getString(R.string.user_routes_management_activity_title_published)
        }

        // Adjust adapter
        routePreviewsAdapter = RoutePreviewsAdapter(
            this, this, publicationState, isModerating
        )

        // The adapter is created after publicationState and isModerating are final, because it
        // receives their values at construction.
        ui.itemList.let {

            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = routePreviewsAdapter
        }

        // Init view
        reloadRoutes()

        // Prepare delete route dialog result processing
        supportFragmentManager.setFragmentResultListener("DELETE_ROUTE_CONFIRMATION_DIALOG", this, RoutePreviewDeleteResultListener(this))

        // Prepare revert route to draft dialog result processing
        supportFragmentManager.setFragmentResultListener("REVERT_ROUTE_TO_DRAFT_CONFIRMATION_DIALOG", this, RouteDeleteResultListener(this))

        // Prepare publish route dialog result processing
        supportFragmentManager.setFragmentResultListener("PUBLISH_ROUTE_CONFIRMATION_DIALOG", this, RoutePublishResultListener(this))

        // Prepare refuse route dialog result processing
        supportFragmentManager.setFragmentResultListener("REFUSE_ROUTE_CONFIRMATION_DIALOG", this, RoutePositionResultListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                // The up arrow in the action bar behaves like the back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The loading state is shown first, then RefreshRoutesRunnable runs on a new plain thread.
     * Each call starts another thread.
     */
    fun reloadRoutes() {
        this.showLoadingState()

        Thread(RefreshRoutesRunnable(this)).start()
    }

    fun showLoadingState() {
        // The message and the list are hidden while the progress bar is shown.
        ui.run { progressBar.visibility = View.VISIBLE; headerRow.visibility = View.GONE; itemList.visibility = View.GONE }
    }

    // == Tools ==
    fun checkMaintenance(callback : Runnable) {

        // The toast is posted through runOnUiThread, so this method is meant to be called from a
        // background thread. The callback runs on the caller's thread.
        try {
            val currentMaintenance : Maintenance? = PrironorApi.getCurrentMaintenance(this)

            // The callback runs only when there is no maintenance. During maintenance, only the
            // toast is shown and the callback is skipped.
            if(currentMaintenance == null) callback.run()
            else runOnUiThread(
                ToastMessageRunnable(
                    this, when(currentMaintenance.type) {
                        Maintenance.Type.MAP_UPDATE -> getString(R.string.ui_message_maintenance_active_message_map_update)
                        Maintenance.Type.API_UPDATE -> getString(R.string.ui_message_maintenance_active_message_api_update)

                        else -> getString(R.string.ui_message_maintenance_active_message_unknown)
                    }
                )
            )

        } catch(ex : Exception) {

            ex.printStackTrace()
            // Any failure of the check counts as no maintenance, so the action still goes ahead.
            callback.run() // Ignore exception when trying to check for maintenance
        }
    }

    /**
     * errorMessageResource is handed to RoutePublicationRunnable together with the target state.
     */
    fun changeRouteState(
            routePreview : RoutePreview,
            publicationState : PublicationState,
            errorMessageResource : Int
    ) {
        val routeId : String? = routePreview.id

        // A preview without an id is ignored, and the loading state is not shown.
        if(routeId != null) {

            this.showLoadingState()

            Thread(RoutePublicationRunnable(this, routePreview, routeId, publicationState, errorMessageResource)).start()
        }
    }
}
