/*
 * Handles the result of the custom-circle prompt dialog. A positive answer shows the circle and
 * opens a confirm dialog that either undoes the choice or moves on to setting the radius.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.R;

import app.ui.dialog.report.ButtonDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class GpsResultListener implements FragmentResultListener {
    public final /* synthetic */ CustomCircleDelegate owner;

    public /* synthetic */ GpsResultListener(CustomCircleDelegate customCircleDelegate) {
        this.owner = customCircleDelegate;
    }

    public final void onFragmentResult(String requestKey, Bundle bundle) {
        CustomCircleDelegate customCircleDelegate = this.owner;
        Intrinsics.checkNotNullParameter(customCircleDelegate, "this$0");
        Intrinsics.checkNotNullParameter(requestKey, "$noName_0");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        // The clicked button arrives as a serializable under "RESULT_CLICKED_BUTTON". A missing
        // value makes the following check throw.
        ButtonDialogFragment.ButtonType clickedButtonType = (ButtonDialogFragment.ButtonType) bundle.getSerializable("RESULT_CLICKED_BUTTON");
        Intrinsics.checkNotNullExpressionValue(clickedButtonType, "getClickedButtonType(bundle)");
        // Any other button leaves the circle and dialogs untouched.
        if (clickedButtonType == ButtonDialogFragment.ButtonType.POSITIVE) {
            // The circle is made visible before the confirm dialog opens. Cancel then hides it
            // again through ResetStateRunnable, and OK runs CircleRadiusDialogTask.
            customCircleDelegate.setCustomCircleVisible(true);
            MapFragment additionalInfoDelegate = customCircleDelegate.activity.getAdditionalInfoDelegate();
            additionalInfoDelegate.showConfirmDialog(true, R.string.main_activity_custom_circle_setup_additionnal_info_message, R.string.common_cancel, new ResetStateRunnable(customCircleDelegate), R.string.common_ok, new CircleRadiusDialogTask(customCircleDelegate));
        }
    }
}
