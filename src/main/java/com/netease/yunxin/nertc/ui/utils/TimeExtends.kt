/*
 * Formats a count of seconds as MM:SS, or as HH:MM:SS from one hour on, and gives 00:00 for zero
 * or negative input.
 */
package com.netease.yunxin.nertc.ui.utils

import java.util.Locale

fun Long.formatSecondTime(): String {
    if (this <= 0) {
        return "00:00"
    }
    val minute = this % 3600 / 60
    val second = this % 60
    // Hours wrap at 100 because of the modulo 360000; for example, 3725 gives 01:02:05.
    val hour = this % 360000 / 3600
    var timeFormat: String
    if (hour > 0) {
        // 格式化时间为：小时:分钟:秒
        timeFormat = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second)
    } else {
        // 格式化时间为：分钟:秒
        timeFormat = String.format(Locale.CHINA, "%02d:%02d", minute, second)
    }
    return timeFormat
}
