package app.ui.callbacks;

import com.at.prironor.activity.UserProfileActivity;

public final class UserProfileResultCallback implements e.a.e.b_2 {
    
    public final UserProfileActivity activity;
    
    public UserProfileResultCallback(final UserProfileActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The result value is ignored; any result reloads the user shown.
     */
    @Override
    public final void a(final Object result) {
        activity.showUser();
    }
    
}
