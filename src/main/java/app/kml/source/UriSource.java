/*
 * Wraps a content URI as a stream source. The constructor asks the content resolver for the
 * display name, falling back to the URI's last path segment or an empty string. It then reads the
 * start of the content to decide whether it is a zip archive. getPath returns the display name,
 * each read reopens the URI through the resolver, and the URI, name and flag are parceled in a
 * fixed order.
 */
package app.kml.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.OpenableColumns;

import app.doc.util.Utils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UriSource extends StreamSource {
    public Uri uri;
    public boolean zipped;
    public String displayName;

    public UriSource(Context context, Uri uri) {
        super();
        this.uri = uri;
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // If the query returns a row that lacks the display-name column, displayName stays null.
        // The fallback runs only when there is no cursor or no first row.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            displayName = (columnIndex >= 0) ? cursor.getString(columnIndex) : null;
            cursor.close();
        } else {
            displayName = uri.getLastPathSegment();
            if (displayName == null) displayName = "";
        }

        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            zipped = Utils.isZipStream(stream);
        } catch (FileNotFoundException e) {
            zipped = false;
        }

    }

    @Override
    public boolean isZip() {
        return zipped;
    }

    @Override
    public String getPath() {
        // the actual path is unknown
        return displayName;
    }

    @Override
    public InputStream openStream(Context context) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    @Override
    public int hashCode() {
        // Nested multiplications by 31 combine the URI, the display name and the zip flag, the
        // same three fields that equals compares.
        return 31 * (31 * uri.hashCode() + displayName.hashCode()) + (zipped ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        UriSource other = (UriSource) obj;
        return zipped == other.zipped && uri.equals(other.uri) && displayName.equals(other.displayName);
    }

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The fields are written as URI string, display name, then flag, and the Parcel
        // constructor reads them back in this order.
        out.writeString(uri.toString());
        out.writeString(displayName);
        out.writeInt(zipped ? 1 : 0);
    }

    protected UriSource(Parcel in) {
        super();
        uri = Uri.parse(in.readString());
        displayName = in.readString();
        zipped = in.readInt() == 1;
    }

    public static final Creator CREATOR = new Creator() {
        public UriSource createFromParcel(Parcel in) {
            return new UriSource(in);
        }

        public UriSource[] newArray(int size) {
            return new UriSource[size];
        }
    };

}
