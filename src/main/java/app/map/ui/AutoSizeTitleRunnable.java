/*
 * Applies uniform auto-sizing to the map fragment's title view so long titles shrink to fit
 * instead of overflowing.
 */
package app.map.ui;

import android.os.Build;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.AutoSizeableTextView;

import kotlin.jvm.internal.Intrinsics;

public final class AutoSizeTitleRunnable implements Runnable {
    public final /* synthetic */ MapFragment owner;

    public /* synthetic */ AutoSizeTitleRunnable(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    public final void run() {
        MapFragment mapFragment = this.owner;
        Intrinsics.checkNotNullParameter(mapFragment, "this$0");
        AppCompatTextView appCompatTextView = mapFragment.binding.titleTextView;
        // Both branches apply the same setting: text sizes from 18 down to 14 in steps of 1,
        // giving five sizes (14 to 18). Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the sizes are in
        // sp.
        if (Build.VERSION.SDK_INT >= 27) {
            appCompatTextView.setAutoSizeTextTypeUniformWithConfiguration(14, 18, 1, 2);
        } else if (appCompatTextView instanceof AutoSizeableTextView) {
            appCompatTextView.setAutoSizeTextTypeUniformWithConfiguration(14, 18, 1, 2);
        }
    }
}
