/*
 * Shares a marker photo by copying its bytes into a target content Uri and opening a share
 * chooser. run picks the source by path prefix: a local file, a web URL, or an entry of the
 * activity's StreamSource. It copies through the ContentResolver, adds the Uri as EXTRA_STREAM to
 * the given intent and starts the chooser. The input stream is closed in the finally block.
 * Failures to open the input are logged, and no chooser is shown.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;

import app.kml.source.StreamSource;

import com.at.prironor.activity.MarkerPhotosGalleryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Objects;

public final class ShareStreamRunnable implements Runnable {
    public final MarkerPhotosGalleryActivity activity;
    public final Intent intent;
    public final String path;
    public final Uri target;

    public final void run() {
        MarkerPhotosGalleryActivity markerPhotosGalleryActivity = this.activity;
        String path = this.path;
        Uri uri = this.target;
        Intent intent2 = this.intent;
        Objects.requireNonNull(markerPhotosGalleryActivity);
        InputStream inputStream = null;
        try {
            if (path.startsWith("file://")) {
                inputStream = new FileInputStream(new File(path.substring(7)));
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                inputStream = new URL(path).openStream();
            } else {
                StreamSource streamSource = markerPhotosGalleryActivity.source;
                // Any other path is read as an entry name inside the activity's source. With no
                // source, inputStream stays null and nothing is shared.
                if (streamSource != null) {
                    inputStream = streamSource.openEntry(markerPhotosGalleryActivity, path);
                }
            }
            if (inputStream != null) {
                // Copy into the target; a failed copy is only logged and sharing still goes on
                try {
                    OutputStream openOutputStream = markerPhotosGalleryActivity.getContentResolver().openOutputStream(uri);
                    try {
                        byte[] bArr = new byte[1024];
                        while (true) {
                            // read returns -1 at end of stream. Any count of 0 or more, up to the
                            // 1024-byte buffer, is written as is.
                            int read = inputStream.read(bArr);
                            if (read > -1) {
                                openOutputStream.write(bArr, 0, read);
                            } else {
                                openOutputStream.close();
                                break;
                            }
                        }
                    } catch (Throwable th) {
                        if (openOutputStream != null) {
                            try {
                                openOutputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                    openOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                // The chooser is started even when the copy failed, in which case the shared Uri
                // may hold partial or no data.
                intent2.putExtra("android.intent.extra.STREAM", uri);
                markerPhotosGalleryActivity.startActivity(Intent.createChooser(intent2, (CharSequence) null));
            }
        } catch (IOException e5) {
            e5.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
        }
    }

    public ShareStreamRunnable(MarkerPhotosGalleryActivity markerPhotosGalleryActivity, String path, Uri uri, Intent intent2) {
        this.activity = markerPhotosGalleryActivity;
        this.path = path;
        this.target = uri;
        this.intent = intent2;
    }
}
