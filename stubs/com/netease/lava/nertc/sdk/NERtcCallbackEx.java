// Stand-in for the NetEase NERtc SDK (com.netease.lava.nertc.sdk), which no registry serves and whose audio engine
// is native code: the callbacks of a call, as the app's RtcCallbackListener implements them.
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * Of these, the stub engine NERtcEx fires only onJoinChannel and onLeaveChannel; the real engine
 * also reports users, audio, volume, connection and errors through the rest.
 */
public interface NERtcCallbackEx {
    void onJoinChannel(int result, long channelId, long elapsed, long uid);
    void onReJoinChannel(int result, long channelId);
    void onLeaveChannel(int result);
    void onUserJoined(long uid);
    void onRecvSEIMsg(long userID, String seiMsg);
    void onUserLeave(long uid, int reason);
    void onUserAudioStart(long uid);
    void onUserAudioStop(long uid);
    void onUserVideoStart(final long uid, int videoProfile);
    void onUserVideoStop(long uid);
    void onUserSubStreamVideoStart(long uid, int maxProfile);
    void onUserSubStreamVideoStop(long uid);
    void onUserVideoProfileUpdate(long uid, int maxProfile);
    void onFirstVideoFrameDecoded(long uid, int width, int height);
    void onFirstAudioFrameDecoded(long uid);
    void onFirstVideoDataReceived(long uid);
    void onFirstAudioDataReceived(long uid);
    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] audioVolumeInfos, int totalVolume);
    void onLocalAudioVolumeIndication(int localVolume);
    void onUserAudioMute(long uid, boolean muted);
    void onUserVideoMute(long uid, boolean muted);
    void onDisconnect(int reason);
    void onClientRoleChange(int oldRole, int newRole);
    void onAudioDeviceChanged(int selected);
    void onAudioDeviceStateChange(int deviceType, int deviceState);
    void onVideoDeviceStageChange(int deviceState);
    void onAudioMixingStateChanged(int reason);
    void onAudioMixingTimestampUpdate(long timestampMs);
    void onAudioEffectFinished(int effectId);
    void onAudioRecording(int code, String filePath);
    void onLiveStreamState(String taskId, String pushUrl, int liveState);
    void onConnectionTypeChanged(int newConnectionType);
    void onReconnectingStart();
    void onConnectionStateChanged(int state, int reason);
    void onError(int errorCode);
    void onWarning(int warnCode);
    void onCameraFocusChanged(Rect rect);
    void onCameraExposureChanged(Rect rect);
    void onMediaRelayStatesChange(int state, String channelName);
    void onMediaRelayReceiveEvent(int event, int code, String channelName);
}
