// Stand-in for NERtcCallbackProxyMgr of NetEase's call kit (com.netease.yunxin.nertc.nertcvideocall), which no
// registry serves: the list of NERtcCallbackEx listeners that the engine's events are handed to.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NERtcCallbackProxyMgr {
    private static final NERtcCallbackProxyMgr INSTANCE = new NERtcCallbackProxyMgr();
    private final List<NERtcCallbackEx> callbacks = new CopyOnWriteArrayList<>();

    public static NERtcCallbackProxyMgr getInstance() {
        return INSTANCE;
    }

    public void addCallback(NERtcCallbackEx callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(NERtcCallbackEx callback) {
        callbacks.remove(callback);
    }

    /** The registered listeners, for the engine to notify. */
    public List<NERtcCallbackEx> getCallbacks() {
        return new ArrayList<>(callbacks);
    }
}
