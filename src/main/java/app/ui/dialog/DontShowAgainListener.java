/*
 * Button handler for the did-you-know popup that records, when the checkbox is ticked, that this
 * popup type must no longer be shown.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import app.mapdb.AppPreferences;

public final class DontShowAgainListener
        implements
        DialogInterface.OnClickListener
{
    private final DidYouKnowDialog            fragment;
    private final AppPreferences.TutorialStep popupType;
    private final CheckBox                    checkBox;

    public DontShowAgainListener(DidYouKnowDialog argFragment, AppPreferences.TutorialStep dontShowAgainPopup, CheckBox argCheckBox)
    {
        this.fragment  = argFragment;
        this.popupType = dontShowAgainPopup;
        this.checkBox  = argCheckBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Nothing is written without an activity to reach the preferences or without a popup type
        // to build the key from.
        if (fragment.getActivity()!=null && popupType!=null)
        {
            if (checkBox.isChecked())
            {
                // The key is the prefix plus the enum constant's name, so a step named X gives
                // MUST_SHOW_DID_YOU_KNOW_POPUP.X; an unticked box leaves the stored value as it
                // was.
                String key = "MUST_SHOW_DID_YOU_KNOW_POPUP." + popupType.name();

                SharedPreferences.Editor editor = AppPreferences.getPreferencesEditor(fragment.getActivity());
                    editor.putBoolean(key, false);
                editor.commit();
            }
        }
    }
}
