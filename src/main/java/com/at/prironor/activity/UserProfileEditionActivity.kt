/*
 * Runs the screen for editing the signed-in user's profile: the username, an optional password
 * change, and an avatar photo chosen through an external picker. Three layers share one screen:
 * the form, a progress bar and a message panel. showForm, showProgressBar and showMessageView each
 * make one of them visible and hide the other two. The message button's string tag, "close" or
 * "retry", records which kind of message is on screen. onSaveInstanceState stores that tag
 * together with the message texts, and onCreate uses them to rebuild the same layer after the
 * activity is recreated.
 */
package com.at.prironor.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.at.prironor.R
import com.at.prironor.model.entity.Maintenance

import shared.utils.CommonUtils

import app.ui.callbacks.BaseActivity
import app.ui.callbacks.ProfileSaveClickListener
import app.ui.callbacks.ProfileFieldsToggleListener
import app.ui.callbacks.ProfileSaveClickListener2
import app.ui.callbacks.MessageButtonClickListener
import app.ui.callbacks.HeaderImageRunnable
import app.ui.callbacks.UserProfileEditionClickListener
import app.ui.callbacks.ProfilePhotoLoadRunnable
import app.ui.callbacks.ProfilePhotoResultCallback
import app.view.binding.UserProfileEditionBinding
import app.mapdb.WorkspaceFiles
import app.mapdb.AppPreferences
import app.map.tile.AppUtils

import java.io.File

class UserProfileEditionActivity() : BaseActivity() {
    /**
     * Assigned in onCreate, so every show method and listener may only run after onCreate has
     * inflated the binding.
     */
    internal lateinit var ui: UserProfileEditionBinding
    /**
     * Fixed file name "avatar.jpg" in the internal temp directory; it is deleted when the screen
     * is created and again before each picker launch, so a stale photo from an earlier attempt is
     * never reused.
     */
    internal lateinit var tmpPhotoFile: File

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires; the picker's result goes to ProfilePhotoResultCallback.
     */
    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ProfilePhotoResultCallback(this))

    /**
     * Any maintenance type other than MAP_UPDATE or API_UPDATE falls back to the generic text; the
     * button is always "close".
     */
    fun showMaintenanceMessage(type: Maintenance.Type) =
        showMessage(
            R.string.ui_message_maintenance_active_title, when (type) {
                Maintenance.Type.MAP_UPDATE -> R.string.ui_message_maintenance_active_message_map_update
                Maintenance.Type.API_UPDATE -> R.string.ui_message_maintenance_active_message_api_update
                else -> R.string.ui_message_maintenance_active_message_unknown
            },
            R.drawable.ic_cloud_off_grey_big,
            "close"
        )

    fun showMessage(title: Int, description: Int, icon: Int, action: String) {
        showMessageView(getString(title), getString(description), icon, action)
    }

    /**
     * Any action string other than "close" produces a retry button tagged "retry".
     * onSaveInstanceState reads that tag back to tell an error message from the other messages.
     */
    internal fun showMessageView(title: String, description: String, icon: Int, action: String) {
        ui.formContainer.setVisibility(View.GONE)
        ui.progressBarContainer.setVisibility(View.GONE)
        ui.messageContainer.setVisibility(View.VISIBLE)

        ui.messageImageView.setImageResource(icon)
        ui.messageTitleTextView.text = title
        ui.messageDescriptionTextView.text = description

        if (action == "close") {
            ui.messageButton.setText(R.string.common_close)
            ui.messageButton.setIconResource(R.drawable.ic_action_accept_light)
            ui.messageButton.tag = "close"
        } else {
            ui.messageButton.setText(R.string.common_retry)
            ui.messageButton.setIconResource(R.drawable.ic_refresh_light)
            ui.messageButton.tag = "retry"
        }
    }

    fun showProgressBar() {
        ui.formContainer.setVisibility(View.GONE)
        ui.progressBarContainer.setVisibility(View.VISIBLE)
        ui.messageContainer.setVisibility(View.GONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        // The binding must be inflated before any of the calls below, because they all touch ui.
        ui = UserProfileEditionBinding.inflate(layoutInflater)
        setContentView(ui.root)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

        window.setBackgroundDrawableResource(R.color.darkGrey)

        // Disable the enter transition and the shared element overlay
        window.enterTransition = null
        window.sharedElementsUseOverlay = false

        CommonUtils.runAfterPreDraw(ui.headerImageView, HeaderImageRunnable(this))

        // "onclick" handlers
        ui.changeAvatarButton.setOnClickListener(UserProfileEditionClickListener(this))
        ui.setAvatarButton.setOnClickListener(ProfileSaveClickListener(this))
        ui.changePasswordCheckBox.setOnCheckedChangeListener(ProfileFieldsToggleListener(this))
        ui.saveButton.setOnClickListener(ProfileSaveClickListener2(this))
        ui.messageButton.setOnClickListener(MessageButtonClickListener(this))

        // Set up the temporary photo file and delete any previous one
        val workspaceDir = WorkspaceFiles.internalTempDirectory(this)
        tmpPhotoFile = File(workspaceDir, "avatar.jpg")
        // Clears any photo left over from a previous session; a missing file is not an error here.
        tmpPhotoFile.delete()

        // Load user profile info into view
        val user = AppPreferences.getSignedInUser(this)
        if (user != null) {
            ui.usernameEditText.setText(user.username)
            // The avatar views switch to "change" mode only when loadAvatarInto reports success
            // (72 by 72); otherwise the "set avatar" button is shown instead.
            if (user.loadAvatarInto(this, ui.avatarImageView, 72, 72))
                updateAvatarViews(true) else updateAvatarViews(false)
            // Users with a social sign-in id get no password change section.
            ui.changePasswordContainer.visibility = if (user.socialSignInUserId != null) View.GONE else View.VISIBLE
        }

        // Restore the visible layer from the saved state
        if (savedInstanceState == null)
            showForm()
        else {
            // An unrecognised or missing key changes no layer. The error and maintenance branches
            // reuse the saved texts because the original resource ids are not stored;
            // onSaveInstanceState always writes both text keys, so the non-null assertions hold
            // for state it saved.
            when (savedInstanceState.getString("visible-ui")) {
                "form" ->
                    showForm()
                "progress-bar" ->
                    showProgressBar()
                "error-message" ->
                    showMessageView(
                        getString(R.string.user_profile_edition_message_title_error),
                        savedInstanceState.getString("message-description-text")!!,
                        R.drawable.ic_bug_grey_big,
                        "retry"
                    )
                "success-message" ->
                    showMessage(
                        R.string.user_profile_edition_message_title_success,
                        R.string.user_profile_edition_message_description_success,
                        R.drawable.ic_check_bold_grey_big,
                        "close"
                    )
                "maintenance-message" ->
                    showMessageView(
                        savedInstanceState.getString("message-title-text")!!,
                        savedInstanceState.getString("message-description-text")!!,
                        R.drawable.ic_cloud_off_grey_big,
                        "close"
                    )
            }

            // Retrieve the tag for the message button that was stored on state save
            ui.messageButton.tag = savedInstanceState.getString("message-button-tag")
        }

        // Run in a background thread
        val w = ProfilePhotoLoadRunnable(this)
        // The runnable runs on a plain new thread, not tied to the activity lifecycle.
        Thread(w).start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Store which layer is visible, along with the message description text and the message button tag
        val stateString: String = if (ui.progressBarContainer.visibility == View.VISIBLE)
            "progress-bar" // Progress bar view is visible
        else if (ui.messageContainer.visibility == View.VISIBLE && ui.messageButton.tag == "retry")
            "error-message" // Message view with error is visible
        else if (ui.messageContainer.visibility == View.VISIBLE && ui.messageButton.tag == "close" &&
            ui.messageTitleTextView.text.toString() == getString(R.string.user_profile_edition_message_title_success))
            "success-message" // Message view with success notification is visible
        else if (ui.messageContainer.visibility == View.VISIBLE && ui.messageButton.tag == "close")
            "maintenance-message" // Message view with maintenance notification is visible
        else
            "form" // Form view is visible

        outState.putString("visible-ui", stateString)
        outState.putString("message-description-text", ui.messageDescriptionTextView.text.toString())
        outState.putString("message-title-text", ui.messageTitleTextView.text.toString())
        // The tag is stored only when it is a String, so a missing tag is saved as null.
        outState.putString("message-button-tag", ui.messageButton.tag as? String)
        super.onSaveInstanceState(outState)
    }

    override fun onScreenChanged(keyboardHeight: Int) {
        // Add bottom padding matching the keyboard height (0 resets it)
        ui.mainContainer.setPadding(0, 0, 0, keyboardHeight)

        // If the keyboard is hidden, expand the app bar
        if (keyboardHeight <= 0)
            // A keyboard height of 0 or less means the keyboard is hidden. The padding goes back
            // to 0 and the app bar expands with animation.
            ui.appBarLayout.setExpanded(true, true)
    }

    fun launchPhotoPicker() {
        // Delete the previous photo file if it exists
        if (tmpPhotoFile.exists())
            // A failed delete is only logged; the picker is still launched with the same file.
            if (!tmpPhotoFile.delete())
                Log.e(UserProfileEditionActivity::class.java.name, "Unable to delete photo")

        val mediaIntent = AppUtils.createShareChooser(this, tmpPhotoFile)
        if (mediaIntent == null)
            // createShareChooser returns null when no app can supply a photo; the user then gets a
            // long toast instead of a picker.
            Toast.makeText(this, R.string.main_activity_marker_attributes_edition_dialog_no_photo_intent_found, Toast.LENGTH_LONG).show()
        else
            photoPickerLauncher.launch(mediaIntent, null)
    }

    /**
     * Two mutually exclusive states: with an avatar, the image and the change button with its icon
     * are shown; without one, only the set button is shown.
     */
    fun updateAvatarViews(hasAvatar: Boolean) {
        ui.setAvatarButton.setVisibility(if (hasAvatar) View.GONE else View.VISIBLE)
        ui.avatarImageView.setVisibility(if (hasAvatar) View.VISIBLE else View.GONE)
        ui.changeAvatarButton.setVisibility(if (hasAvatar) View.VISIBLE else View.GONE)
        ui.changeAvatarButtonIcon.setVisibility(if (hasAvatar) View.VISIBLE else View.GONE)
    }

    /**
     * Always a "retry" message, so a saved state restores it through the "error-message" branch
     * using the stored description text.
     */
    fun showErrorMessage(@StringRes messageResourceId: Int) =
        showMessage(
            R.string.user_profile_edition_message_title_error,
            messageResourceId,
            R.drawable.ic_bug_grey_big,
            "retry"
        )

    internal fun showForm() {
        ui.formContainer.setVisibility(View.VISIBLE)
        ui.progressBarContainer.setVisibility(View.GONE)
        ui.messageContainer.setVisibility(View.GONE)
    }

    companion object {
        internal const val DEFAULT_VALUE = 0
    }
}
