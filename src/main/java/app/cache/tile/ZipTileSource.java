/*
 * Reads map tiles from a zip archive laid out as z/x/y.ext, either at the archive root or under
 * one top-level folder. The constructor opens the file as a ZipFile for random access. It then
 * streams the entries to find the first tile path, from which it records rootDir and the
 * extension, and probes zoom folders 0 to 21 for the lowest one present. readTile builds entry
 * paths from those values and returns the bytes of the entry. If opening the archive fails,
 * zipFile stays null and every readTile returns null.
 */
package app.cache.tile;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipTileSource {

    /**
     * Null when opening the archive failed.
     */
    public ZipFile zipFile;

    public File file;
    // empty when the tiles lie at the root of the archive
    public String rootDir = "";
    /**
     * Copied from the first tile entry found, in its original case, so that later lookups build
     * names that match the archive.
     */
    public String fileExtension;
    /**
     * Stays null when no zoom folder entry is found.
     */
    public Integer zoomLevel = null;

    public ZipTileSource(File file) {
        this.file = file;

        // start, afterOpenedZip and end time the open and the scan for the log lines at the end.
        Date start = new Date();
        try {
            zipFile = new ZipFile(this.file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Date afterOpenedZip = new Date();

        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(this.file));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();
                // A tile under at least one folder, such as "tiles/3/4/2.png", sets rootDir to
                // "tiles"; only the first path segment is kept.
                if (name.toLowerCase().matches(".*/[0-9]+/[0-9]+/[0-9]+\\.(png|jpg|jpeg)")) {
                    rootDir = name.split(File.separator)[0];
                    int extSep = ze.getName().lastIndexOf(".");
                    if (extSep > 0) {
                        fileExtension = ze.getName().substring(extSep + 1);
                    }
                    BitmapFactory.Options bitmapBounds = new BitmapFactory.Options();
                    bitmapBounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(zis, null, bitmapBounds);
                    break;
                } else if (name.toLowerCase().matches("[0-9]+/[0-9]+/[0-9]+\\.(png|jpg|jpeg)")) {
                    int extSep = ze.getName().lastIndexOf(".");
                    if (extSep > 0) {
                        fileExtension = ze.getName().substring(extSep + 1);
                    }
                    BitmapFactory.Options bitmapBounds = new BitmapFactory.Options();
                    bitmapBounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(zis, null, bitmapBounds);
                    break;
                }
            }
            // The scan stops at the first tile entry it finds.
            zis.close();


            // lowest zoom level that has a folder in the archive
            for (int i = 0; i <= 21; i++) {
                String rawZipPath = (!rootDir.isEmpty() ? rootDir + File.separator : "") + i;
                // The lookup depends on the archive having entries for the zoom folders. The loop
                // runs to 21, but only the first level found is kept.
                ZipEntry zipEntry = zipFile != null ? zipFile.getEntry(rawZipPath) : null;

                if (zipEntry != null) {
                    if (zoomLevel == null) {
                        zoomLevel = i;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        Date end = new Date();
        // Logs the open time and the scan time in milliseconds with an empty tag.
        Log.i("", "1 : " + (afterOpenedZip.getTime() - start.getTime()));
        Log.i("", "2 : " + (end.getTime() - afterOpenedZip.getTime()));
    }

    /**
     * Parameters come as x, y, z, but the path is z/x/y. For example, rootDir "tiles", z 3, x 4, y
     * 2 and extension "png" give "tiles/3/4/2.png". y is used as given, with no row flip. Returns
     * null when the entry is missing or reading it fails.
     */
    public byte[] readTile(int x, int y, int z) {
        byte[] fileData = null;
        String rawZipPath = (rootDir.isEmpty() ? "" : rootDir + File.separator) + z + File.separator + x + File.separator + y + "." + fileExtension;
        ZipEntry zipEntry = zipFile != null ? zipFile.getEntry(rawZipPath) : null;
        if (zipEntry != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inputStream = zipFile.getInputStream(zipEntry);
                outputStream = new ByteArrayOutputStream();
                int readCount;
                int BUFFER = 16384;
                byte[] buffer = new byte[BUFFER];
                // Copies in 16 KiB chunks until read returns -1.
                while ((readCount = inputStream.read(buffer, 0, BUFFER)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }
                outputStream.flush();
                fileData = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // Errors while closing the streams are ignored, so they cannot replace a result
                // that was already read.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {}
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {}
            }
        }

        return fileData;
    }
}
