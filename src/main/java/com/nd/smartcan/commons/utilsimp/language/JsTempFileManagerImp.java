/*
 * Manages temporary image files: it clears the whole temp directory, and it writes a Bitmap into a
 * new file there and hands back that file's name as the identifier. Both operations get the
 * directory and file path from the IMafFileUtil created in the constructor.
 */
package com.nd.smartcan.commons.utilsimp.language;

import android.graphics.Bitmap;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.helper.IJsTempFileManager;
import com.nd.smartcan.commons.utilsimp.helper.IMafFileUtil;
import com.nd.smartcan.commons.utilsimp.helper.MafFileUtilImp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class JsTempFileManagerImp implements IJsTempFileManager {

    private static final String TAG = JsTempFileManagerImp.class.getSimpleName();

    private IMafFileUtil mafFileUtil;

    public JsTempFileManagerImp() {
        mafFileUtil = new MafFileUtilImp();
    }

    @Override
    public void newJsTempFileManager(){
        File tempDir = mafFileUtil.getTempDir();
        try {
            // Removes the directory together with its contents. An IOException is only logged, so
            // callers carry on even if old files remain.
            FileUtils.deleteDirectory(tempDir);
        }catch (IOException e){
            Logger.w(TAG, "JsTempFileManager delete temp dir fail no case" + e.getMessage());
        }

    }

    @Override
    public String getUUid(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (null == bitmap || null == format){
            return null;
        }


        String tempFileExt = "";

        // The extension follows the format: JPEG gives jpeg, WEBP gives webp, and any other
        // constant, PNG included, gives png.
        if (Bitmap.CompressFormat.JPEG.equals(format)) {
            tempFileExt = "jpeg";
        } else if (Bitmap.CompressFormat.WEBP.equals(format)){
            tempFileExt = "webp";
        } else {
            tempFileExt = "png";
        }

        File tempFile = mafFileUtil.generateFilePath(tempFileExt);
        // A null file means no path could be generated, and that is reported as null rather than
        // as an exception.
        if (null == tempFile){
            return null;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);

            //压缩尺寸不变
            bitmap.compress(format, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e){
            Logger.w(TAG, "JsTempFileManager bitmap getUUid1" + e.getMessage());
            return null;
        } catch (IOException e){
            Logger.w(TAG, "JsTempFileManager bitmap getUUid2" + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the null returns from the catch blocks; closeQuietly
            // also accepts the null left when the stream could not be opened.
            IOUtils.closeQuietly(fos);
        }

        // The name is returned only when the write succeeded; write errors above are logged and
        // give null.
        return tempFile.getName();
    }
}
