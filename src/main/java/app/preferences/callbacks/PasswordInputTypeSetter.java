package app.preferences.callbacks;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Restricts the text edited through an {@link EditTextPreference} to signed numbers.
 */
public final class PasswordInputTypeSetter implements EditTextPreference.OnBindEditTextListener {

    public static final PasswordInputTypeSetter INSTANCE = new PasswordInputTypeSetter();
    @Override
    public void onBindEditText(EditText editText) {
        // Number class with the signed flag accepts digits and a leading minus; decimal points
        // stay rejected.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}
