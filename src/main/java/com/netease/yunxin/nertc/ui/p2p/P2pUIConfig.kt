/*
 * Holds one read-only option for the one-to-one call screen, fixed at construction and printed by
 * toString.
 */
package com.netease.yunxin.nertc.ui.p2p

/**
 * 1V1界面UI配置类
 */
class P2pUIConfig(
    /**
     * 是否允许1v1视频中，切换至语音通话模式
     */
    val enableAudioToVideo: Boolean = true,
) {
    override fun toString(): String {
        return "P2pUIConfig(enableAudioToVideo=$enableAudioToVideo)"
    }
}
