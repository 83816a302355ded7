/*
 * Shows the signed-in user's profile and acts as a hub to the route screens and the account
 * dialogs. onCreate reads the user from AppPreferences into the views, starts background threads
 * for route counts and admin stats, and hands each button its own listener object. The options
 * menu opens the edit screen or one of the dialogs, whose results come back through fragment
 * result listeners keyed by the dialog tags. Every exit goes through setResultAndFinish, which
 * tags the result intent and fades the cards out before finishing.
 */
package com.at.prironor.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import com.at.prironor.R
import com.at.prironor.databinding.ActivityUserProfileBinding
import com.at.prironor.model.entity.User
import app.mapdb.AppPreferences
import app.ui.dialog.IgnLoginDialog
import app.ui.dialog.SignOutDialogFragment
import shared.utils.CommonUtils
import app.ui.callbacks.*

class UserProfileActivity : BaseActivity() {
    lateinit var ui: ActivityUserProfileBinding

    // A show-on-map result that carries data ends this screen too, forwarding the same intent with
    // the same code; any other outcome, including show-on-map without data, only refreshes the
    // counts.
    val routesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->

            val data = result.data

            if (result.resultCode == UserRoutesManagementActivity.RESULT_SHOW_ON_MAP && data != null) {
                setResultAndFinish(RESULT_SHOW_ON_MAP, data)
            }
            else {
                loadRouteCounts()
            }
        }

    // The result code is ignored, so any return from the edit screen re-reads the stored user and
    // picks up edited fields.
    val editProfileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            loadUser()
        }


    // Results from plain startActivityForResult calls also refresh the counts, whatever the
    // request or result code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadRouteCounts()
    }

    // Routing back through setResultAndFinish gives the caller result code 0 (the value of
    // RESULT_CANCELED) plus the ACTIVITY_NAME extra, and plays the fade.
    override fun onBackPressed() {
        setResultAndFinish(DEFAULT_RESULT_CODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        ui = ActivityUserProfileBinding.inflate(layoutInflater)
        setContentView(ui.root)
        // The up arrow enabled here is delivered as android.R.id.home to onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }

        window.setBackgroundDrawableResource(R.color.darkGrey)

        // The window content gets no enter transition, and shared elements are drawn in the normal
        // view hierarchy instead of the window overlay.
        window.enterTransition = null
        window.sharedElementsUseOverlay = false
        // The cards start hidden; loadUser shows them once a signed-in user is loaded.
        ui.cardViewsContainer.visibility = View.GONE


        CommonUtils.runAfterPreDraw(
            ui.accountImageView,
            ProfileBackgroundAnimator(this)
        )

        // loadUser fills the views at once; the counts arrive later from a worker thread.
        loadUser()
        loadRouteCounts()

        // The stats block is shown and its thread started only for ADMIN; with no signed-in user
        // the container keeps the visibility set by the layout.
        val currentUser = AppPreferences.getSignedInUser(this)
        if (currentUser != null) {
            if (currentUser.role == User.Role.ADMIN) {
                ui.adminStatsContainer.visibility = View.VISIBLE
                Thread(
                    LoadUserStatsRunnable(this)
                ).start()
            } else {
                ui.adminStatsContainer.visibility = View.GONE
            }
        }
        ui.manageDraftRoutesButton.setOnClickListener(
            UserProfileRoutesClickListener(
                this
            )
        )
        ui.manageWaitingForReviewRoutesButton.setOnClickListener(OpenRoutesClickListener(this))
        ui.managePublishedRoutesButton.setOnClickListener(OpenRoutesManagementClickListener(this))
        ui.reviewUsersRoutesButton.setOnClickListener(
            ModerationRoutesClickListener(
                this
            )
        )

        // These keys match the tags used when the dialogs are shown in onOptionsItemSelected; with
        // this activity as lifecycle owner, results are delivered only while it is at least
        // started.
        supportFragmentManager.setFragmentResultListener("IGN_RANDO_LOGIN_DIALOG", this, UserProfileMenuRefreshListener(this))
        supportFragmentManager.setFragmentResultListener("SIGN_OUT_DIALOG", this, SignOutResultListener(this))
    }

    // A user who already holds an IGN Rando token loses the sign-in item; with no user, or no
    // token, every inflated item stays.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.user_profile_activity_menu, menu)
        val user = AppPreferences.getSignedInUser(this)
        if (user?.ignRandoCustomerToken != null) {
            menu?.removeItem(R.id.user_profile_activity_menu_action_ign_rando_sign_in)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // true marks the item as handled; unknown ids fall through to super.
        var result = true
        if (itemId == R.id.user_profile_activity_menu_action_edit_profile) {
            editProfileLauncher.launch(
                Intent(
                    this,
                    UserProfileEditionActivity::class.java
                )
            )
        } else if (itemId == R.id.user_profile_activity_menu_action_sign_out) {
            // The dialog is configured only through this bundle: EXTRA_CHECKBOX_COUNT tells how
            // many numbered EXTRA_CHECKBOX_n_MESSAGE entries follow.
            val parameters = Bundle()
            val fragmentManager: FragmentManager = supportFragmentManager

            parameters.putString(
                "EXTRA_DIALOG_TITLE",
                resources.getString(R.string.user_profile_activity_sign_out_popup_title)
            )
            parameters.putString(
                "EXTRA_POSITIVE_BUTTON_TITLE",
                resources.getString(R.string.user_profile_activity_sign_out_popup_positive_button)
            )
            parameters.putString(
                "EXTRA_NEGATIVE_BUTTON_TITLE",
                resources.getString(R.string.common_cancel)
            )

            val user = AppPreferences.getSignedInUser(this)
            // Without a token there is one checkbox, for all devices; with a token there are two,
            // the first for IGN Rando only and the second for all devices, so the numbering fixes
            // which option is which.
            if (user?.ignRandoCustomerToken == null) {
                parameters.putString(
                    "EXTRA_DIALOG_MESSAGE",
                    resources.getString(R.string.user_profile_activity_sign_out_popup_message)
                )
                parameters.putInt("EXTRA_CHECKBOX_COUNT", 1)
                parameters.putString(
                    "EXTRA_CHECKBOX_1_MESSAGE",
                    resources.getString(R.string.user_profile_activity_sign_out_popup_sign_out_from_all_devices_checkbox_message)
                )
            } else {
                parameters.putString(
                    "EXTRA_DIALOG_MESSAGE",
                    resources.getString(R.string.user_profile_activity_sign_out_popup_message_ign_rando)
                )
                parameters.putInt("EXTRA_CHECKBOX_COUNT", 2)
                parameters.putString(
                    "EXTRA_CHECKBOX_1_MESSAGE",
                    resources.getString(R.string.user_profile_activity_sign_out_popup_only_sign_out_from_ign_rando_checkbox_message)
                )
                parameters.putString(
                    "EXTRA_CHECKBOX_2_MESSAGE",
                    resources.getString(R.string.user_profile_activity_sign_out_popup_sign_out_from_all_devices_checkbox_message)
                )
            }
            val dialogFragment = SignOutDialogFragment()
            dialogFragment.arguments = parameters
            dialogFragment.show(fragmentManager, "SIGN_OUT_DIALOG")
        } else if (itemId == R.id.user_profile_activity_menu_action_ign_rando_sign_in) {
            IgnLoginDialog.newInstance().show(supportFragmentManager, "IGN_RANDO_LOGIN_DIALOG")
        } else if (itemId == android.R.id.home) {
            onBackPressed()
        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    // Every call starts a new thread, so calls from onCreate, the launcher and onActivityResult
    // can run at the same time.
    fun loadRouteCounts() {
        Thread(
            UserProfileStatsRunnable(this)
        ).start()
    }

    // With no signed-in user nothing changes, so the cards stay hidden.
    fun loadUser() {
        val signedInUser = AppPreferences.getSignedInUser(this)
        if (signedInUser != null) {
            ui.usernameTextView.text = signedInUser.username

            // Used as an expression, the when must cover every Role value, so a new role will not
            // compile until it gets its own string.
            ui.emailRoleTextView.text = when (signedInUser.role) {
                User.Role.ADMIN -> getString(
                    R.string.user_profile_activity_email_role_admin_textview,
                    signedInUser.email
                )
                User.Role.MODERATOR -> getString(
                    R.string.user_profile_activity_email_role_moderator_textview,
                    signedInUser.email
                )
                User.Role.USER -> getString(
                    R.string.user_profile_activity_email_role_user_textview,
                    signedInUser.email
                )
            }
            // Only plain USER accounts lose the review block; MODERATOR and ADMIN see it.
            ui.reviewUsersRoutesContainer.visibility =
                if (signedInUser.role == User.Role.USER) View.GONE else View.VISIBLE
            val avatar = ui.avatarImageView
            signedInUser.loadAvatarInto(this, avatar, 72, 72)
            ui.cardViewsContainer.visibility = View.VISIBLE
        }
    }

    // putExtra returns the same Intent, so newData is data with ACTIVITY_NAME added; the result is
    // set before the 75 ms fade, and finishAfterTransition runs only when the fade ends.
    fun setResultAndFinish(resultCode: Int, data: Intent = Intent()) {
        val newData = data.putExtra("ACTIVITY_NAME", "UserProfileActivity")
        setResult(resultCode, newData)
        ui.cardViewsContainer.animate()?.alpha(0f)
            ?.setDuration(75L)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishAfterTransition()
                }
            })
    }

    companion object {
        const val DEFAULT_RESULT_CODE = 0
        /**
         * Reusing the routes screen's code lets routesLauncher forward that result under the same
         * value.
         */
        const val RESULT_SHOW_ON_MAP = UserRoutesManagementActivity.RESULT_SHOW_ON_MAP
    }
}
