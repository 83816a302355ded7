/*
 * Sets the text field of an EditTextPreference, each time it is bound, to accept only signed
 * numbers, so digits and a minus sign can be typed.
 */
package app.preferences.callbacks;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Restricts the text edited through an {@link EditTextPreference} to signed numbers.
 */
public final class PasswordInputTypeConfigurer implements EditTextPreference.OnBindEditTextListener {

    /**
     * The class keeps no state, so one shared instance can serve every preference.
     */
    public static final PasswordInputTypeConfigurer INSTANCE = new PasswordInputTypeConfigurer();
    @Override
    public void onBindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}
