/*
 * Sends CoachMessage objects as JSON text messages through the NIM SDK, either to one account or
 * to a team. Both methods serialize the message with JsonUtils2, log it, call
 * MsgService.sendMessage and relay each SDK outcome to an optional MessageCallback.
 * sendTeamMessage builds the CoachMessage itself from the stored user id and real name, while
 * sendP2pMessage sends one the caller has already filled in.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class CoachMessageSender {


    /**
     * Mirrors the three outcomes of the SDK RequestCallback. Each method here is called from the
     * matching SDK callback method.
     */
    public interface MessageCallback {
        void onSuccess();
        void onFailed(int errorCode);

        void onException(Throwable exception);
    }

    public static void sendP2pMessage(String accId, CoachMessage coachMessage, final MessageCallback callback){


        // The message text is the whole CoachMessage serialized to JSON, not plain chat text.
        IMMessage message = MessageBuilder.createTextMessage(
                accId, // 接收人
                SessionTypeEnum.P2P, // 聊天类型，单聊或群组
                JsonUtils2.toJson(coachMessage) // 文本内容
        );

        GootsLog.logErrorMessage("发送消息："+JsonUtils2.toJson(coachMessage));
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                GootsLog.logErrorMessage("sendMessage success ");
                // The callback may be null, in which case the outcome is only logged.
                if (callback!=null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code) {
                GootsLog.logErrorMessage("sendMessage code is " + code);
                if (callback!=null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                // getMessage() can be null, which logs as "sendMessage null".
                GootsLog.logErrorMessage("sendMessage " + exception.getMessage());
                if (callback!=null) {
                    callback.onException(exception);
                }
            }
        });
    }

    /**
     * The caller passes only the type and text. Sender id and name come from AppPreferences, and
     * the recipient field holds the team id.
     */
    public static void sendTeamMessage(String teamId, int type, String msg, final MessageCallback callback){
        CoachMessage coachMessage = new CoachMessage();
        coachMessage.setType(type);
        coachMessage.setFromid(AppPreferences.getInstance().getUserId());
        coachMessage.setUserid(teamId);
        // im_type "2" and role "STUDENT" are fixed for every team message.
        coachMessage.setIm_type("2");
        coachMessage.setName(AppPreferences.getInstance().getRealName());
        coachMessage.setRole("STUDENT");
        coachMessage.setMessage(msg);
        // SessionTypeEnum.Team makes teamId the receiving group rather than an account.
        IMMessage message = MessageBuilder.createTextMessage(
                teamId, // 接收群组
                SessionTypeEnum.Team, // 聊天类型，单聊或群组
                JsonUtils2.toJson(coachMessage) // 文本内容
        );

        GootsLog.logErrorMessage("发送消息："+JsonUtils2.toJson(coachMessage));
        NIMClient.getService(MsgService.class).sendMessage(message, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                GootsLog.logErrorMessage("sendMessage success ");
                if (callback!=null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code) {
                GootsLog.logErrorMessage("sendMessage code is " + code);
                if (callback!=null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                GootsLog.logErrorMessage("sendMessage " + exception.getMessage());
                if (callback!=null) {
                    callback.onException(exception);
                }
            }
        });
    }

}
