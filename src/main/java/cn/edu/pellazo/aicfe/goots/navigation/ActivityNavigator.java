/*
 * Static helpers that open three screens (course share, micro-course detail and comment posting)
 * by building an explicit Intent, filling its extras under fixed string keys and starting the
 * target. Course-share launches return nothing to the caller. Every micro-course launch uses
 * request code 10001 and every comment launch uses 10002, so the calling Activity's
 * onActivityResult must check those codes to receive the result. The micro-course methods take a
 * Context but cast it to Activity, so callers must pass an Activity.
 */
package cn.edu.pellazo.aicfe.goots.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseDetail2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.PostCommentsActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseShareActivity;

/*
 * 页面跳转管理类
 */
public class ActivityNavigator {

    //课程分享
    public static void openCourseShare(Activity activity, LessonInfo info, GuideTeacherInfo teacherInfo) {
        Intent intent = new Intent(activity, CourseShareActivity.class);
        // putExtra accepts LessonInfo and GuideTeacherInfo only because they are Parcelable or
        // Serializable; whatever they hold is copied into the Intent.
        intent.putExtra("course_lesson", info);
        intent.putExtra("course_lesson_teacher_info", teacherInfo);
        activity.startActivity(intent);
    }

    //课程分享（Goots课程）
    public static void openCourseShareForGoots(Activity activity, GootsNotStartLessonBean gootslesson, GuideTeacherInfo teacherInfo) {
        Intent intent = new Intent(activity, CourseShareActivity.class);
        // The only difference from openCourseShare is the lesson key, "course_goots_lesson"
        // instead of "course_lesson", so the share screen can tell which kind of lesson it was
        // given; the teacher key is the same.
        intent.putExtra("course_goots_lesson", gootslesson);
        intent.putExtra("course_lesson_teacher_info", teacherInfo);
        activity.startActivity(intent);
    }

    //微课详情
    public static void openMicroCourseDetail(Context context, GootsResourcesBean mcourse, boolean selectLevel, String referFrom, ResourcePlayRecordBody bodyParams) {
        // The context is cast to Activity only after the Intent is built, so an application or
        // service context fails with ClassCastException at launch time.
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_course", mcourse);
        // selectLevel is passed on as a plain boolean extra; this method gives it no meaning of
        // its own.
        intent.putExtra("select_level", selectLevel);
        intent.putExtra("search_refer", referFrom);
        intent.putExtra("play_record_body", bodyParams);

        ((Activity) context).startActivityForResult(intent, 10001);
    }

    //微课详情，附带drawing id
    public static void openMicroCourseDetailForConference(Context context, GootsResourcesBean mcourse, boolean selectLevel, String referFrom, String drawingId, ResourcePlayRecordBody bodyParams) {
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_course", mcourse);
        intent.putExtra("select_level", selectLevel);
        intent.putExtra("search_refer", referFrom);
        // This extra is the only difference from openMicroCourseDetail; the other keys and request
        // code 10001 are the same.
        intent.putExtra("conference_history_drawing_id", drawingId);
        intent.putExtra("play_record_body", bodyParams);

        ((Activity) context).startActivityForResult(intent, 10001);
    }

    //微课详情页面，通过微课id打开
    public static void openMicroCourseById(Context context, String lessonID, double weightPoint, String assetId, String assetType, String origin, String referFrom, ResourcePlayRecordBody bodyParams) {
        // Opens the detail screen from an id instead of a GootsResourcesBean, so no "micro_course"
        // extra is set.
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_lesson_id", lessonID); //微课id
        // Stored as a double extra, so the receiver must read it with a double getter.
        intent.putExtra("weight_point", weightPoint); //权重
        intent.putExtra("asset_id", assetId);
        intent.putExtra("asset_type", assetType);
        intent.putExtra("origin", origin);
        intent.putExtra("search_refer", referFrom);
        intent.putExtra("play_record_body", bodyParams);

        ((Activity) context).startActivityForResult(intent, 10001);
    }

    //微课详情页面，通过微课id和asset打开
    public static void openMicroCourseByAsset(Context context, String lessonID, String assetId, String assetType, String origin, String referFrom, ResourcePlayRecordBody bodyParams) {
        // Same as openMicroCourseById except that no "weight_point" extra is set.
        Intent intent = new Intent(context, MicroCourseDetail2Activity.class);
        intent.putExtra("micro_lesson_id", lessonID); //微课id
        intent.putExtra("asset_id", assetId);
        intent.putExtra("asset_type", assetType);
        intent.putExtra("origin", origin);
        intent.putExtra("search_refer", referFrom);
        intent.putExtra("play_record_body", bodyParams);

        ((Activity) context).startActivityForResult(intent, 10001);
    }

    // 发布评论，回复主评论
    public static void openPostComments(Activity activity, String module, MicroReplyBean mainComment) {
        Intent intent = new Intent(activity, PostCommentsActivity.class);
        intent.putExtra("comment_module", module);
        intent.putExtra("comment_reply_bean", mainComment);

        // Both comment entry points share request code 10002, so the code alone cannot tell a
        // reply (which carries "comment_reply_bean") from a new comment (which carries
        // "comment_target_id").
        activity.startActivityForResult(intent, 10002);
    }

    //发布评论
    public static void openPostCommentsByTarget(Activity activity, String module, String targetId) {
        Intent intent = new Intent(activity, PostCommentsActivity.class);
        intent.putExtra("comment_module", module);
        intent.putExtra("comment_target_id", targetId);

        activity.startActivityForResult(intent, 10002);
    }

}
