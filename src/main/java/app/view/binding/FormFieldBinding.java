package app.view.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds a labelled text input, meaning the label, the edit field and its TextInputLayout. All
 * three references are final.
 */
public final class FormFieldBinding {
  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Each parameter has a distinct type, so a misordered call is caught at compile time.
   */
  public FormFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView labelText,
      @NonNull TextInputEditText inputField, @NonNull TextInputLayout inputLayout) {
    this.labelText = labelText;
    this.inputField = inputField;
    this.inputLayout = inputLayout;
  }

}
