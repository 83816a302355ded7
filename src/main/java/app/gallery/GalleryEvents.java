/*
 * Holds static gallery event hooks for a PhotoGalleryListener; every body is empty, so calling any
 * of them has no effect.
 */
package app.gallery;

/**
 * Static no-op event hooks for the photo gallery listener
 */

public final class GalleryEvents {

    public static void onGalleryReset(final PhotoGalleryAdapter.PhotoGalleryListener listener) {
    }

    public static void onGalleryItemChanged(final PhotoGalleryAdapter.PhotoGalleryListener listener, final int position) {
    }

    public static void onGalleryItemRangeChanged(final PhotoGalleryAdapter.PhotoGalleryListener listener, final int positionStart, final int itemCount) {
    }

}
