/*
 * Turns on uniform text auto-sizing for the fragment's title view, with sizes from 16 to 24 in
 * steps of 1.
 */
package app.map.ui;

import android.os.Build;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.AutoSizeableTextView;

import kotlin.jvm.internal.Intrinsics;

public final class AutoSizeTitleTask implements Runnable {
    public final MapFragment owner;

    public AutoSizeTitleTask(MapFragment owner) {
        this.owner = owner;
    }

    @Override public final void run() {
        MapFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        AppCompatTextView appCompatTextView = owner.binding.title;
        // From API 27 the platform TextView method is called directly. On older versions the call
        // goes through the AutoSizeableTextView interface, and a view without that interface is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= 27) {
            appCompatTextView.setAutoSizeTextTypeUniformWithConfiguration(
                    16, 24, 1, 2);
        }
        else if (appCompatTextView instanceof AutoSizeableTextView){
            ((AutoSizeableTextView) appCompatTextView).setAutoSizeTextTypeUniformWithConfiguration(
                    16, 24, 1, 2);
        }
    }
}
