/*
 * Defines the shared contract for a stream that may be a zip archive, and opens one named entry
 * inside it. File sources look the entry up directly through ZipFile. Every other source opens its
 * stream and scans the entries in order until a name matches.
 */
package app.kml.source;

import android.content.Context;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/*
 * A source of a possibly zipped stream: a file, a content URI or a URL.
 */
public abstract class StreamSource implements Parcelable {
    public abstract boolean isZip();

    public abstract String getPath();

    public abstract InputStream openStream(Context context) throws IOException;

    public InputStream openEntry(Context context, String entryName) {
        try {
            InputStream stream = null;
            // A file can be opened as a ZipFile, which allows a direct entry lookup; the other
            // sources only give a sequential stream.
            if (this instanceof FileSource) {
                ZipFile zipFile = new ZipFile(((FileSource) this).file);
                ZipEntry entry = zipFile.getEntry(entryName);
                if (entry == null) return null;

                stream = zipFile.getInputStream(entry);
            } else {
                ZipInputStream zipStream = new ZipInputStream(openStream(context));
                ZipEntry entry = zipStream.getNextEntry();
                while (entry != null) {
                    if (entry.getName().equals(entryName)) {
                        // The ZipInputStream is returned positioned at the matching entry, so
                        // reading from it yields only that entry's bytes.
                        stream = zipStream;
                        break;
                    }
                    zipStream.closeEntry();
                    entry = zipStream.getNextEntry();
                }
            }

            return stream;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
