/*
 * Holds the views of a profile editing form inside a FrameLayout root: a card with first and last
 * name inputs and their TextInputLayout wrappers, an error text, a save button, three circular
 * images and a hint. Every view is passed to the constructor and stored once in a final field;
 * this class does no inflating or id lookup.
 */
package app.view.binding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public final class EditProfileBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final CardView formCard;

  @NonNull
  public final FrameLayout formFrame;

  @NonNull
  public final TextInputEditText firstNameInput;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final TextInputEditText lastNameInput;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final CircleImageView photoView;

  @NonNull
  public final CircleImageView badgeView;

  @NonNull
  public final CircleImageView thumbView;

  @NonNull
  public final TextView hintText;

  /**
   * Arguments are copied in order into the field of the same name. The name inputs share types
   * (two TextInputEditText and two TextInputLayout), as do the three CircleImageView arguments, so
   * a swapped pair compiles but points fields at the wrong views.
   */
  public EditProfileBinding(@NonNull FrameLayout root, @NonNull CardView formCard,
      @NonNull FrameLayout formFrame, @NonNull TextInputEditText firstNameInput,
      @NonNull TextInputLayout firstNameLayout, @NonNull TextInputEditText lastNameInput,
      @NonNull TextInputLayout lastNameLayout, @NonNull TextView errorText,
      @NonNull MaterialButton saveButton, @NonNull CircleImageView photoView,
      @NonNull CircleImageView badgeView, @NonNull CircleImageView thumbView,
      @NonNull TextView hintText) {
    this.root = root;
    this.formCard = formCard;
    this.formFrame = formFrame;
    this.firstNameInput = firstNameInput;
    this.firstNameLayout = firstNameLayout;
    this.lastNameInput = lastNameInput;
    this.lastNameLayout = lastNameLayout;
    this.errorText = errorText;
    this.saveButton = saveButton;
    this.photoView = photoView;
    this.badgeView = badgeView;
    this.thumbView = thumbView;
    this.hintText = hintText;
  }

}
