/*
 * Wraps a local file as a stream source. The constructor checks once whether the file is a zip
 * archive and keeps that flag. Each read opens a new FileInputStream. The file and the flag travel
 * through a Parcel in that order, and equality and hashing use both of them.
 */
package app.kml.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.doc.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileSource extends StreamSource {
    public File file;
    public boolean zipped;

    public FileSource(File file) {
        super();
        this.file = file;
        // The zip check runs only here, so isZip keeps returning this stored value even if the
        // file later changes on disk.
        zipped = Utils.isZipFile(file);
    }

    @Override
    public boolean isZip() {
        return zipped;
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public InputStream openStream(Context context) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public int hashCode() {
        // Combines the file hash with 1 for zipped or 0 otherwise, the same two fields that equals
        // compares.
        return 31 * file.hashCode() + (zipped ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        FileSource other = (FileSource) obj;
        return zipped == other.zipped && file.equals(other.file);
    }

    /* Parcelable */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FileSource createFromParcel(Parcel in) {
            return new FileSource(in);
        }

        public FileSource[] newArray(int size) {
            return new FileSource[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor below reads the file first and then the int flag, so this write
        // order must stay the same.
        out.writeSerializable(file);
        out.writeInt(zipped ? 1 : 0);
    }

    protected FileSource(Parcel in) {
        super();
        file = (File) in.readSerializable();
        zipped = in.readInt() == 1;
    }
}
