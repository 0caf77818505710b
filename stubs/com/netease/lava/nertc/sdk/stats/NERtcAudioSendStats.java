// Stand-in for the NetEase NERtc SDK (com.netease.lava.nertc.sdk), which no registry serves and whose audio engine
// is native code: one statistics report (NERtcAudioSendStats).
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioSendStats {
}
