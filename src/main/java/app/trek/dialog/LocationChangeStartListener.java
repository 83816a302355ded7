/*
 * On a tap of the dialog's primary button, switches WorkspaceChangeDialog to its INITIALISING step
 * and starts WorkspaceLocationChangeService with the from and to locations as extras.
 */
package app.trek.dialog;

import android.content.Intent;
import android.view.View;

import com.at.prironor.service.WorkspaceLocationChangeService;

public final class LocationChangeStartListener implements View.OnClickListener
{
    public final WorkspaceChangeDialog fragment;
    
    public LocationChangeStartListener(WorkspaceChangeDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final WorkspaceChangeDialog fragment = this.fragment;
        fragment.showStep(WorkspaceChangeDialog.WorkspaceChangeStep.INITIALISING);
        final Intent intent = new Intent(fragment.getActivity(), WorkspaceLocationChangeService.class);
        intent.putExtra("EXTRA_FROM_LOCATION", fragment.fromLocation);
        intent.putExtra("EXTRA_TO_LOCATION", fragment.toLocation);
        // getActivity() must be non-null here, because startService is called on it directly.
        fragment.getActivity().startService(intent);
    }
}
