package com.nd.android.file.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件FileProvider
 * 适配android7.0文件访问功能
 * 原理：可以将文件不真实的路径转化为统一的统一资源标识符（URI uniform resource identifier）
 */

public class NdFileProvider extends FileProvider {
    /**
     * 在 Android 7.0 及以上，将 file:// 形式的 URI 转换为 FileProvider 的 content URI，其他情况原样返回
     *
     * @param context
     * @param providerUri
     * @return
     */
    public static Uri convertToProviderUri(Context context, Uri providerUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String scheme = providerUri.getScheme();
            if (scheme != null && scheme.startsWith("file")) {
                if (providerUri.getPath() != null) {
                    File f = new File(providerUri.getPath());
                    providerUri = FileProvider.getUriForFile(
                            context, getAuthority(context), f);
                }
            }
        }

        return providerUri;
    }

    /**
     * 获取AndroidManifest.xml中provider的authorities，通过app 包路径
     *
     * @param appContext
     * @return packages+.file.fileprovider
     */
    public static String getAuthority(Context appContext) {
        return appContext.getApplicationInfo().packageName + ".file.fileprovider";
    }

    /**
     * 通过文件的位置路径，获取到不真实的统一资源标识符（URI uniform resource identifier）
     *
     * @param context
     * @param filePath
     * @return Android 7.0 及以上为 FileProvider 的 content URI，否则为 file URI
     */
    public static Uri getProviderUriForFile(Context context, File filePath) {
        Uri uriTemp = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriTemp = FileProvider.getUriForFile(
                    context, getAuthority(context) , filePath);
        } else {
            uriTemp = Uri.fromFile(filePath);
        }
        return uriTemp;
    }
}
