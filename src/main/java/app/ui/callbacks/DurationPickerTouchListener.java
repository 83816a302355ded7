/*
 * On touch release, reads the route duration from the hosting UploadRouteActivity's upload view
 * model and opens a DurationPickerDialog seeded with it. The value goes into the dialog's
 * arguments under "EXTRA_DURATION", and the dialog is shown in the fragment's child fragment
 * manager under a fixed tag.
 */
package app.ui.callbacks;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.at.prironor.activity.UploadRouteActivity;

import app.ui.dialog.DurationPickerDialog;
import kotlin.Pair;

public final class DurationPickerTouchListener implements View.OnTouchListener {
    public final RouteListFragment fragment;

    public DurationPickerTouchListener(RouteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        final RouteListFragment fr = fragment;
        int value = 0;

        // Only ACTION_UP opens the dialog, so one tap shows it once rather than on each down or
        // move event.
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            FragmentActivity activity = fr.getActivity();
            // If the fragment is detached or hosted by another activity, ac is null and the touch
            // does nothing.
            UploadRouteActivity ac = (activity instanceof UploadRouteActivity) ? (UploadRouteActivity) activity : null;
            if (ac != null) {
                Integer v2 = ac.getUploadViewModel().getRoute().getDuration();
                // A route with no duration set is shown as 0; for example, null becomes 0 in the
                // picker.
                value = (v2 == null) ? 0 : v2;
                String tmp = "test: " + value;
                System.out.println(tmp);
                DurationPickerDialog  dialog = new DurationPickerDialog();
                Pair[] pairs = new Pair[1];
                pairs[0] = new Pair<>("EXTRA_DURATION", value);
                dialog.setArguments(androidx.core.os.BundleKt.bundleOf(pairs));
                dialog.show(fr.getChildFragmentManager(), "DURATION_PICKER_DIALOG");
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
