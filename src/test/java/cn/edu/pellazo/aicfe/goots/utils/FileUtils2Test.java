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
public class FileUtils2Test {

    @Test
    public void savesReadsMeasuresAndClearsTheCache() throws Exception {
        String dir = FileUtils2.getDirPath("cache/test");
        assertTrue(dir.endsWith("/cache/test/"));
        FileUtils2.writeTextFile("abc", dir + "sub/a.txt");
        assertTrue(FileUtils2.saveReplayCache("[1]", "d/1"));
        assertEquals("abc", FileUtils2.readFile(dir + "sub/a.txt"));
        assertEquals("[1]", FileUtils2.readFile(FileUtils2.getReplayCacheDir() + "d_1"));
        assertNull(FileUtils2.readFile(dir + "missing.txt"));
        assertEquals(3, FileUtils2.getFileSize(new File(dir)));

        FileUtils2.deleteFolder(dir, false);
        assertTrue(new File(dir).isDirectory());
        assertFalse(new File(dir + "sub").exists());
        FileUtils2.deleteFolder(dir, true);
        assertFalse(new File(dir).exists());
    }

    @Test
    public void copiesToTheSharedFolderOnlyWhenAllowed() throws Exception {
        String dir = FileUtils2.getDownloadDir();
        FileUtils2.writeTextFile("new", dir + "f.txt");
        String target = FileUtils2.getDirPath("cache/copy");
        FileUtils2.writeTextFile("old", target + "f.txt");
        assertFalse(FileUtils.copyFile(dir, target, "f.txt", false, true));
        assertEquals("old", FileUtils2.readFile(target + "f.txt"));
        assertTrue(FileUtils.copyFile(dir, target, "f.txt", true, true));
        assertTrue(FileUtils.isFileExists(target, "f.txt"));
        assertEquals("new", FileUtils2.readFile(target + "f.txt"));
        assertFalse(FileUtils.copyFile(dir, target, "none.txt", true, true));
    }
}
