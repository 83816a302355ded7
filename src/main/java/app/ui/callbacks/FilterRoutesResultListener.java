package app.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.at.prironor.activity.MainActivity2;

public final class FilterRoutesResultListener implements FragmentResultListener {
    public final MainActivity2 activity;
    public FilterRoutesResultListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        MainActivity2 this$0 = activity;

        this$0.getMapDelegate().refreshRoutesInBox();
    }
}
