/*
 * Static helpers for the app workspace: fixed subdirectories under the location kept in
 * AppPreferences, copying with progress reports, asset extraction, discovery and labelling of
 * storage volumes, file filtering, and document-picker intents. Every workspace subdirectory
 * getter goes through ensureWorkspaceSubdir, which creates the folder or replaces a same-named
 * file and throws a RuntimeException when it cannot. copyWithProgress sizes the source tree, then
 * copyRecursive walks it, checking free space and sending progress through a
 * WorkspaceCopyErrorCallback's service. After a matching top-level copy it stores the new
 * workspace location, deletes the old one and broadcasts the deletion outcome.
 */
package app.mapdb;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.at.prironor.R;
import com.at.prironor.service.WorkspaceLocationChangeService;

import app.map.layers.MapSourceConfig;
import app.gallery.FileExplorerComparator;
import app.service.task.WorkspaceCopyErrorCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WorkspaceFiles {
    /**
     * Lowercase, which matches the lowercase extensions that fileExtension returns when these are
     * used as a listFilesFiltered filter.
     */
    public static final String[] SUPPORTED_EXTENSIONS = {"kml", "kmz", "rte"};

    /**
     * Creates the tracking folder as a side effect but not the photos folder itself.
     */
    public static File photosDirectory(Context context) {
        return new File(trackingDirectory(context), "photos");
    }

    public static File timeStampsFile(Context context) {
        return new File(trackingDirectory(context), "timeStamps.txt");
    }

    public static File treksDirectory(Context context) {
        return ensureWorkspaceSubdir(context, "treks");
    }

    public static File avatarFile(Context context) {
        return new File(ensureWorkspaceSubdir(context, "user"), "avatar.jpg");
    }

    /**
     * Rejects a part containing any listed character, including the dot, so "trip" passes but
     * "trip.kml" fails; an empty string passes because nothing is found in it.
     */
    public static boolean isValidFileName(String part) {
        for (String c : new String[]{"|", "\\", "?", "*", "<", ":", ">", "+", "[", "]", "/", "."}) {
            if (part.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each child name is prefixed with assetPath and "/", so listing "maps" holding "a.png" gives
     * "maps/a.png". A listing error is printed and yields an empty list, which callers cannot tell
     * apart from a path with no children.
     */
    public static List<String> listAssetPaths(Context context, String assetPath) {
        ArrayList<String> paths = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(assetPath != null ? assetPath : "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assets != null) {
            for (String asset : assets) {
                paths.add(assetPath + "/" + asset);
            }
        }
        return paths;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the finally block closes both streams even
     * when copying throws, and close failures are only printed.
     */
    public static void copyStream(InputStream from, OutputStream to) throws IOException {
        try {
            byte[] bytes = new byte[1024];
            int read;
            while ((read = from.read(bytes)) != -1) {
                to.write(bytes, 0, read);
            }
        } finally {
            if (from != null) {
                try {
                    from.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public enum CopyError {
UNABLE_TO_CREATE_PARENT_DIRECTORY,    NOT_ENOUGH_DISK_SPACE,    DESTINATION_ALREADY_EXISTS,    UNABLE_TO_CREATE_DIRECTORY,    UNABLE_TO_COPY_FILE,SIZES_AFTER_COPY_MISMATCH,    }
    /**
     * Declares no methods; copyRecursive casts any non-null callback to
     * WorkspaceCopyErrorCallback, so callers must pass that type or null.
     */
    public interface CopyCallback {
    }

    /**
     * One instance is shared across the whole recursion: totalBytes is fixed at the start and
     * copiedBytes grows only after each finished file.
     */
    public static class CopyProgress {
        public long copiedBytes = 0;

        public long totalBytes;

        public CopyProgress(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    /**
     * Returns true only when the source and destination sizes match after copying. afterMove is
     * true only for the top call; nested calls pass false, so the 0 and 1 progress reports, the
     * location switch and the old-tree deletion happen once.
     */
    public static boolean copyRecursive(CopyProgress copyProgress, boolean afterMove, File source, File destination, long dirSpaceNeeded, CopyCallback callback) {
        // Default reported for any failure to open, read or write a file.
        CopyError error = CopyError.UNABLE_TO_COPY_FILE;

        // The parent must exist before StatFs below can query its volume.
        if (!destination.getParentFile().exists() && !destination.getParentFile().mkdirs()) {
            if (callback != null) {
                ((WorkspaceCopyErrorCallback) callback).onCopyError(CopyError.UNABLE_TO_CREATE_PARENT_DIRECTORY);
            }

            return false;
        }

        StatFs statFs = new StatFs(destination.getParentFile().getPath());
        // Free bytes must be strictly greater than the need. For example, 100 MB free against 99
        // MB of data plus 1 MB for directories fails. Every nested call repeats this check against
        // the bytes not yet copied.
        if (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() <= copyProgress.totalBytes - copyProgress.copiedBytes + dirSpaceNeeded) {
            if (callback != null) {
                ((WorkspaceCopyErrorCallback) callback).onCopyError(CopyError.NOT_ENOUGH_DISK_SPACE);
            }

            return false;
        }

        // Refuses to overwrite at every level, so a destination tree that already holds any of the
        // source names stops the copy.
        if (destination.exists()) {
            if (callback != null) {
                ((WorkspaceCopyErrorCallback) callback).onCopyError(CopyError.DESTINATION_ALREADY_EXISTS);
            }

            return false;
        }

        if (callback != null && afterMove) {
            ((WorkspaceCopyErrorCallback) callback).service.sendCopyProgress(0.0f);
        }

        if (!source.isDirectory()) {
            try {
                FileInputStream sourceInputStream = new FileInputStream(source);
                FileOutputStream destinationOutputStream = new FileOutputStream(destination);
                try {
                    // Progress is sent at most once per 100 ms. For example, with 40 MB already
                    // counted, 10 MB read from this file and 100 MB in total, it reports (40 + 10)
                    // / 100 = 0.5.
                    long lastCallback = System.currentTimeMillis();
                    long copied = 0;

                    byte[] bytes = new byte[1024];
                    int read;
                    while ((read = sourceInputStream.read(bytes)) != -1) {
                        destinationOutputStream.write(bytes, 0, read);

                        copied += read;

                        if (System.currentTimeMillis() > lastCallback + 100) {
                            lastCallback = System.currentTimeMillis();

                            if (callback != null) {
                                float progress = (copyProgress.copiedBytes + copied) / (float) copyProgress.totalBytes;

                                ((WorkspaceCopyErrorCallback) callback).service.sendCopyProgress(progress);
                            }
                        }
                    }

                    // The shared counter is only updated here, once the whole file is copied,
                    // which is why the loop adds the local count.
                    copyProgress.copiedBytes += copied;

                    if (callback != null) {
                        float progress = copyProgress.copiedBytes / (float) copyProgress.totalBytes;

                        ((WorkspaceCopyErrorCallback) callback).service.sendCopyProgress(progress);
                    }
                } catch (IOException ioException) {
                    // A read or write failure stops the copy, leaving any partly written
                    // destination file in place.
                    if (callback != null) {
                        ((WorkspaceCopyErrorCallback) callback).onCopyError(error);
                    }

                    return false;
                } finally {
                    try {
                        sourceInputStream.close();
                        destinationOutputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // Failing to open either stream is reported with the same UNABLE_TO_COPY_FILE
                // error.
                fileNotFoundException.printStackTrace();

                if (callback != null) {
                    ((WorkspaceCopyErrorCallback) callback).onCopyError(error);
                }

                return false;
            }
        } else {
            // The earlier existence check means this normally creates the folder; a failure is
            // reported as UNABLE_TO_CREATE_DIRECTORY.
            if (!destination.exists() && !destination.mkdirs()) {
                if (callback != null) {
                    ((WorkspaceCopyErrorCallback) callback).onCopyError(CopyError.UNABLE_TO_CREATE_DIRECTORY);
                }

                return false;
            }

            // Children are copied depth-first; the first failure returns false at once and leaves
            // already-copied entries at the destination.
            for (String fileName : source.list()) {
                if (!copyRecursive(copyProgress, false, new File(source, fileName), new File(destination, fileName), dirSpaceNeeded, callback)) {
                    return false;
                }
            }
        }

        // Compares only total byte counts from sizeOf, not file contents; this decides the return
        // value at every level.
        boolean match = sizeOf(source) == sizeOf(destination);

        // Only the top-level call with a callback acts on the result: a mismatch is reported,
        // while a match completes the move.
        if (afterMove && callback != null) {
            if (!match) {
                ((WorkspaceCopyErrorCallback) callback).onCopyError(CopyError.SIZES_AFTER_COPY_MISMATCH);
            } else {
                WorkspaceCopyErrorCallback listener = (WorkspaceCopyErrorCallback) callback;
                listener.service.sendCopyProgress(1.0f);

                // The new location is saved, both as the workspace and as the displayed one,
                // before the old tree is deleted, so the app points at the copy even if deletion
                // fails.
                AppPreferences.setWorkspaceLocation(listener.service, listener.service.toLocation);
                AppPreferences.setDisplayedWorkspaceLocation(listener.service, listener.service.toLocation);

                Objects.requireNonNull(listener.service);
                // Listeners on this action get a "type" extra of "deletion-started", then either
                // "deletion-done" or "deletion-error", depending on deleteRecursively.
                Intent startedIntent = new Intent("workspace-location-change-notification");
                startedIntent.putExtra("type", "deletion-started");
                LocalBroadcastManager.getInstance(listener.service).sendBroadcast(startedIntent);

                if (deleteRecursively(listener.service.fromLocation)) {
                    Objects.requireNonNull(listener.service);
                    Intent doneIntent = new Intent("workspace-location-change-notification");
                    doneIntent.putExtra("type", "deletion-done");
                    LocalBroadcastManager.getInstance(listener.service).sendBroadcast(doneIntent);
                } else {
                    Objects.requireNonNull(listener.service);
                    Intent errorIntent = new Intent("workspace-location-change-notification");
                    errorIntent.putExtra("type", "deletion-error");
                    LocalBroadcastManager.getInstance(listener.service).sendBroadcast(errorIntent);
                }
            }
        }

        return match;
    }

    /**
     * Sizing the whole source first makes every progress value a fraction of the full tree.
     */
    public static boolean copyWithProgress(File srcDirectory, File destDirectory, long dirSpaceNeeded, CopyCallback callback) {
        CopyProgress copyProgress = new CopyProgress(sizeOf(srcDirectory));

        return copyRecursive(copyProgress, true, srcDirectory, destDirectory, dirSpaceNeeded, callback);
    }

    /**
     * Any IOException is printed and swallowed, so the caller gets no sign of a failed or partial
     * copy.
     */
    public static void copyAsset(Context context, String fromPath, File toFile) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in_s = assetManager.open(fromPath);

            OutputStream out_s = new FileOutputStream(toFile);
            copyStream(in_s, out_s);
            in_s.close();
            out_s.flush();
            out_s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when toDir has no parent, cannot be created or is not a directory.
     */
    public static void copyAssetTree(Context context, String fromPath, File toDir) {
        if (toDir.getParentFile() == null) {
            return;
        }

        if (!toDir.exists()) {
            if (!toDir.mkdirs()) {
                return;
            }
        }

        if (!toDir.isDirectory()) {
            return;
        }

        ArrayList<String> assetPaths = (ArrayList<String>) listAssetPaths(context, fromPath);
        if (assetPaths.size() > 0) {
            for (String assetPath : assetPaths) {
                File f = new File(assetPath);

                ArrayList<String> subAssetPaths = (ArrayList<String>) listAssetPaths(context, assetPath);
                // An entry whose listing returns children is treated as a folder and copied
                // recursively; an entry with no listed children is copied as a file.
                if (subAssetPaths.size() > 0) {
                    copyAssetTree(context, f.getPath(), new File(toDir, f.getName()));
                } else {
                    copyAsset(context, assetPath, new File(toDir, f.getName()));
                }
            }
        } else {
            // When fromPath itself lists nothing, it is copied as one file named by the whole
            // fromPath inside toDir, so "a.txt" becomes toDir/a.txt.
            copyAsset(context, fromPath, new File(toDir, fromPath));
        }
    }

    /**
     * Deletes children before the resource, because a non-empty directory cannot be deleted, and
     * keeps going after a child fails. The result is true only if every entry and the resource
     * itself were removed.
     */
    public static boolean deleteRecursively(File resource) {
        boolean success = true;

        if (resource.isDirectory()) {
            File[] children = resource.listFiles();
            if (children != null) {
                for (File child : children) {
                    boolean childSuccess = deleteRecursively(child);
                    if (!childSuccess) {
                        success = false;
                    }
                }
            }
        }

        if (resource.delete()) {
            return success;
        } else {
            return false;
        }
    }

    /**
     * Builds "map_", the id, a dot and the lowercased enum constant name; id 42 with a constant
     * named X gives "map_42.x".
     */
    public static String mapFileName(long baseMapSourceId, MapSourceConfig.FileType fileType) {
        return "map_" + baseMapSourceId + "." + fileType.name().toLowerCase();
    }

    /**
     * Starts from the app-specific folders on each volume and moves the primary external files
     * folder to the front if the list lacks it. Null entries for unavailable volumes are skipped
     * but still use up an index. Index 0 gets the main-storage label. With exactly two entries,
     * the second gets the SD card label with " $1" removed; otherwise "$1" is replaced by the
     * index, so three entries give SD labels numbered 1 and 2.
     */
    public static List<Pair<File, String>> listStorageLocations(Context context) {
        List<Pair<File, String>> storageDirs = new ArrayList<>();

        List<File> storageDirectoryPaths = new ArrayList<>(Arrays.asList(ContextCompat.getExternalFilesDirs(context, null)));

        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null && !storageDirectoryPaths.contains(externalFilesDir)) {
            storageDirectoryPaths.add(0, externalFilesDir);
        }

        for (int i = 0; i < storageDirectoryPaths.size(); i++) {
            File storagePath = storageDirectoryPaths.get(i);
            if (storagePath != null) {
                if (i == 0) {
                    storageDirs.add(new Pair<>(storagePath, context.getString(R.string.common_main_storage)));
                } else if (i == 1 && storageDirectoryPaths.size() == 2) {
                    storageDirs.add(new Pair<>(storagePath, context.getString(R.string.common_sd_card).replace(" $1", "")));
                } else {
                    storageDirs.add(new Pair<>(storagePath, context.getString(R.string.common_sd_card).replace("$1", "" + i)));
                }
            }
        }

        return storageDirs;
    }

    /**
     * Finds the app folder's path relative to the primary storage root, then strips that suffix
     * from each volume's app folder to get the volume roots. For example, with root
     * /storage/emulated/0 and app folder /storage/emulated/0/Android/data/x/files, the suffix is
     * /Android/data/x/files, so /storage/card/Android/data/x/files yields /storage/card.
     */
    public static List<File> listStorageRootFiles(Context context) {
        List<File> storageDirs = new ArrayList<>();

        File rootFile = Environment.getExternalStorageDirectory();
        String rootPath = rootFile.getAbsolutePath();

        String relPath = null;
        File files[] = ContextCompat.getExternalFilesDirs(context, null);
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    String path = file.getAbsolutePath();
                    if (path.startsWith(rootPath)) {
                        relPath = path.substring(rootPath.length());
                        break;
                    }
                }
            }
            if (relPath != null) {
                for (File file : files) {
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        int pos = path.lastIndexOf(relPath);
                        if (pos > -1) {
                            storageDirs.add(new File(path.substring(0, pos)));
                        }
                    }
                }
            }
        }

        // With no root found, the primary root is added; the remove-then-insert puts it first and
        // drops the copy already found.
        if (storageDirs.size() == 0) {
            storageDirs.add(rootFile);
        }

        storageDirs.remove(rootFile);
        storageDirs.add(0, rootFile);

        return storageDirs;
    }

    /**
     * Uses the same labels as listStorageLocations, but on volume roots that are never null, so
     * the SD card numbers run on without gaps.
     */
    public static List<Pair<File, String>> listStorageLabels(Context context) {
        List<Pair<File, String>> storageDirs = new ArrayList<>();

        List<File> storageDirectoryPaths = listStorageRootFiles(context);

        int i = 0;
        for (File storagePath : storageDirectoryPaths) {
            if (i == 0) {
                storageDirs.add(new Pair<>(storagePath, context.getString(R.string.common_main_storage)));
            } else if (i == 1 && storageDirectoryPaths.size() == 2) {
                storageDirs.add(new Pair<>(storagePath, context.getString(R.string.common_sd_card).replace(" $1", "")));
            } else {
                storageDirs.add(new Pair<>(storagePath, context.getString(R.string.common_sd_card).replace("$1", "" + i)));
            }
            i++;
        }

        return storageDirs;
    }

    public static File getExternalFilesDirectory(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        return externalFilesDir;
    }

    /**
     * A dot at index 0 does not count, so ".nomedia" keeps its whole name while "a.b.kml" becomes
     * "a.b".
     */
    public static String baseName(File resource) {
        if (resource.isDirectory()) {
            return resource.getName();
        }

        int dotPos = resource.getName().lastIndexOf('.');

        if (dotPos > 0) {
            return resource.getName().substring(0, dotPos);
        }

        return resource.getName();
    }

    /**
     * Returns the lowercased text after the last dot, or null for directories, names without a dot
     * and names whose only dot is the first character.
     */
    public static String fileExtension(File resource) {
        if (resource.isDirectory()) {
            return null;
        }

        int dotPos = resource.getName().lastIndexOf('.');

        if (dotPos > 0) {
            return resource.getName().substring(dotPos + 1).toLowerCase();
        }

        return null;
    }

    /**
     * A directory adds up the lengths of all files beneath it; the directory entries themselves
     * add nothing.
     */
    public static long sizeOf(File resource) {
        long size = 0;

        if (resource.isDirectory()) {
            for (File file : resource.listFiles()) {
                size += sizeOf(file);
            }
        } else {
            size += resource.length();
        }

        return size;
    }

    /**
     * Returns an empty list when the directory cannot be listed. Hidden entries are dropped unless
     * includeHiddenFiles is set. The extension filter applies to files only, so visible
     * directories are always kept. A match ignores case, and the result is sorted with
     * FileExplorerComparator.
     */
    public static ArrayList<File> listFilesFiltered(final Context context, File directory, boolean includeHiddenFiles, String extensions[]) {
        ArrayList<File> filteredFiles = new ArrayList<>();

        File files[] = directory.listFiles();
        if (files == null) {
            return filteredFiles;
        }

        for (File f : files) {
            boolean keepFile = true;
            if (!includeHiddenFiles) {
                if (f.isHidden()) {
                    keepFile = false;
                }
            }
            if (extensions != null && !f.isDirectory()) {
                boolean filesExtensionKeepable = false;
                String fileExtension = fileExtension(f);
                if (fileExtension != null) {
                    for (String extension : extensions) {
                        String lcExt = extension.toLowerCase(Locale.getDefault());
                        if (fileExtension.equals(lcExt)) {
                            filesExtensionKeepable = true;
                            break;
                        }
                    }
                }
                if (!filesExtensionKeepable) {
                    keepFile = false;
                }
            }
            if (keepFile) {
                filteredFiles.add(f);
            }
        }

        Collections.sort(filteredFiles, new FileExplorerComparator(context));

        return filteredFiles;
    }

    /**
     * Resolves the name against the current workspace location each time, so a changed location
     * takes effect on the next call. A plain file occupying the name is deleted and replaced by a
     * folder. When creation fails, the exception message lists the storage paths and states to
     * help diagnose the volume.
     */
    public static File ensureWorkspaceSubdir(Context context, String subdirName) {
        File workspaceSubdir = new File(AppPreferences.getWorkspaceLocation(context), subdirName);

        if (!workspaceSubdir.exists()) {
            if (!workspaceSubdir.mkdirs()) {
                File workspaceLocation = AppPreferences.getWorkspaceLocation(context);
                File filesDir = context.getFilesDir();
                File externalFilesDir = context.getExternalFilesDir(null);
                File defaultPrironorWorkspace = context.getExternalFilesDir(null);

                StringBuilder sb = new StringBuilder();
                sb.append("workspaceLocation: ").append(workspaceLocation == null ? "null" : workspaceLocation.getAbsolutePath()).append("\n");
                sb.append("defaultPrironorWorkspace: ").append(defaultPrironorWorkspace.getAbsolutePath()).append("\n");
                sb.append("filesDir: ").append(filesDir == null ? "null" : filesDir.getAbsolutePath()).append("\n");
                sb.append("externalFilesDir: ").append(externalFilesDir == null ? "null" : externalFilesDir.getAbsolutePath()).append("\n");
                File externalFilesDirs[] = context.getExternalFilesDirs(null);
                sb.append("externalFilesDirs: ").append(externalFilesDirs == null ? "null" : Arrays.toString(externalFilesDirs)).append("\n");
                String externalFilesDirState = externalFilesDir == null ? null : Environment.getExternalStorageState(externalFilesDir);
                Boolean externalFilesDirIsExternalStorageEmulated = externalFilesDir == null ? null : Environment.isExternalStorageEmulated(externalFilesDir);
                sb.append("externalFilesDir state: ").append(externalFilesDirState).append("\n");
                sb.append("externalFilesDir isExternalStorageEmulated: ").append(externalFilesDirIsExternalStorageEmulated).append("\n");

                throw new RuntimeException("Unable to create folder: " + workspaceSubdir.getAbsolutePath() + "\n" + sb.toString());
            }
        } else {
            if (workspaceSubdir.isFile()) {
                if (!workspaceSubdir.delete()) {
                    throw new RuntimeException("Unable to delete file: " + workspaceSubdir.getAbsolutePath());
                }
                if (!workspaceSubdir.mkdirs()) {
                    throw new RuntimeException("Unable to create folder: " + workspaceSubdir.getAbsolutePath());
                }
            }
        }
        return workspaceSubdir;
    }

    public static File ignRandoDirectory(Context context) {
        return ensureWorkspaceSubdir(context, "ign-rando");
    }

    public static File mapsDirectory(Context context) {
        return ensureWorkspaceSubdir(context, "maps");
    }

    public static Intent openDocumentIntent(String extraMimeTypes[]) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        int flags = 0;
        flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        intent.addFlags(flags);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.setType("*/*");
        if (extraMimeTypes != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
        }
        return intent;
    }

    /**
     * Uses the same grant flags as openDocumentIntent, with one MIME type and fileName as the
     * suggested title.
     */
    public static Intent createDocumentIntent(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        int flags = 0;
        flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        flags |= Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        intent.addFlags(flags);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        return intent;
    }

    public static File tempDirectory(Context context) {
        return ensureWorkspaceSubdir(context, "temp");
    }

    /**
     * Follows the same create-or-replace rule as ensureWorkspaceSubdir, but under the app's
     * internal files folder, so it does not depend on the workspace location.
     */
    public static File internalTempDirectory(Context context) {
        File workspaceSubdir = new File(context.getFilesDir(), "temp");

        if (!workspaceSubdir.exists()) {
            if (!workspaceSubdir.mkdirs()) {
                throw new RuntimeException("Unable to create folder: " + workspaceSubdir.getAbsolutePath());
            }
        } else {
            if (workspaceSubdir.isFile()) {
                if (!workspaceSubdir.delete()) {
                    throw new RuntimeException("Unable to delete file: " + workspaceSubdir.getAbsolutePath());
                }
                if (!workspaceSubdir.mkdirs()) {
                    throw new RuntimeException("Unable to create folder: " + workspaceSubdir.getAbsolutePath());
                }
            }
        }
        return workspaceSubdir;
    }

    public static File tileSamplesDirectory(Context context) {
        return ensureWorkspaceSubdir(context, "tile-samples");
    }

    public static File trackingDirectory(Context context) {
        return ensureWorkspaceSubdir(context, "tracking");
    }

    /**
     * The tracking folder is created if needed; the file itself is not.
     */
    public static File locationsFile(Context context) {
        return new File(trackingDirectory(context), "locations.txt");
    }

    public static File markersFile(Context context) {
        return new File(trackingDirectory(context), "markers.kmz");
    }

}
