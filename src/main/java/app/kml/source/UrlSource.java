/*
 * Wraps a URL as a stream source. The constructor takes a display name from the last path segment,
 * then opens the URL once to test for a zip archive and closes that test stream. Every later read
 * opens a fresh connection. Equality and hashing use the URL and the zip flag, not the derived
 * name.
 */
package app.kml.source;

import android.content.Context;
import android.os.Parcel;

import app.doc.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UrlSource extends StreamSource {
    public URL url;
    public String name;
    public boolean zipped;

    public UrlSource(URL url) {
        super();
        this.url = url;

        // extract name and clear URL trailing extra
        String fileName = this.url.getFile();
        // For a file part of "/data/tracks.kmz?v=2", the text after the last slash is
        // "tracks.kmz?v=2", and splitting at '?' leaves "tracks.kmz". A '#' suffix is then cut off
        // the same way.
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        name = name.split("\\?")[0];
        this.name = name.split("#")[0];
        InputStream stream = null;
        try {
            stream = this.url.openStream();
            zipped = Utils.isZipStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isZip() {
        return zipped;
    }

    @Override
    public String getPath() {
        return name;
    }

    @Override
    public InputStream openStream(Context context) throws IOException {
        return url.openStream();
    }

    @Override
    public int hashCode() {
        return 31 * url.hashCode() + (zipped ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        UrlSource other = (UrlSource) obj;
        return zipped == other.zipped && url.equals(other.url);
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads the fields in this order: URL, name, then flag.
        out.writeSerializable(url);
        out.writeString(name);
        out.writeInt(zipped ? 1 : 0);
    }

    protected UrlSource(Parcel in) {
        super();
        url = (URL) in.readSerializable();
        name = in.readString();
        zipped = in.readInt() == 1;
    }

    public static final Creator CREATOR = new Creator() {
        public UrlSource createFromParcel(Parcel in) {
            return new UrlSource(in);
        }

        public UrlSource[] newArray(int size) {
            return new UrlSource[size];
        }
    };

}
