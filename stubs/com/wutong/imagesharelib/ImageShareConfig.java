// Stand-in for the image-share library's settings (ImageShareConfig), which no registry serves: the debug flag
// and the names of the folders its images are kept in.
package com.wutong.imagesharelib;

public class ImageShareConfig {
    public static boolean debug;
    public static String rootDirName;
    public static String imageDirName;
}
