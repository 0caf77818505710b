// Stand-in for NERtcCallbackExTemp of NetEase's call kit (com.netease.yunxin.nertc.nertcvideocall), which no
// registry serves: an NERtcCallbackEx whose callbacks do nothing, for subclasses to override.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

public class NERtcCallbackExTemp implements NERtcCallbackEx {
    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
    }

    @Override
    public void onReJoinChannel(int result, long channelId) {
    }

    @Override
    public void onLeaveChannel(int result) {
    }

    @Override
    public void onUserJoined(long uid) {
    }

    @Override
    public void onRecvSEIMsg(long userID, String seiMsg) {
    }

    @Override
    public void onUserLeave(long uid, int reason) {
    }

    @Override
    public void onUserAudioStart(long uid) {
    }

    @Override
    public void onUserAudioStop(long uid) {
    }

    @Override
    public void onUserVideoStart(final long uid, int videoProfile) {
    }

    @Override
    public void onUserVideoStop(long uid) {
    }

    @Override
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {
    }

    @Override
    public void onUserSubStreamVideoStop(long uid) {
    }

    @Override
    public void onUserVideoProfileUpdate(long uid, int maxProfile) {
    }

    @Override
    public void onFirstVideoFrameDecoded(long uid, int width, int height) {
    }

    @Override
    public void onFirstAudioFrameDecoded(long uid) {
    }

    @Override
    public void onFirstVideoDataReceived(long uid) {
    }

    @Override
    public void onFirstAudioDataReceived(long uid) {
    }

    @Override
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
    }

    @Override
    public void onLocalAudioVolumeIndication(int localVolume) {
    }

    @Override
    public void onUserAudioMute(long uid, boolean muted) {
    }

    @Override
    public void onUserVideoMute(long uid, boolean muted) {
    }

    @Override
    public void onDisconnect(int reason) {
    }

    @Override
    public void onClientRoleChange(int oldRole, int newRole) {
    }

    @Override
    public void onAudioDeviceChanged(int selected) {
    }

    @Override
    public void onAudioDeviceStateChange(int deviceType, int deviceState) {
    }

    @Override
    public void onVideoDeviceStageChange(int deviceState) {
    }

    @Override
    public void onAudioMixingStateChanged(int reason) {
    }

    @Override
    public void onAudioMixingTimestampUpdate(long timestampMs) {
    }

    @Override
    public void onAudioEffectFinished(int effectId) {
    }

    @Override
    public void onAudioRecording(int code, String filePath) {
    }

    @Override
    public void onLiveStreamState(String taskId, String pushUrl, int liveState) {
    }

    @Override
    public void onConnectionTypeChanged(int newConnectionType) {
    }

    @Override
    public void onReconnectingStart() {
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onWarning(int warnCode) {
    }

    @Override
    public void onCameraFocusChanged(Rect rect) {
    }

    @Override
    public void onCameraExposureChanged(Rect rect) {
    }

    @Override
    public void onMediaRelayStatesChange(int state, String channelName) {
    }

    @Override
    public void onMediaRelayReceiveEvent(int event, int code, String channelName) {
    }
}
