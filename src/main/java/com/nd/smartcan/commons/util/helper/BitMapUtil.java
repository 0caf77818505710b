/*
 * Converts between Bitmap images and Base64 text. Decoding goes from Base64 to bytes to Bitmap,
 * and encoding goes from Bitmap to PNG bytes to Base64.
 */
package com.nd.smartcan.commons.util.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Description: BitMap处理的帮助类<br>
 */
public class BitMapUtil {

    private static final String TAG = "BitMapUtil";

    /**
     * Malformed Base64 throws and is turned into null. Bytes that are
     * not a decodable image make decodeByteArray return null.
     */
    public static Bitmap base642Bitmap(String input) {
        try {
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        } catch (Exception e) {
            Logger.w(TAG,e.getMessage() + "");
            return null;
        }
    }

    public static String bitmap2Base64(Bitmap bit) {
        if (bit == null) {
            return null;
        }
        // Stays null if compress or encoding throws, so a failure is returned as null.
        String result = null;
        ByteArrayOutputStream outputstream = null;
        try {
            outputstream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bit.compress(Bitmap.CompressFormat.PNG, 100, outputstream);
            // Base64.DEFAULT breaks the text into lines. base642Bitmap decodes with DEFAULT as
            // well, so it accepts this output.
            result = Base64.encodeToString(outputstream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.w(TAG, "" + e.getMessage());
        } finally {
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (IOException e) {
                    Logger.w(TAG, "" + e.getMessage());
                }
            }
        }

        return result;
    }
}
