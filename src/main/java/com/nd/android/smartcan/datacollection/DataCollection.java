package com.nd.android.smartcan.datacollection;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.nd.android.smartcan.datacollection.help.EventConstant;
import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.AsyCycleHandler;
import com.nd.smartcan.commons.util.looperThread.AsyCycleThreadConfig;

/**
 * Static entry point for tracing. Each tracing call starts the single background looper thread if
 * it is not running yet, then posts an event to it. Call setContext first, because the thread
 * config and every event read mContext.
 */
public final class DataCollection {

    //默认缓存的log条数
    private static int defaultBatchNumber = 60;
    private static volatile Handler handler;
    private static Context mContext;

    private DataCollection() {
    }

    /**
     * The second null check inside the lock means that two threads racing on the first call start
     * only one HandlerThread and one handler.
     */
    private static void initialLoopThread() {
        if (handler == null) {
            synchronized (DataCollection.class) {
                if (handler == null) {
                    // The builder receives mContext as it is at this moment. A later setContext
                    // reassigns the static field but does not change what was passed here.
                    AsyCycleThreadConfig config = new AsyCycleThreadConfig.Builder(mContext)
                            .cacheSize(defaultBatchNumber)
                            .pendingPost(new DataCollectionBuffer())
                            .pendingPostBuff(new DataCollectionBuffer())
                            .dataSave(new DataCollectionSaveImp())
                            .threadName(EventConstant.NAME_DATA_COLLECTION_THREAD)
                            .storageName(EventConstant.NAME_DATA_COLLECTION)
                            .storagePath(EventConstant.NAME_DATA_COLLECTION)
                            .build();
                    HandlerThread handlerThread = new HandlerThread("SmartcanDataCollection");
                    handlerThread.start();
                    handler = new AsyCycleHandler(handlerThread.getLooper(), config);
                }
            }
        }
    }

    /**
     * 设置DataCollection全局的context，所有DataCollection的操作都需要在设置了context的基础上进行
     *
     * @param context context
     */
    public static void setContext(Context context) {
        // A null context is ignored, and any context set earlier is kept.
        if (context == null) {
            return;
        }
        // Only an application context is stored, so this static field never keeps an Activity
        // alive.
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
    }


    /**
     * Tracing client action ,i.e. start, stop, pause<br>
     * 该方法主要用于记录不同方法调用之间跳转情况
     *
     * @param moduleName 功能模块，如聊天、个人基本资料等
     * @param action     操作名称，如聊天中的录音操作等
     * @param param      操作参数，产生的信息都可以放入其中
     */
    @Deprecated
    public static void methodTracing(Context context, String moduleName, String action, String param) {
        // The deprecated overloads only refresh the global context and then delegate to the
        // context-free versions.
        setContext(context);
        methodTracing(moduleName, action, param);
    }


    /**
     * method virtualization tracing start, 可以理解为某个方法的起点<br>
     * 该方法主要用于生成client操作的虚拟栈信息，以方便后期排查时，更清晰的明白方法调用情况
     *
     * @param moduleName 功能模块，如聊天、个人基本资料等
     * @param action     操作名称，如聊天中的录音操作等
     * @param param      操作参数，产生的信息都可以放入其中
     */
    @Deprecated
    public static void startMethodTracing(Context context, String moduleName, String action, String param) {
        setContext(context);
        startMethodTracing(moduleName, action, param);
    }


    /**
     * 线程停止 ,生命周期终点,会立即传送数据，其他生命周期方法不会让线程传送数据
     */
    public static void stopAllMethodTracing() {
        // This is the only call that asks the thread to flush immediately. The other calls only
        // add events to the buffer.
        initialLoopThread();
        EventController.postAllStop(handler);
    }

    /**
     * 生命周期终点<br>
     * 该方法主要用于生成client操作的虚拟栈信息the stop of method virtualization tracing,可以理解为某个方法的终点<br>
     *
     * @param moduleName 功能模块，如聊天、个人基本资料等
     * @param action     操作名称，如聊天中的录音操作等
     * @param param      操作参数，产生的信息都可以放入其中
     */
    @Deprecated
    public static void stopMethodTracing(Context context, String moduleName, String action, String param) {
        setContext(context);
        stopMethodTracing(moduleName, action, param);
    }

    /**
     * the stop of method virtualization tracing and a new trace virtualization start<br>
     * 1.虚拟调用栈 1st.start 2nd.start => 出栈1st.end 出栈2nd.end ，因此可以理解当前方法为一个新的virtualization的起点,
     * 而前者virtualization的终点<br>
     * 2.日志跟踪 直接作为通用跟踪日志记录<br>
     *
     * @param moduleName 功能模块，如聊天、个人基本资料等
     * @param action     操作名称，如聊天中的录音操作等
     * @param param      操作参数，产生的信息都可以放入其中
     */
    public static void methodTracing(String moduleName, String action, String param) {
        initialLoopThread();
        // "middle" marks a point inside a trace. The start and stop calls send "begin" and "end".
        EventController.postEventInfo(handler, new EventInfo(mContext, moduleName, action, "middle",
                param));
    }


    /**
     * method virtualization tracing start, 可以理解为某个方法的起点<br>
     * 该方法主要用于生成client操作的虚拟栈信息，以方便后期排查时，更清晰的明白方法调用情况
     *
     * @param moduleName 功能模块，如聊天、个人基本资料等
     * @param action     操作名称，如聊天中的录音操作等
     * @param param      操作参数，产生的信息都可以放入其中
     */
    public static void startMethodTracing(String moduleName, String action, String param) {
        initialLoopThread();
        EventController.postEventInfo(handler, new EventInfo(mContext, moduleName, action, "begin",
                param));
    }



    /**
     * start method virtualization for the tracing stop of a method
     *
     * @param moduleName 功能模块，如聊天、个人基本资料等
     * @param action     操作名称，如聊天中的录音操作等
     * @param param      操作参数，产生的信息都可以放入其中
     */
    public static void stopMethodTracing(String moduleName, String action, String param) {
        initialLoopThread();
        EventController.postEventInfo(handler, new EventInfo(mContext, moduleName, action, "end",
                param));
    }

}
