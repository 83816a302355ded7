package app.geo;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class GuardedZipInputStream extends ZipInputStream {
    // the underlying stream is only closed when this is set
    public boolean autoClose = false;


    public GuardedZipInputStream(InputStream in) {
        super(in);
    }

    /**
     * With autoClose false, the wrapped stream stays open and the caller must close it.
     */
    @Override public void close() throws IOException {
        if (autoClose)
            super.close();
    }
}
