/*
 * Dismisses WorkspaceChangeDialog, restarts MainActivity2 with an EXIT extra, then finishes the
 * current activity.
 */
package app.trek.dialog;

import android.content.Intent;
import android.view.View;

import com.at.prironor.activity.MainActivity2;

public final class ExitAppClickListener implements View.OnClickListener
{
    public final WorkspaceChangeDialog fragment;
    
    public ExitAppClickListener(WorkspaceChangeDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final WorkspaceChangeDialog fragment = this.fragment;
        fragment.dismiss();
        final Intent intent = new Intent(fragment.getActivity(), MainActivity2.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity2 instance is
        // reused and the activities above it are closed.
        intent.setFlags(67108864);
        intent.putExtra("EXIT", true);
        fragment.startActivity(intent);
        // getActivity() is null-checked before finish.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
