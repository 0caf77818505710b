package cn.edu.pellazo.aicfe.goots.utils;

/** Device facts for the callers that name this class; the work is DeviceInfo's. */
public class DeviceInfoUtils {

    public static String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }
}
