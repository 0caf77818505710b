/*
 * Turns the two DataCollection commands into Messages for the looper-thread Handler. One is a
 * refresh-buffer command; the other is a have-log command that carries a single EventInfo as obj.
 * A post does nothing when the handler is null, and an event post also does nothing when the event
 * is null.
 */
package com.nd.android.smartcan.datacollection;

import android.os.Handler;
import android.os.Message;

import com.nd.android.smartcan.datacollection.help.EventInfo;
import com.nd.smartcan.commons.util.looperThread.AsyCycleConstant;

/**
 * 异步线程控制类，用于Handler代替人手工给线程下达命令<br>
 */
public final class EventController {

    private EventController() {
    }


    /**
     * 通知异步循环线程立即刷新缓存并传送数据
     */
    public static void postAllStop(Handler handler) {
        if (null != handler) {
            Message message = Message.obtain();
            message.what = AsyCycleConstant.MESSAGE_REFRESH_BUFFER;
            handler.sendMessage(message);
        }
    }

    /**
     * 发送一个事件给当前正运作的线程以上报
     *
     * @param eventInfo 事件
     */
    public static void postEventInfo(Handler handler, EventInfo eventInfo) {
        if (null != handler && null != eventInfo) {
            Message message = Message.obtain();
            message.what = AsyCycleConstant.MESSAGE_HAVE_LOG;
            message.obj = eventInfo;
            handler.sendMessage(message);
        }
    }
}
