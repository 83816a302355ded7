/*
 * Fragment result listener that ignores the request key and the bundle. It makes the profile
 * activity rebuild its options menu via invalidateOptionsMenu.
 */
package app.ui.callbacks;

import androidx.fragment.app.FragmentResultListener;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.at.prironor.activity.UserProfileActivity;

public final class UserProfileMenuRefreshListener implements FragmentResultListener
{
    @NonNull private final UserProfileActivity activity;

    public UserProfileMenuRefreshListener(@NonNull UserProfileActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(@NonNull String noName_0, @NonNull Bundle noName_1)
    {
        activity.invalidateOptionsMenu();
    }
}
