// Stand-in for the NetEase NERtc SDK (com.netease.lava.nertc.sdk), which no registry serves and whose audio engine
// is native code: one speaker's volume.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioVolumeInfo {
    public long uid;
    public int volume;
}
