/*
 * Defines the integer action codes of whiteboard and classroom messages, and getActionMessage maps
 * each one to a Chinese label for display or logging.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/**
 * Holds 31 distinct codes, which the switch in getActionMessage needs, since duplicate case labels
 * would not compile; no constant uses 9 or 14.
 */
public class OperationMessages {
    // 画笔数据
    public static final int ACTION_GET_STROKE_DATA = 120;
    // 页面信息
    public static final int ACTION_GET_PICTURE_INFO = 121;
    // 获取图片信息
    public static final int ACTION_GET_IMAGE_INFO = 102;
    // 全体禁言
    public static final int ACTION_EVERYBODY_MUTE = 103;
    // 全体聊天
    public static final int ACTION_EVERYBODY_WITHOUT_MUTE = 104;
    // 禁言学生
    public static final int ACTION_FORBIDDEN_STUDENTS = 110;
    // 踢出学生
    public static final int ACTION_KICKOFF_STUDENTS = 105;
    // 发送个人信息
    public static final int ACTION_GET_STROKE_INFO = 100;
    // 发送讨论区消息
    public static final int ACTION_GET_TEACH_INFO = 50;
    // 重新获取图片信息
    public static final int ACTION_GET_PICTURE_REGET = 30;
    // 创建辅导记录失败
    public static final int ACTION_CREATE_TUTOR_RECORD = -4;
    // 发送辅导记录ID
    public static final int ACTION_SEND_TUTOR_RECORD = 106;



    /**
     * Code 20 clears the whole board, while ACTION_CLEAR_ONE_PAGE, code 4, clears a single page.
     */
    public static final int ACTION_CLEAR_CANVAS = 20;        //清空画板
    /**
     * One code covers both the like and the balloon, and its label does not tell them apart.
     */
    public static final int ACTION_LIKE_OR_POINT = 21;     //点赞或气球

    //旋转图片
    public static final int ACTION_ROTATE_PAGE = 1;
    //缩放图片
    public static final int ACTION_SCALE_PAGE = 2;
    //平移图片
    public static final int ACTION_MOVE_PAGE = 3;
    //清空画板某一页
    public static final int ACTION_CLEAR_ONE_PAGE = 4;

    //申请白板权限
    public static final int ACTION_REQ_WHITE_PERMISSION = 5;
    //申请语音权限
    public static final int ACTION_REQ_VOICE_PERMISSION = 6;
    //授权画板权限
    public static final int ACTION_REQ_BOARD_PERMISSION = 7;
    //授权语音权限
    public static final int ACTION_REQ_CLASSROOM_VOICE_PERMISSION = 8;


    //取消白板权限
    public static final int ACTION_CANCEL_WHITE_PERMISSION = 12;
    //取消语音权限
    public static final int ACTION_CANCEL_VOICE_PERMISSION = 13;
    //授权视频权限
    public static final int ACTION_AUTHORIZE_VIEDO_PERMISSION = 18;
    //收回视频权限
    public static final int ACTION_IN_VIDEO_PERMISSION = 19;

    //请求视频权限
    public static final int ACTION_REQUEST_VIDEO_PERMISSION = 16;
    //取消视频权限
    public static final int ACTION_CANCEL_VIDEO_PERMISSION = 17;

    //收回所有学生的权限
    public static final int ACTION_IN_ALL_PERMISSION = 15;
    //收回白板权限
    public static final int ACTION_IN_WHITE_PERMISSION = 10;
    //收回学生权限
    public static final int ACTION_IN_VOICE_PERMISSION = 11;


    /**
     * The label comes only from this switch, so a new constant needs a case here as well. For
     * example, 105 gives 踢出学生 and 100 gives 发送个人信息.
     */
    public static String getActionMessage(int action) {
        switch (action) {
            case ACTION_ROTATE_PAGE:
                return "旋转图片";
            case ACTION_SCALE_PAGE:
                return "缩放图片";
            case ACTION_MOVE_PAGE:
                return "平移图片";
            case ACTION_CLEAR_ONE_PAGE:
                return "清空画板某一页";
            case ACTION_CLEAR_CANVAS:
                return "清空画板";
            case ACTION_LIKE_OR_POINT:
                return "点赞或气球";
            case ACTION_REQ_WHITE_PERMISSION:
                return "申请白板权限";
            case ACTION_REQ_VOICE_PERMISSION:
                return "申请语音权限";
            case ACTION_REQ_BOARD_PERMISSION:
                return "授权画板权限";
            case ACTION_REQ_CLASSROOM_VOICE_PERMISSION:
                return "授权语音权限";

            case ACTION_IN_VOICE_PERMISSION:
                return "收回学生权限";
            case ACTION_IN_WHITE_PERMISSION:
                return "收回白板权限";
            case ACTION_CANCEL_VOICE_PERMISSION:
                return "取消语音权限";
            case ACTION_CANCEL_WHITE_PERMISSION:
                return "取消白板权限";
            case ACTION_AUTHORIZE_VIEDO_PERMISSION:
                return "授权视频权限";
            case ACTION_IN_VIDEO_PERMISSION:
                return "收回视频权限";
            case ACTION_IN_ALL_PERMISSION:
                return "收回所有学生的权限";

            case ACTION_CANCEL_VIDEO_PERMISSION:
                return "取消视频权限";
            case ACTION_REQUEST_VIDEO_PERMISSION:
                return "请求视频权限";
            case ACTION_GET_PICTURE_INFO:
                return "获取页面信息";
            case ACTION_GET_STROKE_DATA:
                return "获取画笔数据";
            case ACTION_GET_STROKE_INFO:
                return "发送个人信息";
            case ACTION_GET_TEACH_INFO:
                return "发送讨论区消息";
            case ACTION_GET_PICTURE_REGET:
                return "重新获取图片信息";
            case ACTION_GET_IMAGE_INFO:
                return "获取图片信息";
            case ACTION_EVERYBODY_MUTE:
                return "全体禁言";
            case ACTION_EVERYBODY_WITHOUT_MUTE:
                return "全体聊天";
            case ACTION_KICKOFF_STUDENTS:
                return "踢出学生";
            case ACTION_SEND_TUTOR_RECORD:
                return "发送辅导记录ID";
            case ACTION_FORBIDDEN_STUDENTS:
                return "禁言学生 ";
            // -4 is the only negative code, and it is matched like any other value.
            case ACTION_CREATE_TUTOR_RECORD:
                return "创建辅导记录失败";
            // Unknown codes, such as 9, give an empty string rather than null, so callers can
            // concatenate the result without a check.
            default:
                return "";
        }
    }
}
