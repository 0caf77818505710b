// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {
    MsgTypeEnum getMsgType();

    SessionTypeEnum getSessionType();

    /** The other side: the receiver of a message sent here, the sender of one received. */
    String getSessionId();

    String getContent();
}
