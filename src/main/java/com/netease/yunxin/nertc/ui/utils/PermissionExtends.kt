/*
 * Adds activity extensions that check and request runtime permissions. isGranted checks every
 * given permission at once, while requestPermission registers a one-shot launcher on the
 * activity's result registry, starts it on the main thread, sorts the result into granted,
 * permanently denied and temporarily denied lists, and then calls the callbacks. Below API 23 both
 * treat every permission as granted.
 */
package com.netease.yunxin.nertc.ui.utils

import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.netease.yunxin.kit.alog.ALog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Used as the log tag and as the prefix of each launcher's registry key.
 */
private const val TAG = "PermissionExtends"

/**
 * 判断是否有权限
 */
@JvmName("isGranted")
fun AppCompatActivity.isGranted(vararg permissions: String) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    true
} else permissions.asList().asSequence().none {
    ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
}

/**
 * 请求指定权限 [permissions]
 * onGranted：回调权限通过的权限列表。onDenied：回调被永久拒绝的权限列表及临时拒绝的权限列表
 */
@JvmName("requestPermission")
fun AppCompatActivity.requestPermission(
    onGranted: ((List<String>) -> Unit)? = null,
    onDenied: ((List<String>, List<String>) -> Unit)? = null,
    vararg permissions: String
) {
    // Below API 23 permissions are granted at install, so onGranted fires at once with all of
    // them.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        onGranted?.invoke(permissions.asList())
        return
    }

    val allPermissions = permissions.asList()

    // A new launcher is registered on the activity's result registry on every call, and
    // released once its result arrives.
    lateinit var launcher: ActivityResultLauncher<Array<String>>
    // The key joins TAG with the current nanoTime so that each call registers under its own key.
    launcher = activityResultRegistry.register("$TAG#${System.nanoTime()}", ActivityResultContracts.RequestMultiplePermissions()) { resultMap ->
        launcher.unregister()
        ALog.d(TAG, resultMap.toString())
        val grantedPermissions: ArrayList<String> = arrayListOf()
        val permanentlyDeniedPermissions: ArrayList<String> = arrayListOf()
        val temporarilyDeniedPermissions: ArrayList<String> = arrayListOf()
        allPermissions.forEach { permission ->
            when {
                // A permission missing from the result map gives null, so it is not counted as
                // granted and goes on to the denial checks.
                resultMap[permission] == true -> {
                    grantedPermissions.add(permission)
                }
                !shouldShowRequestPermissionRationale(permission) -> {
                    // 被永久拒绝的权限
                    permanentlyDeniedPermissions.add(permission)
                }
                else -> {
                    temporarilyDeniedPermissions.add(permission)
                }
            }
        }

        // Both callbacks can fire for one request when the results are mixed, and neither fires if
        // no permissions were passed.
        if (grantedPermissions.isNotEmpty()) onGranted?.invoke(grantedPermissions)
        if (permanentlyDeniedPermissions.isNotEmpty() || temporarilyDeniedPermissions.isNotEmpty()) {
            onDenied?.invoke(permanentlyDeniedPermissions, temporarilyDeniedPermissions)
        }
    }

    // The launch is posted to the main dispatcher and runs after registration has finished.
    CoroutineScope(Dispatchers.Main).launch {
        launcher.launch(allPermissions.toTypedArray())
    }
}
