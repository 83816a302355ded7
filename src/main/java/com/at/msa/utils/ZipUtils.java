/*
 * Walks a folder recursively into a ZipOutputStream and reads a ZipInputStream back into files,
 * with one shared copy loop. Zipping writes each directory's entry before its content, so empty
 * folders survive. Unzipping checks the resolved path of every entry against the target folder
 * before writing anything.
 */
package com.at.msa.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's content (entry names relative to the folder) and unzips an archive into a folder.
 * Both close the stream they are given.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static void zipFolder(File dir, OutputStream out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addFolder(zip, dir, "");
        }
    }

    private static void addFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable folder. That folder is then skipped,
        // and if it is the top folder the archive stays empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The trailing slash marks the entry as a directory, which ZipEntry.isDirectory
                // relies on when unzipping.
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addFolder(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    public static void unzip(InputStream in, File destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                String destPath = destDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // Canonical paths resolve ".." and links, so an entry such as ../x lands outside
                // destDir and is refused. The separator check stops a sibling folder like dest2
                // from passing as dest.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // An archive need not hold entries for every folder, so the parent folder is
                    // created before the file is written.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream and, with a non-empty buffer, never returns 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
