/*
 * Checks the workspace file helpers: the folders present once the application has started, copying
 * and deleting whole trees, and the rules for file names, extensions and the filtered listing of
 * the treks screen. Each test writes its own fixtures below the app's files directory through the
 * write helper, which feeds text through WorkspaceFiles.copyStream, so that helper is exercised by
 * every fixture.
 */
package app.mapdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import app.map.layers.MapSourceConfig;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceFilesTest {

    /**
     * Creates missing parent folders first, then writes the text as UTF-8; an existing file is
     * overwritten.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        WorkspaceFiles.copyStream(new ByteArrayInputStream(text.getBytes("UTF-8")), new FileOutputStream(file));
        return file;
    }

    @Test
    public void workspaceFoldersExistAfterTheStart() {
        // the application (FreeApplication from the manifest) has been created by now
        Application app = RuntimeEnvironment.getApplication();
        File workspace = app.getExternalFilesDir(null);
        // With no workspace chosen, both the stored and the displayed location are the external
        // files directory.
        assertEquals(workspace, AppPreferences.getWorkspaceLocation(app));
        assertEquals(workspace, AppPreferences.getDisplayedWorkspaceLocation(app));
        for (String name : new String[]{"treks", "maps", "tracking", "tile-samples", "temp"}) {
            assertTrue(name, new File(workspace, name).isDirectory());
        }
        // Besides the workspace's temp folder, the internal files directory gets one as well.
        assertTrue(new File(app.getFilesDir(), "temp").isDirectory());
        assertEquals(new File(workspace, "tracking/photos"), WorkspaceFiles.photosDirectory(app));
        assertEquals(new File(workspace, "tracking/markers.kmz"), WorkspaceFiles.markersFile(app));
    }

    @Test
    public void copyHelpersCopyWholeTreesButNeverOverAnExistingOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File from = new File(app.getFilesDir(), "from");
        write(new File(from, "a.kmz"), "first");
        write(new File(from, "sub/b.kml"), "<kml/>");
        File to = new File(app.getFilesDir(), "backup/to");
        // Gives the files directory block stats, so a free-space query there has an answer under
        // Robolectric.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);

        // The target and its missing parent are created, the copy returns true, both files, the
        // one in sub included, match, and the total sizes are equal.
        assertTrue(WorkspaceFiles.copyWithProgress(from, to, 1000, null));
        assertEquals("first", new String(Files.readAllBytes(new File(to, "a.kmz").toPath()), "UTF-8"));
        assertEquals("<kml/>", new String(Files.readAllBytes(new File(to, "sub/b.kml").toPath()), "UTF-8"));
        assertEquals(WorkspaceFiles.sizeOf(from), WorkspaceFiles.sizeOf(to));

        write(new File(from, "a.kmz"), "changed");
        // The target now exists, so the copy returns false and leaves the earlier content in place
        // even though the source changed.
        assertFalse(WorkspaceFiles.copyWithProgress(from, to, 1000, null));
        assertEquals("first", new String(Files.readAllBytes(new File(to, "a.kmz").toPath()), "UTF-8"));

        // Deleting the tree returns true and removes the top folder as well.
        assertTrue(WorkspaceFiles.deleteRecursively(to));
        assertFalse(to.exists());
    }

    @Test
    public void fileNamesAndExtensions() throws Exception {
        assertTrue(WorkspaceFiles.isValidFileName("Tour du lac 2"));
        // Path separators, the other listed punctuation and a name with a file extension are all
        // rejected.
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a|b", "a<b", "a>b", "a+b", "a[b", "a]b", "trek.kmz"}) {
            assertFalse(bad, WorkspaceFiles.isValidFileName(bad));
        }

        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "list");
        File kml = write(new File(dir, "a.b.KML"), "x");
        write(new File(dir, ".hidden.kmz"), "x");
        write(new File(dir, "notes.txt"), "x");
        new File(dir, "folder").mkdirs();
        // Only the last extension is split off, and it comes back lower case: a.b.KML gives a.b
        // and kml.
        assertEquals("a.b", WorkspaceFiles.baseName(kml));
        assertEquals("kml", WorkspaceFiles.fileExtension(kml));
        // A name that starts with its only dot has no extension.
        assertNull(WorkspaceFiles.fileExtension(new File(dir, ".nomedia")));
        assertEquals("map_7.zip", WorkspaceFiles.mapFileName(7, MapSourceConfig.FileType.ZIP));

        // the treks list: folders and supported files, hidden ones left out
        ArrayList<String> names = new ArrayList<>();
        // Without hidden files: notes.txt is unsupported and .hidden.kmz hidden, leaving the KML
        // file, matched despite its upper-case extension, and the folder.
        for (File f : WorkspaceFiles.listFilesFiltered(app, dir, false, WorkspaceFiles.SUPPORTED_EXTENSIONS)) names.add(f.getName());
        java.util.Collections.sort(names);
        assertArrayEquals(new String[]{"a.b.KML", "folder"}, names.toArray());
        // With hidden files included, .hidden.kmz joins them for three entries.
        assertEquals(3, WorkspaceFiles.listFilesFiltered(app, dir, true, WorkspaceFiles.SUPPORTED_EXTENSIONS).size());
    }
}
