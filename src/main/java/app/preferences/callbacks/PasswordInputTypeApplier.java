package app.preferences.callbacks;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Restricts the text edited through an {@link EditTextPreference} to signed numbers.
 */
public final class PasswordInputTypeApplier implements EditTextPreference.OnBindEditTextListener {

    public static final PasswordInputTypeApplier INSTANCE = new PasswordInputTypeApplier();
    @Override
    public void onBindEditText(EditText editText) {
        // Number class with the signed flag: digits and a leading minus are accepted, but no
        // decimal point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}
