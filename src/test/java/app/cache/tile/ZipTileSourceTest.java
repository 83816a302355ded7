/*
 * Builds small zip files and checks how ZipTileSource finds the root folder of its tiles, their
 * file extension and the lowest zoom, and how it reads a tile by x, y and zoom.
 */
package app.cache.tile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipTileSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each file entry holds its own name as content, so a read can be matched to the path it came
     * from; directory entries stay empty.
     */
    File zip(String... entries) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes());
            }
        }
        return file;
    }

    @Test
    public void tilesUnderAFolderOrAtTheRoot() throws Exception {
        ZipTileSource world = new ZipTileSource(zip("world/", "world/5/", "world/5/16/11.jpg", "world/6/", "world/6/33/22.jpg"));
        assertEquals("world", world.rootDir);
        assertEquals("jpg", world.fileExtension);
        // Zoom 5 is the lower of 5 and 6. Tiles are found at rootDir/zoom/x/y.jpg, so swapping x
        // and y finds nothing.
        assertEquals(5, (int) world.zoomLevel);
        assertArrayEquals("world/6/33/22.jpg".getBytes(), world.readTile(33, 22, 6));
        assertNull(world.readTile(22, 33, 6));

        ZipTileSource root = new ZipTileSource(zip("7/", "7/66/45.png"));
        // Tiles at the top level of the zip give an empty root.
        assertEquals("", root.rootDir);
        assertEquals(7, (int) root.zoomLevel);
        assertArrayEquals("7/66/45.png".getBytes(), root.readTile(66, 45, 7));
    }
}
