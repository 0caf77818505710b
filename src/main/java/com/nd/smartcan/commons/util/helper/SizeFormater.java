/*
 * Turns byte counts into strings with a binary unit (B, KB, MB or GB) and parses such strings back
 * into byte counts.
 */
package com.nd.smartcan.commons.util.helper;

import com.nd.smartcan.commons.util.logger.Logger;

public class SizeFormater {
    private static final String TAG = "SizeFormater";

    /**
     * 长整型的size转换成string类型，精度可控
     *
     * @param size       字节数
     * @param little_dot 小数精度
     * @return 带单位的尺寸字符串
     */
    public static String parseLongToSizeString(long size, int little_dot) {
        // Rounding factor, 10 to the power of little_dot; any value outside 1 to 4 rounds to whole
        // units.
        float tempNum;
        switch (little_dot) {
            case 1:
                tempNum = 10.0f;// 精度为小数后一位
                break;
            case 2:
                tempNum = 100.0f;// 精度为小数后两位
                break;
            case 3:
                tempNum = 1000.0f;// 精度为小数后三位
                break;
            case 4:
                tempNum = 10000.0f;// 精度为小数后四位
                break;
            default:
                tempNum = 1.0f;// 精度为整数
        }
        // 如果size的取值范围是 0<=size<1024,using B as unit size
        if (size < 1024) {
            // Math.round gives an int, and dividing by the float factor always prints a fraction,
            // so 500 bytes at precision 0 gives "500.0B"; negative sizes also land here.
            return Math.round(size * tempNum) / tempNum + "B";
        }
        // 如果size的取值范围是1024<=size<1024×1024,using KB as unit size
        else if (size >= 1024 && (float) size / 1024 < 1024) {
            // Example with size 1536 and precision 2: 1536/1024 = 1.5, times 100 rounds to 150,
            // divided by 100 gives "1.5KB".
            return Math.round(((float) size) / 1024 * tempNum) / tempNum + "KB";
        }
        // 如果size的取值范围是1024×1024<=size<1024×1024×1024,using MB as unit size
        else if ((float) size / 1024 >= 1024 && ((float) size / 1024) / 1024 < 1024) {
            return Math.round(((float) size / 1024 / 1024) * tempNum) / tempNum + "MB";
        }
        // 如果size的取值范围是size>=1024×1024×1024,using GB as unit size
        else {
            // Sizes of 1024 GB and above stay in GB, so there is no larger unit.
            return Math.round(((float) size / 1024 / 1024 / 1024) * tempNum) / tempNum + "GB";
        }

    }

    /**
     * string类型的尺寸转换成long类型
     *
     * @param stringSize 例如：16.23KB or 17M or 1023KB。。。
     * @return 字节数，解析失败时为0
     */
    public static long parseSizeStringToLong(String stringSize) {
        if (stringSize == null) {
            return 0;
        }
        try {
            // A plain digit string is taken as bytes directly, so "2048" returns 2048.
            return Long.parseLong(stringSize);
        } catch (NumberFormatException e) {
            //如果带有如KB MB GB 字符则执行这里
        }
        double resultSize = 0;
        String num = "";
        String typeSize = "";
        try {
            // Splits the text into a number part (digits and dots) and a unit part (all other
            // characters, spaces included, so "17 KB" has the unit " KB" and no unit matches).
            for (int i = 0, len = stringSize.length(); i < len; i++) {
                char temp = stringSize.charAt(i);
                if (Character.isDigit(temp) || temp == '.') {
                    num += temp;
                } else {
                    typeSize += temp;
                }
            }
            // A string with no digits, such as "KB", parses as 0.
            num = "".equals(num) ? "0" : num;
            resultSize = Double.parseDouble(num);
            // Example: "16.23KB" gives 16.23 × 1024 = 16619.52, which is cut to 16619; an unknown
            // unit leaves the value in bytes.
            if (typeSize.equalsIgnoreCase("KB") || typeSize.equalsIgnoreCase("K")) {
                resultSize = resultSize * 1024;
            } else if (typeSize.equalsIgnoreCase("MB") || typeSize.equalsIgnoreCase("M")) {
                resultSize = resultSize * 1024 * 1024;
            } else if (typeSize.equalsIgnoreCase("GB") || typeSize.equalsIgnoreCase("G")) {
                resultSize = resultSize * 1024 * 1024 * 1024;
            }
        } catch (Exception e) {//如果异常，size返回0
            Logger.w(TAG, e.getMessage() + "");
        }
        return (long) resultSize;
    }

}
