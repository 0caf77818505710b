/*
 * Builds a shareable course card from lesson data passed in the Intent, captures it as an image,
 * hands it to a share intent and then closes. onCreate reads one of two lesson types, preferring
 * LessonInfo, fills the text views and a QR code, and waits for the badge area's first layout pass
 * before posting message 1111. saveAndShare checks storage read permission, asks for it through
 * PermissionX if needed, then renders shareLayout to a bitmap and starts the share with request
 * code 1001. When that request returns, onActivityResult deletes the cached file named by fileName
 * and finishes. If neither lesson is present, a toast is shown and message 4444 closes the screen
 * two seconds later.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ServerUrls;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.utils.ShareIntentHelper;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.wutong.imagesharelib.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseShareActivity extends BaseActivity {
    private TextView startTimeText;
    private ImageView coverImage;
    private TextView courseTitleText;
    private TextView subjectText;
    private TextView teacherText;
    private ImageView qrCodeImage;
    private RelativeLayout badgeLayout;
    private LinearLayoutCompat shareLayout;
    private LessonInfo lesson;
    private GootsNotStartLessonBean notStartLesson;
    private GuideTeacherInfo teacherInfo;
    /**
     * Set in saveAndShare and read again in onActivityResult to find the cached image under
     * cache/share, so both steps must see the same value.
     */
    private String fileName;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1111:
                    saveAndShare();
                    break;
                case 4444:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_share);
        // Each extra is read by its key, and any of them may be absent, giving null.
        lesson = (LessonInfo) getIntent().getSerializableExtra("course_lesson");
        notStartLesson = (GootsNotStartLessonBean) getIntent().getSerializableExtra("course_goots_lesson");
        teacherInfo = (GuideTeacherInfo) getIntent().getSerializableExtra("course_lesson_teacher_info");
        initViews();
        // When both lesson objects are passed, LessonInfo wins; getLessonId and getLessonStatus
        // follow the same precedence.
        if (lesson!=null)bindLesson();
        else if (notStartLesson!=null){
            bindNotStartLesson();
        }else {
            ToastHelper.showToastText(context, "课程信息为空，无法分享，请重试。");
            // Returning here skips QR generation and the layout listener, so nothing is captured;
            // the screen closes 2000 ms later through message 4444.
            handler.sendEmptyMessageDelayed(4444, 2000);
            return;
        }
        if (teacherInfo!=null)bindTeacher();
        generateQrCode();
        badgeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call so only one 1111 is posted; otherwise
                // every later layout pass would start another share. The capture then runs 500 ms
                // after that first layout.
                badgeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                handler.sendEmptyMessageDelayed(1111, 500);
            }
        });
    }

    /**
     * Encodes a 400x400 pixel QR code of a URL made from the intranet base URL with lessonId and
     * status as query parameters, e.g. lesson id L1 with status 0 gives
     * ...qr_code.jsp?lessonId=L1&status=0. An encoding failure is only logged and leaves the QR
     * image empty.
     */
    private void generateQrCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("lessonId", getLessonId());
        params.put("status", getLessonStatus());
        String apkUrl = ServerUrls.intranetBaseUrl + "upgrade/zh_CN/qr_code.jsp?lessonId="
                + getLessonId() + "&status=" + getLessonStatus();
        BarcodeEncoder writer = new BarcodeEncoder();
        try {
            Bitmap bitmap = writer.encodeBitmap(apkUrl, BarcodeFormat.QR_CODE, 400, 400);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getLessonId() {
        // Stays an empty string when neither lesson object is set.
        String lessonId = "";
        if (lesson!=null){
            lessonId = lesson.getLesson_id();
        }else if (notStartLesson!=null){
            lessonId = notStartLesson.getLive_lesson_id();
        }
        return lessonId;
    }

    private int getLessonStatus() {
        // Result is 0 for no_start, 1 for under_way and 2 otherwise; LessonInfo always gives 2,
        // and a not-start lesson with any other state string also keeps 2.
        int status = 2;
        if (lesson != null)status = 2;
        else if (notStartLesson!=null){
            if (TextUtils.equals(notStartLesson.getLesson_state(),
                    "no_start")){
                status = 0;
            }else if (TextUtils.equals(notStartLesson.getLesson_state(),
                    "under_way")){
                status = 1;
            }
        }
        return status;
    }

    private void bindNotStartLesson(){
        if (notStartLesson != null) {
            startTimeText.setText("开课时间：" + DateUtils.formatTime(DateUtils
                    .parse(notStartLesson.getStart_time(), null)));
            ImageLoader.getInstance().loadImage(context, notStartLesson.getCover_img(),
                    coverImage, R.mipmap.background_replay);
            if (!TextUtils.isEmpty(notStartLesson.getTitle())){
                courseTitleText.setText(notStartLesson.getTitle());
            }
            if (!TextUtils.isEmpty(notStartLesson.getCourse())){
                // This bean holds the subject as a code, turned into its display name through
                // CodeDBManager; bindLesson shows its subject text as given.
                subjectText.setText("学科：" + CodeDBManager.getManager()
                        .getNameByCode(notStartLesson.getCourse()));
            }
        }
    }

    private void bindLesson(){
        if (lesson != null) {
            // Falls back to the schedule text when start_time is empty.
            if (!TextUtils.isEmpty(lesson.getStart_time())) {
                startTimeText.setText("开课时间：" + DateUtils.formatTime(lesson.getStart_time()));
            } else {
                startTimeText.setText("开课时间：" + lesson.getSchedule());
            }
            ImageLoader.getInstance().loadImage(context, lesson.getCover_img(),
                    coverImage, R.mipmap.background_replay);
            if (!TextUtils.isEmpty(lesson.getName())) {
                courseTitleText.setText(lesson.getName());
            }
            if (!TextUtils.isEmpty(lesson.getSubject())) {
                subjectText.setText("学科：" + lesson.getSubject());
            }
        }
    }

    private void bindTeacher(){
        // With no teacher name the teacher line keeps whatever the layout shows.
        if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.getReal_name())) {
            teacherText.setText("授课教师：" + teacherInfo.getReal_name());
        }
    }

    private void initViews() {
        initTitleBar();
        startTimeText = findViewById(R.id.tv_start_time);
        coverImage = findViewById(R.id.iv_course_cover);
        courseTitleText = findViewById(R.id.tv_course_title);
        subjectText = findViewById(R.id.tv_course_subject);
        teacherText = findViewById(R.id.tv_course_teacher);
        qrCodeImage = findViewById(R.id.iv_qr_code);
        badgeLayout = findViewById(R.id.rl_badge);
        shareLayout = findViewById(R.id.ll_share);
    }

    private void saveAndShare() {
        // Each call gets a new timestamped name such as share_<millis>.png; any exception below,
        // including while drawing the bitmap, finishes the activity.
        fileName = "share_" + System.currentTimeMillis() + ".png";
        try {
            if (!PermissionX.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionBuilder requester = PermissionX
                        .init((FragmentActivity) activity)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                // Makes the reason dialog, with the text set in onExplainRequestReason, appear
                // before the system permission prompt.
                requester.explainReasonBeforeRequest();
                requester.onExplainRequestReason((scope, deniedList) -> {
                    String reason = "好双师需要您授权开启以下权限";
                    String positive = "我知道了";
                    scope.showRequestReasonDialog(deniedList, reason, positive);
                });
                // The result arrives later in a callback, so the share for this branch happens in
                // onStoragePermissionResult.
                requester.request((allGranted, grantedList, deniedList)
                        -> onStoragePermissionResult(allGranted, grantedList, deniedList));
            } else {
                ShareIntentHelper.shareImage(activity,
                        UriPathUtils.createBitmapFromView(shareLayout),
                        fileName, 1001);
            }
        } catch (Exception e) {
            finish();
        }
    }

    private void onStoragePermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        // A denial shows a toast pointing to the app's permission settings and closes the screen
        // without asking again.
        if (allGranted) {
            ShareIntentHelper.shareImage(activity,
                    UriPathUtils.createBitmapFromView(shareLayout),
                    fileName, 1001);
        } else {
            ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for 1001, whether the user shared or cancelled, deletes the cached image at
        // the cache/share directory plus fileName and closes the screen.
        if (requestCode == 1001) {
            String target = FileUtils.getDirPath("cache/share") + fileName;
            FileUtils.deleteFolder(target, true);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
