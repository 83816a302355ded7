/*
 * Hosts sign-in and sign-up as two cards stacked in one frame that flip into each other. A
 * secondary card shows either a progress message or a result message with a follow-up button.
 * onCreate inflates the layout, wraps its views in two view bindings through the private extension
 * properties at the end, prepares the flip animators, configures the Google sign-in client and
 * gives each button a listener object constructed with this activity. Those listeners and
 * callbacks drive the screen back through the public members: flipCards swaps the cards,
 * showProgress and showMessage fill the secondary card, showError maps an exception to an icon and
 * text and posts them to the UI thread, and finishWithResult closes the screen. The shared state
 * is isSignUpShown, which decides where a flip ends, and authScreen, the action recorded with the
 * follow button's label.
 */
package com.at.prironor.activity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import app.ui.callbacks.BaseActivity
import app.ui.callbacks.ConsumeTouchListener
import app.ui.callbacks.GoogleSignInClickListener
import app.ui.callbacks.PhotoCaptureClickListener
import app.ui.callbacks.ResetPasswordClickListener
import app.ui.callbacks.ShowErrorRunnable
import app.ui.callbacks.SignInBackgroundRunnable
import app.ui.callbacks.SignInClickListener
import app.ui.callbacks.SignInPhotoResultCallback
import app.ui.callbacks.SignInResendClickListener
import app.ui.callbacks.SignInResultCallback
import app.ui.callbacks.SignInTypeClickListener
import app.ui.callbacks.SignInUpClickListener
import app.ui.callbacks.SignInValidationListener
import app.ui.callbacks.SignUpClickListener
import app.ui.callbacks.SocialLoginUnavailableClickListener
import app.ui.callbacks.SocialLoginUnavailableClickListener2
import app.ui.callbacks.StartFlipAnimationsRunnable
import app.prironor.api.PrironorApi.ApiException
import app.view.binding.EditProfileBinding
import app.view.binding.ProfileHeaderBinding
import app.view.binding.SignUpCardBinding
import app.mapdb.WorkspaceFiles
import app.map.tile.AppUtils
import com.at.prironor.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import de.hdodenhof.circleimageview.CircleImageView
import shared.utils.CommonUtils
import java.io.File
import java.net.ConnectException

/**
 * Fields are public and each listener or callback gets this activity, so code outside this class
 * reads and changes the screen state through them.
 */
class SignInUpActivity : BaseActivity() {
    /**
     * Action tied to the message card's follow button; showMessage stores it in authScreen, and
     * showError passes it on to ShowErrorRunnable.
     */
    enum class AuthScreen {
        SHOW_SIGN_IN_FORM,
        SHOW_SIGN_UP_FORM,
        FINISH_AFTER_SIGN_UP
    }

    /**
     * True while the sign-up card is in front; flipCards toggles it before animating, and the
     * flip-in end listener reads it to pick the card to hide and the title to show.
     */
    var isSignUpShown = false
    /**
     * Starts on SHOW_SIGN_IN_FORM and is overwritten by every showMessage call.
     */
    var authScreen = AuthScreen.SHOW_SIGN_IN_FORM
    /**
     * Both launchers are registered as the activity is constructed, since
     * registerForActivityResult must be called before the activity is started; results go to
     * callback objects that hold this activity.
     */
    val signInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SignInResultCallback(this))
    val photoLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SignInPhotoResultCallback(this))
    /**
     * Every lateinit field below is set in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleSignInClient: GoogleSignInClient
    lateinit var flipInAnimator: AnimatorSet
    lateinit var flipOutAnimator: AnimatorSet
    lateinit var ui: ProfileHeaderBinding
    /**
     * Set once in onCreate to a fixed name in the internal temp directory, so every launch uses
     * the same path.
     */
    lateinit var tmpPhotoFile: File


    // showMessage()
    fun showMessage(@DrawableRes image: Int, @StringRes title: Int, description: String, @StringRes buttonTitle: Int, @DrawableRes buttonIcon: Int, buttonAction: AuthScreen, showResendEmailButton: Boolean = false) {
        // The secondary card is put into message mode: progress hidden, message shown.
        // showProgress does the reverse, so the two containers are never visible together.
        ui.secondaryCardView.visibility = View.VISIBLE
        ui.progressBarContainer.visibility = View.GONE
        ui.messageContainer.visibility = View.VISIBLE
        ui.messageImageView.setImageResource(image)
        ui.messageTitleTextView.text = getString(title)
        ui.messageDescriptionTextView.text = description
        ui.followButton.text = getString(buttonTitle)
        ui.followButton.icon = CommonUtils.getDrawableCompat(this, buttonIcon)
        // The follow button's label and icon are set just above; authScreen records the matching
        // action and replaces whatever an earlier message stored.
        authScreen = buttonAction
        // The default is hidden, so a message without showResendEmailButton also hides a resend
        // button left visible by an earlier message.
        ui.resendEmailButton.visibility = if (showResendEmailButton) View.VISIBLE else View.GONE
    }

    /**
     * The message container is hidden but keeps its last text, image and authScreen until the next
     * showMessage overwrites them.
     */
    fun showProgress(@StringRes message: Int) {
        ui.secondaryCardView.visibility = View.VISIBLE
        ui.progressBarContainer.visibility = View.VISIBLE
        ui.messageContainer.visibility = View.GONE
        ui.progressBarMessageTextView.text = getString(message)
    }

    // [START] onActivityResult()
    /**
     * Called when an activity you launched exits.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(), which allows you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }
    // [END] onActivityResult()

    // [START] onBackPressed()
    override fun onBackPressed() {
        // Back does not finish at once: finishWithResult sets result 0 and fades the cards out
        // before the finish transition.
        finishWithResult(DEFAULT_RESULT)
    }
    // [END] onBackPressed()

    // [START] onCreate()
    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        // requestFeature must come before the content is set, so it runs ahead of super.onCreate
        // and setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)

        // Finds a required view of the inflated layout, failing with its resource name when it is missing
        fun <T : View> View.bindRequiredView(id: Int): T =
                findViewById<T>(id)
                        ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        // Kotlin builders with named parameters for the two Java view bindings (a Java constructor
        // takes its arguments by position only)
        fun EditProfileBinding(root: FrameLayout, card: CardView, formFrame: FrameLayout, emailInput: TextInputEditText,
                emailLayout: TextInputLayout, passwordInput: TextInputEditText, passwordLayout: TextInputLayout,
                resetPasswordButton: TextView, signInButton: MaterialButton, signInWithFacebookButton: CircleImageView,
                signInWithGoogleButton: CircleImageView, signInWithTwitterButton: CircleImageView, signUpButton: TextView) =
            app.view.binding.EditProfileBinding(root, card, formFrame, emailInput, emailLayout, passwordInput, passwordLayout,
                resetPasswordButton, signInButton, signInWithFacebookButton, signInWithGoogleButton, signInWithTwitterButton, signUpButton)
        // The local builder shadows the imported type name only inside onCreate; its body calls
        // the fully qualified constructor, so it does not call itself.
        fun ProfileHeaderBinding(root: CoordinatorLayout, accountImageView: ImageView, accountImageViewContainer: FrameLayout,
                appBar: AppBarLayout, bannerFrame: FrameLayout, bannerShimView: View, messageButton: MaterialButton,
                messageContainer: LinearLayout, messageDescriptionTextView: TextView, messageImageView: ImageView,
                messageTitleTextView: TextView, progressBarContainer: LinearLayout, progressBarMessageTextView: TextView,
                resendEmailButton: MaterialButton, secondaryCardView: CardView, headerSection: app.view.binding.EditProfileBinding,
                footerSection: SignUpCardBinding, toolbar: MaterialToolbar) =
            app.view.binding.ProfileHeaderBinding(root, accountImageView, accountImageViewContainer, appBar, bannerFrame,
                bannerShimView, messageButton, messageContainer, messageDescriptionTextView, messageImageView, messageTitleTextView,
                progressBarContainer, progressBarMessageTextView, resendEmailButton, secondaryCardView, headerSection, footerSection, toolbar)

        // setup cards views binding
        val view = layoutInflater.inflate(R.layout.activity_sign_in_up, null, false)
        // Each lookup throws NullPointerException with the missing ID's resource name, so a layout
        // missing one of these views fails here in onCreate.
        val accountImageView: ImageView = view.bindRequiredView(R.id.accountImageView)
        val accountImageViewContainer: FrameLayout = view.bindRequiredView(R.id.accountImageViewContainer)
        val appBar: AppBarLayout = view.bindRequiredView(R.id.appBarLayout)
        val bannerFrame: FrameLayout = view.bindRequiredView(R.id.cardsContainer)
        val bannerShimView: View = view.bindRequiredView(R.id.cardsShim)
        val messageButton: MaterialButton = view.bindRequiredView(R.id.messageButton)
        val messageContainer: LinearLayout = view.bindRequiredView(R.id.messageContainer)
        val messageDescriptionTextView: TextView = view.bindRequiredView(R.id.messageDescriptionTextView)
        val messageImageView: ImageView = view.bindRequiredView(R.id.messageImageView)
        val messageTitleTextView: TextView = view.bindRequiredView(R.id.messageTitleTextView)
        val progressBarContainer: LinearLayout = view.bindRequiredView(R.id.progressBarContainer)
        val progressBarMessageTextView: TextView = view.bindRequiredView(R.id.progressBarMessageTextView)
        val resendEmailButton: MaterialButton = view.bindRequiredView(R.id.resendEmailButton)
        val secondaryCardView: CardView = view.bindRequiredView(R.id.secondaryCardView)

        // The sign-in card's views are then looked up inside this signIn frame, so the search
        // covers only that frame's subtree.
        val signInCardFrame: View = view.bindRequiredView(R.id.signIn)

        val signInCard: CardView = signInCardFrame.bindRequiredView(R.id.signInCard)

        // signInCardFrame serves as both root and formFrame; the cast throws ClassCastException if
        // the layout's signIn view is not a FrameLayout. The named arguments are forwarded by the
        // local builder in constructor order.
        val signInCardBinding = EditProfileBinding(
                root = signInCardFrame as FrameLayout,
                card = signInCard,
                formFrame = signInCardFrame as FrameLayout,
                emailInput = signInCardFrame.bindRequiredView<TextInputEditText>(R.id.signInCardEmailEditText),
                emailLayout = signInCardFrame.bindRequiredView<TextInputLayout>(R.id.signInCardEmailTextInputLayout),
                passwordInput = signInCardFrame.bindRequiredView<TextInputEditText>(R.id.signInCardPasswordEditText),
                passwordLayout = signInCardFrame.bindRequiredView<TextInputLayout>(R.id.signInCardPasswordTextInputLayout),
                resetPasswordButton = signInCardFrame.bindRequiredView<TextView>(R.id.signInCardResetPasswordButton),
                signInButton = signInCardFrame.bindRequiredView<MaterialButton>(R.id.signInCardSignInButton),
                signInWithFacebookButton = signInCardFrame.bindRequiredView<CircleImageView>(R.id.signInCardSignInWithFacebookButton),
                signInWithGoogleButton = signInCardFrame.bindRequiredView<CircleImageView>(R.id.signInCardSignInWithGoogleButton),
                signInWithTwitterButton = signInCardFrame.bindRequiredView<CircleImageView>(R.id.signInCardSignInWithTwitterButton),
                signUpButton = signInCardFrame.bindRequiredView<TextView>(R.id.signInCardSignUpButton),
        )

        val signUpCardFrame: View = view.bindRequiredView(R.id.signUp)
        val signUpAvatarView: CircleImageView = signUpCardFrame.bindRequiredView(R.id.avatarImageView)
        val signUpCardView: CardView = signUpCardFrame.bindRequiredView(R.id.signUpCard)

        // Same pattern for the sign-up card, whose avatar view later gets the photo capture
        // listener.
        val signUpCardBinding = SignUpCardBinding(
                root = signUpCardFrame as FrameLayout,
                avatarView = signUpAvatarView,
                card = signUpCardView,
                formFrame = signUpCardFrame as FrameLayout,
                emailInput = signUpCardFrame.bindRequiredView<TextInputEditText>(R.id.signUpCardEmailEditText),
                emailLayout = signUpCardFrame.bindRequiredView<TextInputLayout>(R.id.signUpCardEmailTextInputLayout),
                passwordConfirmationInput = signUpCardFrame.bindRequiredView<TextInputEditText>(R.id.signUpCardPasswordConfirmationEditText),
                passwordConfirmationLayout = signUpCardFrame.bindRequiredView<TextInputLayout>(R.id.signUpCardPasswordConfirmationTextInputLayout),
                passwordInput = signUpCardFrame.bindRequiredView<TextInputEditText>(R.id.signUpCardPasswordEditText),
                passwordLayout = signUpCardFrame.bindRequiredView<TextInputLayout>(R.id.signUpCardPasswordTextInputLayout),
                signInButton = signUpCardFrame.bindRequiredView<TextView>(R.id.signUpCardSignInButton),
                signUpButton = signUpCardFrame.bindRequiredView<MaterialButton>(R.id.signUpCardSignUpButton),
                usernameInput = signUpCardFrame.bindRequiredView<TextInputEditText>(R.id.signUpCardUsernameEditText),
                usernameLayout = signUpCardFrame.bindRequiredView<TextInputLayout>(R.id.signUpCardUsernameTextInputLayout),
        )

        val toolbar: MaterialToolbar = view.bindRequiredView(R.id.toolbar)

        // The layout was inflated with no parent, so the root is attached only by setContentView
        // below; the cast requires that root to be a CoordinatorLayout.
        ui = ProfileHeaderBinding(
                root = view as CoordinatorLayout,
                accountImageView = accountImageView,
                accountImageViewContainer = accountImageViewContainer,
                appBar = appBar,
                bannerFrame = bannerFrame,
                bannerShimView = bannerShimView,
                messageButton = messageButton,
                messageContainer = messageContainer,
                messageDescriptionTextView = messageDescriptionTextView,
                messageImageView = messageImageView,
                messageTitleTextView = messageTitleTextView,
                progressBarContainer = progressBarContainer,
                progressBarMessageTextView = progressBarMessageTextView,
                resendEmailButton = resendEmailButton,
                secondaryCardView = secondaryCardView,
                headerSection = signInCardBinding,
                footerSection = signUpCardBinding,
                toolbar = toolbar,
        )
        setContentView(ui.root)

        // consumeTouchEvents
        ui.bannerShimView.setOnTouchListener(ConsumeTouchListener.INSTANCE)
        // The shim starts hidden; flipCards shows it for the length of a flip and the flip-in end
        // listener hides it again, so touches land on the shim while a flip runs.
        ui.bannerShimView.visibility = View.GONE

        // Change distance for cameras
        val scale: Float = resources.displayMetrics.density * 8000
        // The distance scales with screen density, so the flip has the same perspective on every
        // screen; for example, density 2.0 gives 2.0 × 8000 = 16000 pixels.
        ui.headerSection.formFrame.cameraDistance = scale
        ui.footerSection.formFrame.cameraDistance = scale
        // The sign-up frame starts gone and fully transparent.
        ui.footerSection.formFrame.visibility = View.GONE
        ui.footerSection.formFrame.alpha = 0f

        AppUtils.disableClipChildren(ui.headerSection.formFrame)
        AppUtils.disableClipChildren(ui.footerSection.formFrame)

        // Inflate with the animations
        flipInAnimator = AnimatorInflater.loadAnimator(this, R.animator.card_flip_in_animation) as AnimatorSet
        flipOutAnimator = AnimatorInflater.loadAnimator(this, R.animator.card_flip_out_animation) as AnimatorSet
        flipInAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            // When a flip-in ends, the card now behind is hidden and the title follows
            // isSignUpShown. The flip-out set has no listener, so this is the only cleanup after a
            // flip.
            override fun onAnimationEnd(animator: Animator) {
                if (isSignUpShown) {
                    ui.headerSection.formFrame.visibility = View.GONE
                    ui.headerSection.card.visibility = View.GONE
                    title = getString(R.string.sign_in_up_activity_title_sign_up)
                } else {
                    ui.footerSection.formFrame.visibility = View.GONE
                    ui.footerSection.card.visibility = View.GONE
                    title = getString(R.string.sign_in_up_activity_title_sign_in)
                }
                // Hiding the shim lets touches reach the card in front again.
                ui.bannerShimView.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // Looks up the same toolbar view that is bound as ui.toolbar, now that the content view is
        // set.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        window.run {
            setBackgroundDrawableResource(R.color.darkGrey)
            // The enter transition is cleared, and shared elements are drawn in place rather than
            // in the window overlay.
            enterTransition = null
            sharedElementsUseOverlay = false
        }
        // Both form frames are now hidden; nothing later in onCreate makes either of them visible
        // again.
        ui.headerSection.formFrame.isVisible = false

        // Run on layout
        CommonUtils.runAfterPreDraw(ui.accountImageView, SignInBackgroundRunnable(this))

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        //
        // Setup for sign in with Google
        val googleSignInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_in_id_token))
                .requestEmail()
                .build()
        // Apply the settings and create the client
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)

        // Log the last signed-in Google account, if any
        val googleUser: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this)
        // The last account is only logged; it neither signs the user in nor skips this screen.
        if (googleUser != null) {
            Log.i(localClassName, buildString {
                append("A Google user was logged in:")
            })
            Log.i(localClassName, buildString {
                append("Google user: " + googleUser.id)
                append(", DisplayName: " + googleUser.displayName)
                append(", FirstName: " + googleUser.givenName)
                append(", LastName: " + googleUser.familyName)
                append(", Email: " + googleUser.email)
                append(", Account: " + googleUser.account?.name)
                append(" / " + googleUser.account?.type)
                append(", Avatar: " + googleUser.photoUrl)
            })
        }

        // Temporary file for the avatar photo; remove any leftover from a previous session
        tmpPhotoFile = File(WorkspaceFiles.internalTempDirectory(this), "avatar.jpg")
        // delete() returns false when no file exists; the result is ignored, so a first launch
        // goes on normally.
        tmpPhotoFile.delete()

        // Set the button listeners
        ui.headerSection.signUpButton.setOnClickListener(SignInClickListener(this))
        ui.footerSection.signInButton.setOnClickListener(SignInUpClickListener(this))
        ui.resendEmailButton.setOnClickListener(SignInResendClickListener(this))
        // Typing any character clears the email error. A change that leaves the field empty keeps
        // the error shown, so only input dismisses it.
        ui.headerSection.emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    ui.headerSection.emailLayout.isErrorEnabled = false
                }
            }
        })
        ui.headerSection.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    ui.headerSection.passwordLayout.isErrorEnabled = false
                }
            }
        })
        ui.headerSection.signInButton.setOnClickListener(SignInValidationListener(this))
        ui.headerSection.resetPasswordButton.setOnClickListener(ResetPasswordClickListener(this))
        ui.headerSection.signInWithGoogleButton.setOnClickListener(GoogleSignInClickListener(this))
        ui.headerSection.signInWithFacebookButton.setOnClickListener(SocialLoginUnavailableClickListener2(this))
        ui.headerSection.signInWithTwitterButton.setOnClickListener(SocialLoginUnavailableClickListener(this))
        // The follow button's listener gets this activity, through which it can read the
        // authScreen value last stored by showMessage.
        ui.followButton.setOnClickListener(SignInTypeClickListener(this))
        ui.footerSection.avatarView.setOnClickListener(PhotoCaptureClickListener(this))
        // Same rule for each sign-up field: any change that leaves the field non-empty turns off
        // that layout's error.
        ui.footerSection.usernameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    ui.footerSection.usernameLayout.isErrorEnabled = false
                }
            }
        })
        ui.footerSection.emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    ui.footerSection.emailLayout.isErrorEnabled = false
                }
            }
        })
        ui.footerSection.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    ui.footerSection.passwordLayout.isErrorEnabled = false
                }
            }
        })
        ui.footerSection.passwordConfirmationInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!s.isNullOrEmpty()) {
                    ui.footerSection.passwordConfirmationLayout.isErrorEnabled = false
                }
            }
        })
        ui.footerSection.signUpButton.setOnClickListener(SignUpClickListener(this))
    }
    // [END] onCreate()


    // [START] onOptionsItemSelected()
    /**
     * This method is invoked when an item in the options menu has been selected.
     *
     * @param item The item that has been selected. This cannot be `null`.
     *
     * @return boolean Return `false` to allow normal menu processing to proceed, `true` to consume it here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate; it exits the same way as back.
        when (item.itemId) {
            android.R.id.home -> {
                finishWithResult(DEFAULT_RESULT)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
    // [END] onOptionsItemSelected()

    // [START] onScreenChanged()
    override fun onScreenChanged(heightDiff: Int) {
        // The bottom padding follows heightDiff, so 600 pads the container by 600 pixels. When the
        // difference returns to 0, the padding clears and the app bar expands again with
        // animation.
        ui.bannerFrame.setPadding(0, 0, 0, heightDiff)
        if (heightDiff == 0) {
            ui.appBar.setExpanded(true, true)
        }
    }
    // [END] onScreenChanged()

    // [START] flipCards()
    fun flipCards() {
        // Toggled first, so isSignUpShown already names the destination card while targets are
        // chosen and when the end listener runs.
        isSignUpShown = !isSignUpShown
        // Both frames and both cards are made visible, so both faces exist during the flip; the
        // flip-in end listener hides the one left behind.
        ui.headerSection.formFrame.visibility = View.VISIBLE
        ui.footerSection.formFrame.visibility = View.VISIBLE
        ui.headerSection.card.visibility = View.VISIBLE
        ui.footerSection.card.visibility = View.VISIBLE
        ui.bannerShimView.visibility = View.VISIBLE
        if (isSignUpShown) {
            // Toward sign-up, the sign-in frame runs the flip-in set's first child from 0 to -180
            // and the sign-up frame runs the flip-out set's second child from 180 to 0. Only these
            // two children get new values; the others keep their values from the resources.
            flipInAnimator.setTarget(ui.headerSection.formFrame)
            flipOutAnimator.setTarget(ui.footerSection.formFrame)
            (flipInAnimator.childAnimations[0] as ObjectAnimator).run {
                setFloatValues(
                        0f, -180f
                )
            }
            (flipOutAnimator.childAnimations[1] as ObjectAnimator).run {
                setFloatValues(
                        180f, 0f
                )
            }
        } else {
            // Back toward sign-in, the signs are mirrored: the sign-up frame goes from 0 to 180
            // and the sign-in frame from -180 to 0, so the flip turns the other way.
            flipInAnimator.setTarget(ui.footerSection.formFrame)
            flipOutAnimator.setTarget(ui.headerSection.formFrame)
            (flipInAnimator.childAnimations[0] as ObjectAnimator).run {
                setFloatValues(
                        0f, 180f
                )
            }
            (flipOutAnimator.childAnimations[1] as ObjectAnimator).run {
                setFloatValues(
                        -180f, 0f
                )
            }
        }
        // The start is handed to runAfterPreDraw on the sign-in frame, after all targets and
        // values above are set.
        CommonUtils.runAfterPreDraw(ui.headerSection.formFrame, StartFlipAnimationsRunnable(this))
    }
    // [END] flipCards()

    // [START] showError()
    fun showError(@NonNull e: java.lang.Exception, @NonNull action: AuthScreen) {
        // By default, the icon is the bug and the generic text has its " ($1)" replaced by the
        // exception message in parentheses, or removed when there is none. For example, the
        // message timeout gives "... (timeout)". If the string lacks that exact placeholder, it
        // shows unchanged.
        var drawable: Int = R.drawable.ic_bug_grey_big
        var messageFormat = getString(R.string.sign_in_up_activity_message_error_unexpected_error)
        var message = messageFormat.replace(" ($1)", e.message?.let { " ($it)" } ?: "")
        var fixKnownIssue = false
        e.printStackTrace()
        // Google Play services errors keep the generic text, but show the name
        // GoogleSignInStatusCodes gives the status code instead of the exception message.
        if (e is com.google.android.gms.common.api.ApiException) {
            val code: Int = e.statusCode
            message = messageFormat.replace(
                    " ($1)", GoogleSignInStatusCodes.getStatusCodeString(code)?.let { " ($it)" } ?: ""
            )
        } else if (e is ApiException) {
            println("e.errorCode: ${e.errorCode}")
            // The error codes are told apart by their position in the API's error code enum
            val code: Int = e.errorCode.ordinal
            // Ordinal 9 is the only case that sets fixKnownIssue. Ordinals 8 and 10 keep the bug
            // icon, 4 and 7 share the keys icon, and any other ordinal keeps the generic text with
            // the exception message. Inserting or reordering entries in that enum changes which
            // message each error gets.
            if (code == 9) {
                message = getString(R.string.sign_in_up_activity_message_error_email_not_confirmed)
                drawable = R.drawable.ic_keys_grey_big
                fixKnownIssue = true
            } else if (code == 8) {
                message = getString(R.string.sign_in_up_activity_message_error_email_already_exists)
                drawable = R.drawable.ic_bug_grey_big
            } else if (code == 10) {
                message =
                        getString(R.string.sign_in_up_activity_message_error_already_sent_confirmation_email_recently)
                drawable = R.drawable.ic_bug_grey_big
            } else if ((code == 4) || (code == 7)) {
                message =
                        getString(R.string.sign_in_up_activity_message_error_wrong_username_password)
                drawable = R.drawable.ic_keys_grey_big
            }
        } else if ((e is ConnectException) && !CommonUtils.isNetworkAvailable(this)) {
            message = getString(R.string.sign_in_up_activity_message_error_no_connection_error)
            drawable = R.drawable.ic_cactus_grey_big
        }
        // runOnUiThread lets showError be called from a background thread; on the UI thread the
        // runnable runs at once.
        runOnUiThread(
                ShowErrorRunnable(
                        this, drawable, message, action, fixKnownIssue
                )
        )
    }
    // [END] showError()

    // [START] finishWithResult()
    fun finishWithResult(resultCode: Int) {
        // The result Intent carries ACTIVITY_NAME set to SignInUpActivity, whatever the result
        // code.
        setResult(resultCode, Intent().apply {
            putExtra("ACTIVITY_NAME", "SignInUpActivity")
        })
        // The cards container fades to transparent over 75 ms, and finishAfterTransition runs only
        // when that fade ends.
        ui.bannerFrame.animate().alpha(0f).setDuration(75).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                finishAfterTransition()
            }
        })
    }
    // [END] finishWithResult()


    companion object {
        /**
         * 0 is the same value as Activity.RESULT_CANCELED; both back and up finish with it.
         */
        const val DEFAULT_RESULT = 0
    }
}

// The layout's names for the views of the two Java view bindings (their fields keep generic names,
// in the same constructor order; the layout's messageButton is the binding's followButton)
private val ProfileHeaderBinding.accountImageView get() = coverImage
private val ProfileHeaderBinding.bannerShimView get() = dividerView
private val ProfileHeaderBinding.messageContainer get() = statsRow
private val ProfileHeaderBinding.messageDescriptionTextView get() = nameText
private val ProfileHeaderBinding.messageImageView get() = badgeImage
private val ProfileHeaderBinding.messageTitleTextView get() = bioText
private val ProfileHeaderBinding.progressBarContainer get() = detailsPanel
private val ProfileHeaderBinding.progressBarMessageTextView get() = locationText
/**
 * By this mapping, the binding's own messageButton field holds the layout's resendEmailButton, not
 * the layout's messageButton.
 */
private val ProfileHeaderBinding.resendEmailButton get() = messageButton
private val ProfileHeaderBinding.secondaryCardView get() = infoCard
private val EditProfileBinding.card get() = formCard
private val EditProfileBinding.emailInput get() = firstNameInput
private val EditProfileBinding.emailLayout get() = firstNameLayout
private val EditProfileBinding.passwordInput get() = lastNameInput
private val EditProfileBinding.passwordLayout get() = lastNameLayout
private val EditProfileBinding.resetPasswordButton get() = errorText
private val EditProfileBinding.signInButton get() = saveButton
/**
 * The three social login buttons map to the binding's three CircleImageView fields, in the order
 * the builder's arguments use.
 */
private val EditProfileBinding.signInWithFacebookButton get() = photoView
private val EditProfileBinding.signInWithGoogleButton get() = badgeView
private val EditProfileBinding.signInWithTwitterButton get() = thumbView
private val EditProfileBinding.signUpButton get() = hintText
