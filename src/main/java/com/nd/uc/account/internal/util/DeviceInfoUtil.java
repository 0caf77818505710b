/*
 * Provides device identifiers for registration. getUniqueIdentification returns a random UUID
 * stored under ND_UC_DEVICE_ID in shared preferences, creating it on first use.
 * getUcDeviceId(String) puts a check character and "a" in front of an identifier. The no-argument
 * getUcDeviceId chains the two and keeps the result in a static field. installationId keeps a UUID
 * in a file of the same name in the app's files directory.
 */
package com.nd.uc.account.internal.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.uc.account.internal.di.NdUcDagger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceInfoUtil {

    private static final String TAG = "DeviceInfoUtil";

    /**
     * Position, inside the Base64 text, of the character used as the check character.
     */
    private static final int VERIFY_INDEX = 2;
    private static final String UC_DEVICE_ID = "ND_UC_DEVICE_ID";
    /**
     * Built on the first call to getUcDeviceId() and reused for the rest of the process.
     */
    private static String mUcDeviceId = null;

    /**
     * 获取注册设备需要的UcDeviceId
     * 即 校验位+字符"a"+唯一性标识
     *
     * @param uniqueIdentity 唯一性标识
     * @return ucDeviceId
     */
    public static String getUcDeviceId(String uniqueIdentity) {
        String value = "";
        if (!TextUtils.isEmpty(uniqueIdentity)) {
            // The check character is the third Base64 character of the salted MD5 text.
            String md5Str = new String(SecurityUtil.md5EncryptWithSalt(uniqueIdentity).getBytes());
            String base64Str = Base64.encodeToString(md5Str.getBytes(), Base64.NO_WRAP);
            if (!TextUtils.isEmpty(base64Str) && base64Str.length() > VERIFY_INDEX) {
                value = String.valueOf(base64Str.charAt(VERIFY_INDEX));
            }
        }
        // With "xyz" the result is c + "a" + "xyz", where c is that check character. An empty
        // identity gives "a". A null identity gives "anull", since Java string concatenation
        // writes null as "null".
        return value + "a" + uniqueIdentity;
    }

    /**
     * 获取唯一设备标识
     *
     * @param context context 上下文
     * @return 唯一设备标识
     */
    public static String getUniqueIdentification(Context context) {
        SharedPreferencesUtil sharedPreferencesUtil = NdUcDagger.instance.getCommonCmp()
                .getSharedPreferencesUtil();
        String identification = sharedPreferencesUtil.getString(UC_DEVICE_ID);
        // A new UUID is made only when nothing is stored, so the value stays the same across
        // launches as long as the preferences are kept.
        if (StringUtils.isEmpty(identification)) {
            identification = UUID.randomUUID().toString();
            sharedPreferencesUtil.putString(UC_DEVICE_ID, identification);
        }
        return identification;
    }

    /**
     * Synchronized on the class, so concurrent calls create and read the file one at a time. Any
     * exception is logged and null is returned.
     */
    private static synchronized String installationId(Context context) {
        String installationId = null;
        File installationFile = new File(context.getFilesDir(), UC_DEVICE_ID);
        try {
            // The file is written only once; later calls read back the same UUID.
            if (!installationFile.exists()) {
                writeInstallationFile(installationFile);
            }
            // 尝试读取
            installationId = readInstallationFile(installationFile);
        } catch (Exception e) {
            com.nd.smartcan.commons.util.logger.Logger.w(TAG, "" + e.getMessage());
        }
        return installationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(installation, "r");
        // The whole file is read into a buffer sized by casting its length to int.
        byte[] bytes = new byte[(int) randomAccessFile.length()];
        randomAccessFile.readFully(bytes);
        randomAccessFile.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        // The UUID text is written as bytes in the platform default charset.
        out.write(id.getBytes());
        out.close();
    }

    public static String getUcDeviceId() {
        // The first call builds the id from preferences; every later call returns the cached
        // string.
        if (mUcDeviceId == null) {
            Context context = NdUcDagger.instance.getCommonCmp().getContext();
            String uniqueIdentification = getUniqueIdentification(context);
            mUcDeviceId = getUcDeviceId(uniqueIdentification);
        }
        return mUcDeviceId;
    }
}
