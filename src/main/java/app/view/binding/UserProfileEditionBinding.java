/*
 * Maps the profile edition screen layout onto typed, final view fields: the app bar with its
 * header image, a message panel, a progress container, and a form with avatar, username, e-mail
 * and password inputs. A caller gets a binding either from inflate, which creates
 * R.layout.user_profile_edition and passes its root to bind, or by calling bind directly on a view
 * tree it already has. bind looks up every child by id from the root and casts it, and the
 * constructor stores the references unchanged. Nothing here shows or hides the panels, so the
 * caller decides which of the message, progress and form views is visible.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.at.prironor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the profile edition screen: the header, the message and progress panels and the form (avatar, username, e-mail and password).
 */
public final class UserProfileEditionBinding {
  /**
   * This is the view that bind receives, not a view looked up by id, so the layout's top element
   * must be a CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CircleImageView avatarImageView;

  @NonNull
  public final MaterialButton changeAvatarButton;

  @NonNull
  public final ImageView changeAvatarButtonIcon;

  /**
   * The checkbox and changePasswordContainer are separate fields, and this class keeps no link
   * between them. Any showing of the container when the box is checked is up to the caller.
   */
  @NonNull
  public final CheckBox changePasswordCheckBox;

  @NonNull
  public final LinearLayout changePasswordContainer;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final ImageView headerImageView;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final MaterialButton messageButton;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final TextView messageDescriptionTextView;

  @NonNull
  public final ImageView messageImageView;

  @NonNull
  public final TextView messageTitleTextView;

  /**
   * Each password input comes as an edit text plus its TextInputLayout. Text is read from the edit
   * text, while error and hint display belong to the layout.
   */
  @NonNull
  public final TextInputEditText newPasswordEditText;

  @NonNull
  public final TextInputLayout newPasswordInputLayout;

  @NonNull
  public final TextInputEditText passwordConfirmationEditText;

  @NonNull
  public final TextInputLayout passwordConfirmationInputLayout;

  @NonNull
  public final FrameLayout progressBarContainer;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton setAvatarButton;

  @NonNull
  public final TextInputEditText usernameEditText;

  @NonNull
  public final TextInputLayout usernameInputLayout;

  /**
   * After root, the parameters are in alphabetical order of their ids and must match the order in
   * bind. Many share a type, such as MaterialButton or TextInputEditText, so a swap would compile
   * and wire the wrong views.
   */
  public UserProfileEditionBinding(@NonNull CoordinatorLayout root, @NonNull AppBarLayout appBarLayout, @NonNull CircleImageView avatarImageView, @NonNull MaterialButton changeAvatarButton, @NonNull ImageView changeAvatarButtonIcon, @NonNull CheckBox changePasswordCheckBox, @NonNull LinearLayout changePasswordContainer, @NonNull TextInputEditText emailEditText, @NonNull TextInputLayout emailInputLayout, @NonNull LinearLayout formContainer, @NonNull ImageView headerImageView, @NonNull LinearLayout mainContainer, @NonNull MaterialButton messageButton, @NonNull LinearLayout messageContainer, @NonNull TextView messageDescriptionTextView, @NonNull ImageView messageImageView, @NonNull TextView messageTitleTextView, @NonNull TextInputEditText newPasswordEditText, @NonNull TextInputLayout newPasswordInputLayout, @NonNull TextInputEditText passwordConfirmationEditText, @NonNull TextInputLayout passwordConfirmationInputLayout, @NonNull FrameLayout progressBarContainer, @NonNull MaterialButton saveButton, @NonNull MaterialButton setAvatarButton, @NonNull TextInputEditText usernameEditText, @NonNull TextInputLayout usernameInputLayout) {
    this.root = root;
    this.appBarLayout = appBarLayout;
    this.avatarImageView = avatarImageView;
    this.changeAvatarButton = changeAvatarButton;
    this.changeAvatarButtonIcon = changeAvatarButtonIcon;
    this.changePasswordCheckBox = changePasswordCheckBox;
    this.changePasswordContainer = changePasswordContainer;
    this.emailEditText = emailEditText;
    this.emailInputLayout = emailInputLayout;
    this.formContainer = formContainer;
    this.headerImageView = headerImageView;
    this.mainContainer = mainContainer;
    this.messageButton = messageButton;
    this.messageContainer = messageContainer;
    this.messageDescriptionTextView = messageDescriptionTextView;
    this.messageImageView = messageImageView;
    this.messageTitleTextView = messageTitleTextView;
    this.newPasswordEditText = newPasswordEditText;
    this.newPasswordInputLayout = newPasswordInputLayout;
    this.passwordConfirmationEditText = passwordConfirmationEditText;
    this.passwordConfirmationInputLayout = passwordConfirmationInputLayout;
    this.progressBarContainer = progressBarContainer;
    this.saveButton = saveButton;
    this.setAvatarButton = setAvatarButton;
    this.usernameEditText = usernameEditText;
    this.usernameInputLayout = usernameInputLayout;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * parent and the caller places it, for example with setContentView.
   */
  @NonNull
  public static UserProfileEditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileEditionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is always false at this call, so the inflater returns the inflated root
    // itself. Attaching, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.user_profile_edition, parent, false);
    if (attachToParent) {
      // addView needs a non-null parent, so passing attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileEditionBinding bind(@NonNull View rootView) {
    // Each lookup searches the whole tree under rootView, so every id should be unique there. With
    // a duplicate id, findViewById returns the first match it meets in the tree.
    return new UserProfileEditionBinding(
        (CoordinatorLayout) rootView,
        (AppBarLayout) rootView.findViewById(R.id.appBarLayout),
        (CircleImageView) rootView.findViewById(R.id.avatarImageView),
        (MaterialButton) rootView.findViewById(R.id.changeAvatarButton),
        (ImageView) rootView.findViewById(R.id.changeAvatarButtonIcon),
        (CheckBox) rootView.findViewById(R.id.changePasswordCheckBox),
        (LinearLayout) rootView.findViewById(R.id.changePasswordContainer),
        (TextInputEditText) rootView.findViewById(R.id.emailEditText),
        (TextInputLayout) rootView.findViewById(R.id.emailInputLayout),
        (LinearLayout) rootView.findViewById(R.id.formContainer),
        (ImageView) rootView.findViewById(R.id.headerImageView),
        (LinearLayout) rootView.findViewById(R.id.mainContainer),
        (MaterialButton) rootView.findViewById(R.id.messageButton),
        (LinearLayout) rootView.findViewById(R.id.messageContainer),
        (TextView) rootView.findViewById(R.id.messageDescriptionTextView),
        (ImageView) rootView.findViewById(R.id.messageImageView),
        (TextView) rootView.findViewById(R.id.messageTitleTextView),
        (TextInputEditText) rootView.findViewById(R.id.newPasswordEditText),
        (TextInputLayout) rootView.findViewById(R.id.newPasswordInputLayout),
        (TextInputEditText) rootView.findViewById(R.id.passwordConfirmationEditText),
        (TextInputLayout) rootView.findViewById(R.id.passwordConfirmationInputLayout),
        (FrameLayout) rootView.findViewById(R.id.progressBarContainer),
        (MaterialButton) rootView.findViewById(R.id.saveButton),
        (MaterialButton) rootView.findViewById(R.id.setAvatarButton),
        (TextInputEditText) rootView.findViewById(R.id.usernameEditText),
        (TextInputLayout) rootView.findViewById(R.id.usernameInputLayout));
  }

}
