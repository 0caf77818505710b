/*
 * Implements the RTC SDK's statistics observer with empty bodies, so overall session, local and
 * remote audio and video, and network quality reports are received and dropped without being
 * stored. A subclass can override only the reports it needs. The remote and network callbacks
 * receive arrays rather than single objects.
 */
package cn.edu.pellazo.aicfe.goots.rtc;

import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;

public class RtcStatsListener implements NERtcStatsObserver {

    @Override
    public void onRtcStats(NERtcStats neRtcStats) {

    }

    @Override
    public void onLocalAudioStats(NERtcAudioSendStats neRtcAudioSendStats) {

    }

    @Override
    public void onRemoteAudioStats(NERtcAudioRecvStats[] recvStats) {

    }

    @Override
    public void onLocalVideoStats(NERtcVideoSendStats neRtcVideoSendStats) {

    }

    @Override
    public void onRemoteVideoStats(NERtcVideoRecvStats[] recvStats) {

    }

    @Override
    public void onNetworkQuality(NERtcNetworkQualityInfo[] infoArray) {

    }
}
