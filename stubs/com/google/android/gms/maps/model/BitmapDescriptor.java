// Stand-in for the Google Maps SDK's BitmapDescriptor (not served: needs Google Play services)
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker or ground overlay; made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only: the image this descriptor keeps. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
