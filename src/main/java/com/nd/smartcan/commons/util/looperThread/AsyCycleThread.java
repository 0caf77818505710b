/*
 * Wraps a HandlerThread and an AsyCycleHandler bound to its looper, so callers on any thread post
 * items or flush requests as messages that are buffered and saved on that background thread.
 * destroy posts a final flush, drops queued item messages, and stops the looper.
 */
package com.nd.smartcan.commons.util.looperThread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

/**
 * 描述： 循环消息执行器
 */
public final class AsyCycleThread<T> {

    /**
     * 本地Handler消息循环类
     */
    private HandlerThread localHandlerThread;

    /**
     * 消息发送执行Handler
     */
    private Handler       handler;

    /**
     * 构造方法
     *
     * @param threadConfig 异步参数配置类
     */
    public AsyCycleThread(AsyCycleThreadConfig threadConfig) {
        initialLoopThread(threadConfig);
    }

    /**
     * 功能：配置并初始化相关内容
     *
     * @param threadConfig 异步参数配置类
     */
    private void initialLoopThread(AsyCycleThreadConfig threadConfig) {
        //启动线程(需要注意这里应该要放在创建Handler前。否则如果在线程没有准备好的情况下会导致发送消息失败)
        localHandlerThread = new HandlerThread(threadConfig.mThreadName);
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // created on a queue that is ready.
        localHandlerThread.start();
        //通过looper创建一个处理线程
        handler = new AsyCycleHandler(localHandlerThread.getLooper(), threadConfig);
    }

    /**
     * 方法描述：销毁
     */
    public void destroy() {
        try {
            if (localHandlerThread != null && handler != null) {
                //销毁时，先把缓存中的内容提交
                refreshBuffer();
            }
            //取消任务
            if (handler != null) {
                //只要是此线程发的消息都应该清掉
                handler.removeMessages(AsyCycleConstant.MESSAGE_HAVE_LOG);
                // With the handler null, later sentMessage and refreshBuffer calls do nothing.
                handler = null;
            }
            //结束消息循环线程
            if (localHandlerThread != null) {
                //低版本不能使用quitSafely 方法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely still delivers messages already due, including the flush; quit
                    // discards them, so on older versions the flush may not run.
                    localHandlerThread.quitSafely();
                } else {
                    localHandlerThread.quit();
                }
                localHandlerThread = null;
            }
        } catch (Exception e) {
            Log.w("AsyCycleThread", "销毁的时候出现问题，不影响功能" + e.getMessage());
        }
    }

    /**
     * 方法描述：刷新缓存区
     */
    public void refreshBuffer() {
        Message msg = Message.obtain();
        msg.what = AsyCycleConstant.MESSAGE_REFRESH_BUFFER;
        //发送消息
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送消息
     *
     * @param message 需要发送的消息内容
     */
    public void sentMessage(T message) {
        if (message == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = AsyCycleConstant.MESSAGE_HAVE_LOG;
        msg.obj = message;
        //发送消息
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
