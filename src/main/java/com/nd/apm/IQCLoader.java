/*
 * Contract for a pluggable collector: it reports its QCType, starts with a bridge to the config
 * and share blocks, and handles destroy, recycle and upload calls.
 */
package com.nd.apm;

import android.content.Context;

import androidx.annotation.Keep;

import com.nd.apm.bridge.ILoaderBridge;

@Keep
public interface IQCLoader {
    @Keep
    public QCType getType();

    @Keep
    public void onCreate(Context context, ILoaderBridge loaderBridge);

    @Keep
    public void onDestroy(Context context);

    @Keep
    public void onRecycle(Context context);

    @Keep
    public void onUpload(Context context, Strategy state);
}
