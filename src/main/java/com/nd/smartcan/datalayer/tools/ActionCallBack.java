/*
 * Adapts an ICallbackable and its registration message into an IActionInterface.
 */
package com.nd.smartcan.datalayer.tools;

import android.os.Message;

import com.nd.smartcan.datalayer.interfaces.IActionInterface;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;

import java.util.Map;

/**
 * 把 ICallbackable 包成动作：执行时参数放在 answer.obj
 */
public class ActionCallBack implements IActionInterface {
    private final ICallbackable mCallback;
    private final Message mRequest;

    public ActionCallBack(ICallbackable callback, Message request) {
        mCallback = callback;
        mRequest = request;
    }

    @Override
    public Object doAction(Map<String, Object> param) {
        // A fresh Message on each call carries the parameter map in obj, so separate actions never
        // share an answer; the stored request is passed unchanged every time.
        Message answer = new Message();
        answer.obj = param;
        return mCallback.handleCallBack(mRequest, answer);
    }
}
