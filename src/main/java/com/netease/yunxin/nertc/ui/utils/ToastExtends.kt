/*
 * Shows a string as a long or short Android toast in the given context as soon as it is called.
 */
package com.netease.yunxin.nertc.ui.utils

import android.content.Context
import android.widget.Toast

/**
 * Toast相关扩展
 */
fun String.toastLong(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_LONG).show()
}

fun String.toastShort(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}
