/*
 * Derives a device identifier once and caches it in the cloud_atlas SharedPreferences file.
 * getDeviceId concatenates a 15-digit build fingerprint, an Android ID or a stored random UUID,
 * and the hardware serial, then hashes the result to uppercase MD5 hex. Whether the real Android
 * ID is used depends on the privacy-agreement flag written by setPrivacyAgreement. That flag must
 * therefore be set before the first getDeviceId call to take effect, because later calls return
 * the cached value.
 */
package com.nd.sdp.android.deviceid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 生成Android设备唯一识别码
 */
public class DeviceInfoUtils {

    private static final String NAME_OLD = "cloud_atlas";

    /**
     * Preference key of the cached final ID; CLOUD_UUID holds the random fallback used before
     * privacy agreement.
     */
    private static final String DEVICEID = NAME_OLD + "__deviceid";
    private static final String CLOUD_UUID = NAME_OLD + "_UUID";

    private static final String AGREE_TO_PRIVACY__AGREEMENT = "Agree_to_privacy_AGREE_TO_PRIVACY__AGREEMENT";

    // 10个 [0-9]
    private static void appendDeviceInfo(StringBuilder builder, String info) {

        if (info != null) {
            // Appends one digit, the value's length mod 10; for example a 12-character value adds
            // 2 and a null value adds 0.
            builder.append(info.length() % 10);
        } else {
            builder.append("0");
        }
    }

    // 品牌 BOARD BRAND CPU_ABI DEVICE DISPLAY HOST ID MANUFACTURER MODEL PRODUCT TAGS TYPE USER
    // 13 * 10
    private static String calculateDeviceInfoId() {
        // The result is always 15 digits: the "35" prefix plus one digit for each of the 13 Build
        // fields.
        StringBuilder buff = new StringBuilder();
        // 前缀
        buff.append("35");
        appendDeviceInfo(buff, android.os.Build.BOARD);             // 主板
        appendDeviceInfo(buff, android.os.Build.BRAND);             // 系统定制商
        appendDeviceInfo(buff, android.os.Build.CPU_ABI);           // cpu指令集
        appendDeviceInfo(buff, android.os.Build.DEVICE);            // 设备参数
        appendDeviceInfo(buff, android.os.Build.DISPLAY);           // 显示屏参数
        appendDeviceInfo(buff, android.os.Build.HOST);              // Builder类型名类型
        appendDeviceInfo(buff, android.os.Build.ID);                // Build ID
        appendDeviceInfo(buff, android.os.Build.MANUFACTURER);      // 硬件制造商
        appendDeviceInfo(buff, android.os.Build.MODEL);             // 手机型号
        appendDeviceInfo(buff, android.os.Build.PRODUCT);           // 手机产品名
        appendDeviceInfo(buff, android.os.Build.TAGS);              // 描述Build的标签
        appendDeviceInfo(buff, android.os.Build.TYPE);              // Builder版本名
        appendDeviceInfo(buff, android.os.Build.USER);              // USER名
        return buff.toString();
    }

    private static String getAndroidId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NAME_OLD, Context.MODE_PRIVATE);
        // Defaults to false, so until an agreement is recorded the random UUID branch is taken.
        Boolean result = sp.getBoolean(AGREE_TO_PRIVACY__AGREEMENT, Boolean.FALSE);
        String id;
        if (result) {
            id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            id = sp.getString(CLOUD_UUID, null);
            if (id == null) {
                // 未同意隐私协议时使用随机 UUID 并持久化
                UUID uuid = UUID.randomUUID();
                id = uuid.toString();
                // Stored so the same UUID is reused on later calls instead of a new random one
                // each time.
                sp.edit().putString(CLOUD_UUID, id).commit();
            }
        }

        return id;
    }

    /**
     * 得到设备唯一识别码
     *
     * @param context 上下文
     */
    public static String getDeviceId(Context context) {

        if (context == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(NAME_OLD, Context.MODE_PRIVATE);

        final String id = sp.getString(DEVICEID, null);

        // A blank or whitespace-only cached value is treated as absent and a new ID is computed.
        if (id != null && (id.trim().length() > 0)) {
            return id;
        }

        String deviceId = calculateDeviceInfoId();
        String androidId = getAndroidId(context);
        String serial = Build.SERIAL;
        // From Android O onward the serial comes from Build.getSerial only when READ_PHONE_STATE
        // is granted; otherwise, and when that call throws SecurityException, the Build.SERIAL
        // value read above is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int permissionState = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                try {
                    serial = Build.getSerial();
                } catch (SecurityException e) {
                    Log.w("DeviceInfoUtils", "Build.getSerial 不可用: " + e.getMessage());
                }
            } else {
                Log.w("DeviceInfoUtils", "permission.READ_PHONE_STATE 需要在代码里动态获取,否则为unknow!");
            }
        }
        // A null part is joined as the text "null" by string concatenation.
        String totalDeviceId = deviceId + androidId + serial;
        String deviceIdMd5 = toMd5(totalDeviceId);

        // 持久化如果失败 会导致 ID 每次都会重新生成一次
        sp.edit().putString(DEVICEID, deviceIdMd5).commit();

        return deviceIdMd5;
    }

    /**
     * 设置隐私协议同意结果，返回true，表示设置成功，返回false，表示设置失败
     */
    public static boolean setPrivacyAgreement(Context context, Boolean isAgree, Class clazz) {
        // A null isAgree passes this check but fails when unboxed for putBoolean.
        if (clazz == null || context == null) {
            return false;
        }
        Log.i("DeviceInfoUtils", clazz.getName() + " 设置隐私协议结果 " + isAgree);
        SharedPreferences sp = context.getSharedPreferences(NAME_OLD, Context.MODE_PRIVATE);
        sp.edit().putBoolean(AGREE_TO_PRIVACY__AGREEMENT, isAgree).commit();
        return true;
    }

    /**
     * 生成定长的唯一识别码
     */
    private static String toMd5(String source) {
        String out;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes(), 0, source.length());
            byte[] m = messageDigest.digest();
            StringBuilder hx = new StringBuilder();
            for (int j = 0; j < m.length; j++) {
                int s = m[j] & 0xFF;
                // Pads single hex digits: byte 0x0A gives s = 10, written as "0a" and later "0A",
                // so the 16 MD5 bytes always yield 32 characters.
                if (s <= 0x0f) // if it is just one digit, add 0 at front
                {
                    hx.append("0");
                }
                hx.append(Integer.toHexString(s));
            }
            out = hx.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            Log.w("DeviceInfoUtils", e.getMessage());
            // Without MD5 the unhashed source is returned, so the length is no longer fixed.
            out = source;
        }
        return out;
    }
}
