// Stand-in for the NetEase NERtc SDK (com.netease.lava.nertc.sdk), which no registry serves and whose audio engine
// is native code: the engine joins and leaves one channel and tells the registered callbacks; no audio flows.
package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

public class NERtcEx {
    private static final NERtcEx INSTANCE = new NERtcEx();
    private NERtcStatsObserver statsObserver;
    private String channelName;
    private long channelId;

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    public void setStatsObserver(NERtcStatsObserver observer) {
        statsObserver = observer;
    }

    public int enableAudioVolumeIndication(boolean enable, int interval) {
        return 0;
    }

    /** Joins the named channel as uid; the channel id is derived from the name. 0 is success. */
    public int joinChannel(String token, String channelName, long uid) {
        this.channelName = channelName;
        this.channelId = channelName == null ? 0 : Math.abs((long) channelName.hashCode());
        for (NERtcCallbackEx callback : NERtcCallbackProxyMgr.getInstance().getCallbacks()) {
            callback.onJoinChannel(0, channelId, 0, uid);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channelName == null) {
            return -1;
        }
        channelName = null;
        for (NERtcCallbackEx callback : NERtcCallbackProxyMgr.getInstance().getCallbacks()) {
            callback.onLeaveChannel(0);
        }
        return 0;
    }
}
