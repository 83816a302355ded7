/*
 * Reloads the activity's route list and then shows a long toast with the message in a shared
 * Kotlin ObjectRef, if one was set. The ref's element is read when run, not at construction, so a
 * message written after this object is created is still shown.
 */
package app.ui.callbacks;

import android.widget.Toast;

import com.at.prironor.activity.UserRoutesManagementActivity;

import kotlin.jvm.internal.Ref;

public final class ShowErrorToastRunnable implements Runnable {
    public final UserRoutesManagementActivity activity;
    public final Ref.ObjectRef errorMessage; // kotlin.jvm.internal.Ref$ObjectRef<*>

    public ShowErrorToastRunnable(UserRoutesManagementActivity a, Ref.ObjectRef m) {
        activity = a;
        errorMessage = m;
    }

    @Override
    public final void run() {
        final UserRoutesManagementActivity ac = activity;
        final Ref.ObjectRef em = errorMessage;
        ac.reloadRoutes();
        // A null element means there is no error to show, and only the reload happens.
        if (em.element != null)
            Toast.makeText(ac, (CharSequence) em.element, Toast.LENGTH_LONG).show();
    }
}
