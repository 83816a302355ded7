package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.at.prironor.model.entity.RouteStep;

import app.gallery.RouteStepsAdapter;
import app.map.tile.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RoutePhotoResultCallback implements ActivityResultCallback<ActivityResult> {
    public final UploadRoutePageFragment fragment;
    public RoutePhotoResultCallback(UploadRoutePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(ActivityResult obj) {
        UploadRoutePageFragment this$0 = fragment;
        ActivityResult result = (ActivityResult) obj;
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // A null result Intent ends the callback with no change unless the result code reports
        // success, as a camera capture into the temporary file returns no Intent.
        if (data != null || resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = this$0.requireActivity();
            File tmpPhotoFile = this$0.tmpPhotoFile;
            if (tmpPhotoFile == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmpPhotoFile");
                throw null;
            }
            // Both the result code and the possibly null Intent are passed on, so loadPhotoBitmap
            // chooses between the temporary file and the returned data.
            Bitmap bitmap = AppUtils.loadPhotoBitmap(activity, resultCode, tmpPhotoFile, data);
            RouteStepsAdapter routeStepsAdapter = this$0.routeStepsAdapter;
            if (routeStepsAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("routeStepsAdapter");
                throw null;
            }
            // getOrNull returns null for an index outside the list; for example, pendingStepIndex
            // 5 with three steps gives null, and the photo is dropped instead of throwing.
            RouteStep routeStep = CollectionsKt.getOrNull(routeStepsAdapter.steps, this$0.pendingStepIndex);

            // Nothing is written unless there is both a decoded bitmap and an existing step.
            if (bitmap != null && routeStep != null) {
                try {
                    // The next photo file is requested only once a photo is certain to be saved.
                    File file = this$0.getNextPhotoFile();
                    // Quality 60 on the 0 to 100 JPEG scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, new FileOutputStream(file));
                    routeStep.getPhotosUrls().add("file://" + file.getAbsolutePath());

                    RecyclerView.Adapter adapter = this$0.routeStepsAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("routeStepsAdapter");
                        throw null;
                    }
                    // The whole list is refreshed here, not just the changed step.
                    adapter.notifyDataSetChanged();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

            }
        }
    }
}
