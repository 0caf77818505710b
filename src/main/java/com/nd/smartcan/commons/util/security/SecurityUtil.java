package com.nd.smartcan.commons.util.security;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 *         <p>
 *         This class is to provide some common things for the all security
 *         classes.
 *         </p>
 */

public class SecurityUtil {
    /**
     * This will be used to cite the classname when printing the log messages
     */
    private static final String TAG = "SecurityUtil";

    protected static final String ERROR_KEY_IS_NULL = "the key is empty";

    /**
     * This method takes a HexDecimal String and converts it to a byte array.
     * Each byte is represented by 2 Hex Chars. So the Length of the
     * byte array is going to be half the length of the String.
     * 
     * @param str
     *            the String to be converted
     * @return the converted byte array.
     */
    public static byte[] convertHexString(String str) {
        if (str == null || str.equals("")) {
            return null;
        }

        int length = str.length();
        length = length / 2;
        byte[] abyte = new byte[length];

        int i = 0;
        int j = 0;
        while (i < length) {
            int k = Integer.parseInt(str.substring(j, j + 2), 16);
            abyte[i] = (byte) k;
            i++;
            j += 2;
        }

        return abyte;
    }

    public static byte[] getByteFromInputStream(InputStream inputstream) throws IOException {
        final int BUFFER_SIZE = 100;
        ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        while (true) {
            int read = inputstream.read(buffer, 0, BUFFER_SIZE);
            if (read > 0) {
                byteoutputstream.write(buffer, 0, read);
            } else {
                break;
            }
        }
        return byteoutputstream.toByteArray();
    }

    @Deprecated
    public static Object getObjFromFile(String filepath) {
        ObjectInputStream objectinputstream = null;
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(filepath);
            objectinputstream = new ObjectInputStream(fileinputstream);
            return objectinputstream.readObject();
        } catch (Exception exception) {
            Logger.w(TAG, "APF" + exception.getMessage());
            return null;
        } finally {
            try {
                if (objectinputstream != null) {
                    objectinputstream.close();
                } else if (fileinputstream != null) {
                    fileinputstream.close();
                }
            } catch (IOException ioexception) {
                Logger.w(TAG, "APF" + ioexception.getMessage());
            }
        }
    }

    @Deprecated
    public static Object getObjFromStream(InputStream inputstream) {
        ObjectInputStream objectinputstream = null;
        Object obj = null;
        try {
            objectinputstream = new ObjectInputStream(inputstream);
            obj = objectinputstream.readObject();
        } catch (Exception expection) {
            Logger.w(TAG, "APF" + expection.getMessage());
        } finally {
            try {
                if (objectinputstream != null) {
                    objectinputstream.close();
                }
            } catch (IOException ioexception) {
                Logger.w(TAG, "APF" + ioexception.getMessage());
            }
        }
        return obj;
    }

    /**
     * This method takes a byte array and converts it to a HexDecimal String.
     * 
     * @param abyte
     *            the array to be converted
     * @return the converted String.
     */
    public static String toHexString(byte[] abyte) {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < abyte.length; i++) {
            int j = abyte[i] & 0xff;
            String str = Integer.toHexString(j);
            if (str.length() < 2) {
                str = "0" + str;
            }
            stringbuffer.append(str);
        }
        return stringbuffer.toString();
    }
}
