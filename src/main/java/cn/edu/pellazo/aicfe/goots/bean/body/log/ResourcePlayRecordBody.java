/*
 * Carries one play_origin string that records where a resource was played from. The no-argument
 * constructor keeps the preset default, and the one-argument constructor or the setter replaces
 * it. PlayOrigin lists the named origins; the trailing comments name the screen each one stands
 * for.
 */
package cn.edu.pellazo.aicfe.goots.bean.body.log;

import java.io.Serializable;

public class ResourcePlayRecordBody implements Serializable {
    /**
     * Default kept when the no-argument constructor is used; it matches none of the PlayOrigin
     * constants.
     */
    private String play_origin = "hss";


    public ResourcePlayRecordBody() {
    }

    public String getPlay_origin() {
        return play_origin;
    }

    public void setPlay_origin(String play_origin) {
        this.play_origin = play_origin;
    }

    public ResourcePlayRecordBody(String play_origin) {
        this.play_origin = play_origin;
    }

    /**
     * Named values for play_origin; nothing in this class checks that a set value is one of them.
     */
    public interface PlayOrigin {
        String HOME = "home";//首页
        String RESOURCE_CENTER = "resource_center";//资源中心
        String AI = "ai";//智能推荐
        String APP_FAQ_CENTER_TEACHER = "app_faq_center_teacher";//客户端老师版答疑中心
        String WEB_FAQ_CENTER_TEACHER = "web_faq_center_teacher";//web端老师版答疑中心
        String APP_FAQ_CENTER_SYSTEM = "app_faq_center_system";//客户端系统版答疑中心
        String WEB_FAQ_CENTER_SYSTEM = "web_faq_center_system";//web端系统版答疑中心
        String APP_LIVE_LESSON = "app_live_lesson";//客户端微讲堂(直播)
        String PC_LIVE_LESSON = "pc_live_lesson";//web端微讲堂(直播)
        String APP_GUIDE = "app_guide";//客户端学习引导
        String PC_GUIDE = "pc_guide";//WEB端学习引导
        String OFFICIAL_ACCOUNTS = "official_accounts";//公众号
    }
}
