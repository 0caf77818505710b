/*
 * An NIM message observer that turns a teacher notice into an in-app tip flag. From each batch it
 * looks only at the last message, which must be text whose content parses into a TeacherMessage of
 * type 100 addressed to the stored user id. It then sets the "have tips" preference and, if
 * MainActivity is on top, asks it to recheck its tab. One shared instance is exposed, and the
 * constructor is private.
 */
package cn.edu.pellazo.aicfe.goots.observer;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.bean.TeacherMessage;
import cn.edu.pellazo.aicfe.goots.update.ActivityTracker;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class IMMessageReceiver implements Observer<List<IMMessage>> {

    public static IMMessageReceiver instance = new IMMessageReceiver();

    private IMMessageReceiver() {

    }

    public static IMMessageReceiver getInstance() {
        return instance;
    }

    @Override
    public void onEvent(List<IMMessage> messages) {
        GootsLog.logErrorByClass(IMMessageReceiver.class, "收到消息啦");
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // 取最新收到的一条消息
        final IMMessage message = messages.get(messages.size() - 1);
        // The batch is judged only by its last message, so a non-text last message drops the whole
        // batch even if earlier messages are text.
        if (message.getMsgType() != MsgTypeEnum.text) {
            return;
        }

        TeacherMessage receiverdTeacherMessage = JsonUtils2.fromJson(message.getContent(), TeacherMessage.class);
        if (receiverdTeacherMessage == null) {
            return;
        }

        // Every type other than 100 is ignored.
        if (receiverdTeacherMessage.getType() != 100) {
            return;
        }

        //判断消息是否针对自己
        String userId = AppPreferences.getInstance().getUserId();
        // TextUtils.equals treats two nulls as equal, so a message with no userid still passes
        // when no user id is stored.
        if (!TextUtils.equals(userId, receiverdTeacherMessage.getUserid())) {
            return;
        }

        // The flag is set before the UI refresh, so it stays set even if no MainActivity is on top
        // or the refresh throws.
        AppPreferences.getInstance().setHaveTips(true);

        // Any exception from looking up or refreshing the top activity is caught, so it never
        // leaves onEvent.
        try {
            if (ActivityTracker.getInstance().getTopActivity() instanceof MainActivity) {
                ((MainActivity) ActivityTracker.getInstance().getTopActivity()).checkCurrentTab();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
