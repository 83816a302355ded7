package app.view.binding

import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Holds the sign-up card: the avatar, the card with its form frame, the username, e-mail and password
 * inputs with their layouts, and the sign-in and sign-up buttons. Built by the screen from its own
 * layout, with named arguments.
 */
class SignUpCardBinding(
        @JvmField val root: FrameLayout,
        @JvmField val avatarView: CircleImageView,
        @JvmField val card: CardView,
        @JvmField val formFrame: FrameLayout,
        @JvmField val emailInput: TextInputEditText,
        @JvmField val emailLayout: TextInputLayout,
        @JvmField val passwordConfirmationInput: TextInputEditText,
        @JvmField val passwordConfirmationLayout: TextInputLayout,
        @JvmField val passwordInput: TextInputEditText,
        @JvmField val passwordLayout: TextInputLayout,
        @JvmField val signInButton: TextView,
        @JvmField val signUpButton: MaterialButton,
        @JvmField val usernameInput: TextInputEditText,
        @JvmField val usernameLayout: TextInputLayout,
)
