package cn.edu.pellazo.aicfe.goots.utils;

/** A file name for an id: characters that a file name can't hold become "_". */
public class FileNameUtils {

    public static String toFileName(String id) {
        return FileUtils2.formatFileName(id);
    }

    public static String encode(String id) {
        return toFileName(id);
    }
}
