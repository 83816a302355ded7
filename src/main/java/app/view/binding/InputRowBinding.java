package app.view.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds two text inputs and a label. Only the second input has its TextInputLayout exposed.
 */
public final class InputRowBinding {
  @NonNull
  public final TextInputEditText firstInput;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextInputEditText secondInput;

  @NonNull
  public final TextInputLayout secondLayout;

  /**
   * firstInput and secondInput are both TextInputEditText, so their order alone decides which
   * field each lands in.
   */
  public InputRowBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText firstInput,
      @NonNull TextView labelText, @NonNull TextInputEditText secondInput,
      @NonNull TextInputLayout secondLayout) {
    this.firstInput = firstInput;
    this.labelText = labelText;
    this.secondInput = secondInput;
    this.secondLayout = secondLayout;
  }

}
