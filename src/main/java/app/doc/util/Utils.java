/*
 * Static helpers that check whether a file or stream opens with a ZIP local file header, plus a
 * null check that returns its argument. isZipFile opens the file and hands the stream to
 * isZipStream, and read errors count as "not ZIP". isZipStream consumes the bytes it checks.
 */
package app.doc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small checks used by the KML sources and map converters.
 */
public class Utils {

    /** True if the file starts with a ZIP local file header (PK\3\4); false if it cannot be read. */
    public static boolean isZipFile(File file) {
        // try-with-resources closes the file on every path, including when isZipStream returns
        // early.
        try (InputStream in = new FileInputStream(file)) {
            return isZipStream(in);
        } catch (IOException e) {
            return false;
        }
    }

    /** True if the next four bytes of the stream are a ZIP local file header (PK\3\4); false if it cannot be read. */
    public static boolean isZipStream(InputStream stream) {
        byte[] head = new byte[4];
        int read = 0;
        try {
            // A read may return fewer bytes than asked, so the loop keeps reading into the
            // remaining slots until four bytes are in hand.
            while (read < 4) {
                int n = stream.read(head, read, 4 - read);
                // The stream ends before four bytes (for example, a 3-byte file), so it cannot
                // hold the header.
                if (n < 0) return false;
                read += n;
            }
        } catch (IOException e) {
            return false;
        }
        // The stream has now advanced by four bytes and is not rewound; a caller that needs the
        // data again must reopen it or reset it.
        return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    }

    /** Throws a NullPointerException with the given message when the value is null. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        // The value comes back unchanged, so the check can wrap an expression inline.
        return value;
    }

}
