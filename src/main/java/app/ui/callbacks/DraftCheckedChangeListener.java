/*
 * Keeps the route's publication state in step with the draft checkbox: checking it marks the route
 * DRAFT, unchecking it marks it WAITING_FOR_REVIEW, and in both cases the upload button is
 * re-evaluated.
 */
package app.ui.callbacks;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.at.prironor.activity.UploadRouteActivity;
import com.at.prironor.model.entity.Route;

public final class DraftCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final RouteUploadFragment fragment;

    public DraftCheckedChangeListener( RouteUploadFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged( CompoundButton buttonView,
                                        boolean isChecked ) {
        androidx.fragment.app.FragmentActivity hostActivity = fragment.getActivity();
        UploadRouteActivity activity;
        // When the host is not an UploadRouteActivity, including a null host, the change is
        // ignored and neither the route nor the button is touched.
        if ( hostActivity instanceof UploadRouteActivity ) {
            activity = (UploadRouteActivity) hostActivity;
        } else {
            activity = null;
        }
        if ( activity != null ) {
            if ( isChecked ) {
                activity.getUploadViewModel().getRoute().setPublicationState( Route.PublicationState.DRAFT );
                CheckBox sendAsDraftCheckBox = fragment.sendAsDraftCheckBox;
                // Upload is allowed when sending as draft or when the form has no errors; for
                // example, with errors present and draft unchecked it is disabled.
                fragment.setUploadEnabled( sendAsDraftCheckBox.isChecked() || !fragment.hasErrors() );
            } else {
                activity.getUploadViewModel().getRoute().setPublicationState( Route.PublicationState.WAITING_FOR_REVIEW );
                CheckBox sendAsDraftCheckBox = fragment.sendAsDraftCheckBox;
                fragment.setUploadEnabled( sendAsDraftCheckBox.isChecked() || !fragment.hasErrors() );
            }
        }
    }
}
