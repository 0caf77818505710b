/*
 * Builds the intents that open the coach claim, teacher, serial lesson, test, discussion and
 * lesson screens, putting each screen's extras under fixed keys. The claim screens and the test
 * screen are started for a result under the request codes kept here; the other screens are started
 * plainly. Lesson playback and resources are handed on to the players' own launchers and to
 * ActivityNavigator.
 */
package cn.edu.pellazo.aicfe.goots.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.CoachClaimBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemDiscussionBean;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayerRecordedActivity;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStart2Activity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseOnGoing2Activity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.CoachClaimCreateActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.CoachClaimDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialDetailActivity;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialItemDiscussionActivity;
import cn.edu.pellazo.aicfe.goots.ui.serial.SerialItemTestActivity;

/**
 * Opens the screens of coach claims, serial lessons and the live lessons they hold, with the
 * extras each screen reads.
 */
public class CoachClaimRouter {
    /**
     * These are the request codes the calling activity matches in onActivityResult to tell these
     * screens' results apart.
     */
    public static final int REQUEST_CREATE_CLAIM = 10003;
    public static final int REQUEST_CLAIM_DETAIL = 10005;
    /** The request whose result SerialCatalogFragment reads to refresh the tests' correct rates. */
    public static final int REQUEST_SERIAL_TEST = 10007;

    /** A new coach claim; an Activity gets the result of request 10003. */
    public static void toCreate(Context context) {
        Intent intent = new Intent(context, CoachClaimCreateActivity.class);
        // Only an Activity can wait for a result; any other context must add
        // FLAG_ACTIVITY_NEW_TASK to start an activity and gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CREATE_CLAIM);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** One coach claim; an Activity gets the result of request 10005. */
    public static void toDetail(Context context, CoachClaimBean claim) {
        Intent intent = new Intent(context, CoachClaimDetailActivity.class);
        // The claim bean travels under "coach_claim_bean"; when started from an Activity, the
        // detail screen's result arrives under 10005.
        intent.putExtra("coach_claim_bean", claim);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CLAIM_DETAIL);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The lesson's teacher; the lesson's teacher id is used when it has one. */
    public static void openTeacherDetail(Activity activity, GootsNotStartLessonBean lesson, GuideTeacherInfo teacher) {
        // The lesson's teacher_id wins and the listed teacher's id is the fallback; when both are
        // missing or empty, no screen opens.
        String teacherId = lesson != null ? lesson.getTeacher_id() : null;
        if (TextUtils.isEmpty(teacherId) && teacher != null) {
            teacherId = teacher.getId();
        }
        if (!TextUtils.isEmpty(teacherId)) {
            TeacherInfoActivity.start(activity, teacherId);
        }
    }

    public static void openSerialLesson(Activity activity, String serialLessonId) {
        Intent intent = new Intent(activity, SerialDetailActivity.class);
        // Here the id goes in as a String, while openTest puts the same key as a long, so each
        // screen must read it with the matching getter.
        intent.putExtra("serial_lesson_id", serialLessonId);
        activity.startActivity(intent);
    }

    public static void openTest(Activity activity, long serialLessonId, long testId, boolean finished) {
        Intent intent = new Intent(activity, SerialItemTestActivity.class);
        intent.putExtra("serial_lesson_id", serialLessonId);
        intent.putExtra("serial_lesson_test_id", testId);
        intent.putExtra("serial_lesson_test_is_finished", finished);
        // The test screen's result comes back to this activity under 10007.
        activity.startActivityForResult(intent, REQUEST_SERIAL_TEST);
    }

    public static void openDiscussion(Activity activity, String serialTitle, SerialItemDiscussionBean discussion) {
        Intent intent = new Intent(activity, SerialItemDiscussionActivity.class);
        intent.putExtra("serial_title", serialTitle);
        intent.putExtra("serial_item_discussion_bean", discussion);
        // discussion must not be null, since its id is read here; the screen gets both the whole
        // bean and the id.
        intent.putExtra("serial_item_discussion_id", discussion.getId());
        activity.startActivity(intent);
    }

    public static void openNotStartedLesson(Activity activity, GootsNotStartLessonBean lesson, boolean lessonToTeacher) {
        Intent intent = new Intent(activity, CourseNotStart2Activity.class);
        intent.putExtra("course_lesson", lesson);
        intent.putExtra("lesson_to_teacher", lessonToTeacher);
        activity.startActivity(intent);
    }

    /** The detail page of a lesson under way, from which the student enters it. */
    public static void enterLiveLesson(Activity activity, GootsNotStartLessonBean lesson, boolean lessonToTeacher) {
        // The intent and its extras are left to CourseOnGoing2Activity.launch.
        CourseOnGoing2Activity.launch(activity, lesson, lessonToTeacher);
    }

    /** The player of a finished lesson: course type 1 is a live-style replay, 2 a recorded lesson. */
    public static void openLessonPlayback(Activity activity, LessonInfo lesson, boolean lessonToTeacher) {
        // A lesson of any other course type opens nothing, so no screen appears for it.
        if (lesson.getCourse_type() == LessonInfo.COURSE_TYPE_TEACH) {
            LiveVideoPlayer2Activity.launch(activity, lesson);
        } else if (lesson.getCourse_type() == LessonInfo.COURSE_TYPE_RECORDED) {
            LiveVideoPlayerRecordedActivity.start(activity, lesson);
        }
    }

    public static void openResource(Context context, GootsResourcesBean resource, boolean selectLevel, String referFrom,
                                    ResourcePlayRecordBody body) {
        // Both overloads pass every argument on unchanged to ActivityNavigator: one with the
        // resource bean, the other with its resource and asset ids.
        ActivityNavigator.openMicroCourseDetail(context, resource, selectLevel, referFrom, body);
    }

    public static void openResource(Context context, String resourceId, String assetId, String assetType, String origin,
                                    String referFrom, ResourcePlayRecordBody body) {
        ActivityNavigator.openMicroCourseByAsset(context, resourceId, assetId, assetType, origin, referFrom, body);
    }
}
