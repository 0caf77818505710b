// Stand-in for NERTCVideoCall of NetEase's call kit (com.netease.yunxin.nertc.nertcvideocall), which no registry
// serves: maps IM account ids to the numeric RTC uids used in a channel.
package com.netease.yunxin.nertc.nertcvideocall.model;

import java.util.HashMap;
import java.util.Map;

public class NERTCVideoCall {
    private static final NERTCVideoCall INSTANCE = new NERTCVideoCall();
    private final Map<String, Long> uids = new HashMap<>();

    public static NERTCVideoCall sharedInstance() {
        return INSTANCE;
    }

    /** Each account gets a uid of its own, the same one on every call. */
    public synchronized long getRtcUidByAccId(String accId) {
        Long uid = uids.get(accId);
        if (uid == null) {
            uid = (long) (uids.size() + 1);
            uids.put(accId, uid);
        }
        return uid;
    }
}
