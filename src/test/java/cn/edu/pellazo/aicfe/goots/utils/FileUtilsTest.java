/*
 * Exercises FileUtils on the real file system: writing and reading text files, the replay cache,
 * folder size and deletion, then copying from the download folder into a cache folder. Folders
 * come from getDirPath, which returns paths ending in a slash, so file names can be appended
 * directly.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void savesReadsMeasuresAndClearsTheCache() throws Exception {
        String dir = FileUtils.getDirPath("cache/test");
        assertTrue(dir.endsWith("/cache/test/"));
        // Writing into sub/ works although sub does not exist yet, so writeTextFile creates
        // missing parent folders.
        FileUtils.writeTextFile("abc", dir + "sub/a.txt");
        assertTrue(FileUtils.saveReplayCache("[1]", "d/1"));
        assertEquals("abc", FileUtils.readFile(dir + "sub/a.txt"));
        // The slash in the key d/1 becomes an underscore in the stored file name.
        assertEquals("[1]", FileUtils.readFile(FileUtils.getReplayCacheDir() + "d_1"));
        // A missing file reads as null, not as an exception.
        assertNull(FileUtils.readFile(dir + "missing.txt"));
        // The size is 3, the bytes of abc, which are reached only by recursing into sub.
        assertEquals(3, FileUtils.getFileSize(new File(dir)));

        // With false the folder itself stays and only its contents go; with true it is removed as
        // well.
        FileUtils.deleteFolder(dir, false);
        assertTrue(new File(dir).isDirectory());
        assertFalse(new File(dir + "sub").exists());
        FileUtils.deleteFolder(dir, true);
        assertFalse(new File(dir).exists());
    }

    @Test
    public void copiesToTheSharedFolderOnlyWhenAllowed() throws Exception {
        String dir = FileUtils.getDownloadDir();
        FileUtils.writeTextFile("new", dir + "f.txt");
        String target = FileUtils.getDirPath("cache/copy");
        FileUtils.writeTextFile("old", target + "f.txt");
        // With the fourth argument false, an existing target is kept and the copy reports false;
        // with true it is replaced.
        assertFalse(FileUtils.copyFile(dir, target, "f.txt", false, true));
        assertEquals("old", FileUtils.readFile(target + "f.txt"));
        assertTrue(FileUtils.copyFile(dir, target, "f.txt", true, true));
        assertTrue(FileUtils.isFileExists(target, "f.txt"));
        assertEquals("new", FileUtils.readFile(target + "f.txt"));
        // A source file that does not exist gives false.
        assertFalse(FileUtils.copyFile(dir, target, "none.txt", true, true));
    }
}
