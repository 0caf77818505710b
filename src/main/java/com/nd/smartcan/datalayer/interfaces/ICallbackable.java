/*
 * Callback that pairs the registration message with an answer message built when the callback
 * runs.
 */
package com.nd.smartcan.datalayer.interfaces;

import android.os.Message;

/**
 * 回调：request 是登记时给的消息，answer.obj 是执行时的参数
 */
public interface ICallbackable {
    Object handleCallBack(Message request, Message answer);
}
