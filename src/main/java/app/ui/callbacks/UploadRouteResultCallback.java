package app.ui.callbacks;

import com.at.prironor.activity.MainActivity2;

public final class UploadRouteResultCallback implements e.a.e.b_2 {
    public final MainActivity2 activity;

    public UploadRouteResultCallback(MainActivity2 activity){
        this.activity = activity;
    }

    @Override public final void a(Object object) {
        e.a.e.a result = (e.a.e.a) object;
        // The content is refreshed only when i equals 2. Other values are ignored.
        if (result.i == 2) {
            activity.refreshContent();
        }
    }
}
