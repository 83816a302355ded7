/*
 * Moves the startup fragment's map image loading off the calling thread. Each run starts a new
 * thread that executes LoadMapImageRunnable with the fragment and the target ImageView.
 */
package app.ui.callbacks;

import android.widget.ImageView;

import java.util.Objects;

public final class ImageLoadRunnable implements Runnable {
    public final ImageView imageView;
    public final StartupFragment owner;

    public final void run() {
        StartupFragment startupFragment = this.owner;
        ImageView imageView2 = this.imageView;
        // Fails at once with a NullPointerException here, before the worker thread starts, if no
        // fragment was given.
        Objects.requireNonNull(startupFragment);
        new Thread(new LoadMapImageRunnable(startupFragment, imageView2)).start();
    }

    public ImageLoadRunnable(StartupFragment startupFragment, ImageView imageView2) {
        this.owner = startupFragment;
        this.imageView = imageView2;
    }
}
