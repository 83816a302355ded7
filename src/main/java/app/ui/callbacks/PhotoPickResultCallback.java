package app.ui.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.map.tile.AppUtils;
import app.gallery.PhotoGalleryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles a photo-pick result: loads the picked image, saves it as a new JPEG and appends it to
 * the upload gallery.
 */
public final class PhotoPickResultCallback implements e.a.e.b_2 {
    public final UploadRouteFragment fragment;

    public final void a(Object obj) {
        UploadRouteFragment uploadRouteFragment = this.fragment;
        e.a.e.a activityResult = (e.a.e.a) obj;
        int i = UploadRouteFragment.DEFAULT_CODE;
        b.v.d.j.f(uploadRouteFragment, "this$0");
        int i2 = activityResult.i;
        Intent intent = activityResult.j;
        // A result with no data intent is ignored. The result code is passed to the loader
        // unchanged.
        if (intent != null) {
            e.p.a.r fragmentActivity = uploadRouteFragment.D1();
            File file = uploadRouteFragment.tmpPhotoFile;
            // tmpPhotoFile must be set before the picker is launched, or this throws.
            if (file == null) {
                b.v.d.j.m("tmpPhotoFile");
                throw null;
            }
            Bitmap loadPhotoBitmap = AppUtils.loadPhotoBitmap(fragmentActivity, i2, file, intent);
            if (loadPhotoBitmap != null) {
                try {
                    File newPhotoFile = uploadRouteFragment.newPhotoFile();
                    // JPEG quality 60 out of 100.
                    loadPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 60, new FileOutputStream(newPhotoFile));
                    PhotoGalleryAdapter photoGalleryAdapter = uploadRouteFragment.photosGalleryAdapter;
                    if (photoGalleryAdapter != null) {
                        photoGalleryAdapter.photoUrls.add(b.v.d.j.k("file://", newPhotoFile.getAbsolutePath()));
                        RecyclerView.e_2 adapter = uploadRouteFragment.photosGalleryAdapter;
                        if (adapter != null) {
                            adapter.i_3.b();
                            PhotoGalleryAdapter photoGalleryAdapter2 = uploadRouteFragment.photosGalleryAdapter;
                            if (photoGalleryAdapter2 == null) {
                                b.v.d.j.m("photosGalleryAdapter");
                                throw null;
                            }
                            photoGalleryAdapter2.attachTouchHelper();
                            return;
                        }
                        b.v.d.j.m("photosGalleryAdapter");
                        throw null;
                    }
                    b.v.d.j.m("photosGalleryAdapter");
                    throw null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public PhotoPickResultCallback(UploadRouteFragment uploadRouteFragment) {
        this.fragment = uploadRouteFragment;
    }
}
