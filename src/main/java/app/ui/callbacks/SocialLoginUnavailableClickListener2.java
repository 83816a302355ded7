/*
 * Click handler for the social login buttons that are unavailable. Every click shows a long toast
 * with a fixed message and does nothing else, and the clicked view is not inspected.
 */
package app.ui.callbacks;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.at.prironor.R;
import com.at.prironor.activity.SignInUpActivity;

public final class SocialLoginUnavailableClickListener2 implements View.OnClickListener
{
    @NonNull private final SignInUpActivity activity;

    public SocialLoginUnavailableClickListener2(@NonNull SignInUpActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        SignInUpActivity activity = this.activity;
        Toast.makeText(activity, R.string.sign_in_up_activity_sign_in_card_unavailable_social_logins_toast,
                Toast.LENGTH_LONG).show();
    }
}
