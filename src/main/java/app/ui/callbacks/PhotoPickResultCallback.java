/*
 * Handles the result of picking or capturing a photo for the route upload fragment. It turns the
 * result into a bitmap with AppUtils.loadPhotoBitmap and saves it as a JPEG in a new file from the
 * fragment. It then adds the file URL to the gallery adapter and refreshes the gallery. The
 * fragment must already hold tmpPhotoFile and photosGalleryAdapter; if either is null, a Kotlin
 * UninitializedPropertyAccessException is thrown.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.map.tile.AppUtils;
import app.gallery.PhotoGalleryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PhotoPickResultCallback implements ActivityResultCallback<ActivityResult> {
    public final RouteListFragment fragment;

    public final void onActivityResult(ActivityResult obj) {
        RouteListFragment uploadRouteFragment = this.fragment;
        ActivityResult activityResult = obj;
        int i2 = activityResult.getResultCode();
        Intent intent = activityResult.getData();
        // A result with no data intent is ignored unless it reports success, as a camera capture
        // into the temporary file returns no Intent. The result code is passed to the loader
        // unchanged.
        if (intent != null || i2 == Activity.RESULT_OK) {
            androidx.fragment.app.FragmentActivity fragmentActivity = uploadRouteFragment.requireActivity();
            // This is the capture target file. It is passed to the loader together with the result
            // code and the intent.
            File file = uploadRouteFragment.tmpPhotoFile;
            if (file == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tmpPhotoFile");
                throw null;
            }
            // A null bitmap ends handling with no change to the gallery.
            Bitmap loadPhotoBitmap = AppUtils.loadPhotoBitmap(fragmentActivity, i2, file, intent);
            if (loadPhotoBitmap != null) {
                try {
                    File newPhotoFile = uploadRouteFragment.newPhotoFile();
                    // The photo is compressed to JPEG at quality 60 of 100 into a new file. An
                    // IOException from creating or opening that file is caught below and only
                    // logged.
                    loadPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 60, new FileOutputStream(newPhotoFile));
                    PhotoGalleryAdapter photoGalleryAdapter = uploadRouteFragment.photosGalleryAdapter;
                    if (photoGalleryAdapter != null) {
                        photoGalleryAdapter.photoUrls.add("file://" + newPhotoFile.getAbsolutePath());
                        RecyclerView.Adapter adapter = uploadRouteFragment.photosGalleryAdapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            PhotoGalleryAdapter photoGalleryAdapter2 = uploadRouteFragment.photosGalleryAdapter;
                            if (photoGalleryAdapter2 == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("photosGalleryAdapter");
                                throw null;
                            }
                            // After the adapter is notified of the change, the drag touch helper
                            // is attached again for the updated list.
                            photoGalleryAdapter2.attachTouchHelper();
                            return;
                        }
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("photosGalleryAdapter");
                        throw null;
                    }
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("photosGalleryAdapter");
                    throw null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public PhotoPickResultCallback(RouteListFragment uploadRouteFragment) {
        this.fragment = uploadRouteFragment;
    }
}
