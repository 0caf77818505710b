package cn.edu.pellazo.aicfe.goots;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.bean.JumpBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseNotStartActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.CourseOnGoing2Activity;
import cn.edu.pellazo.aicfe.goots.ui.live.LessonInfoLoader;
import cn.edu.pellazo.aicfe.goots.ui.live.LessonInfoListener;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherListActivity;
import cn.edu.pellazo.aicfe.goots.ui.replay.ReplayWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.CaLoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.nd.uc.account.NdUc;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * APP跳转的中转页
 */
public class AppJumpActivity extends AppCompatActivity {
    /**
     * Also used by the static fetchLessonAndJump, which can run for callers other than this
     * activity.
     */
    private static final String TAG = "AppJumpActivity";

    /**
     * Created on first use in showLoadingWithMessage, hidden by dismissLoading and exitToSplash,
     * and released in onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set to this in onCreate; the login callbacks, fetchLessonAndJump and the loading dialog use
     * it, so nothing that reads it may run before onCreate.
     */
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_jump);

        activity = this;

        // The whole intent, turned into an intent: URI, is used only for the log line below.
        String action = getIntent().toUri(Intent.URI_INTENT_SCHEME);
        if (action != null) {
            GootsLog.logErrorTag(TAG, "action是:" + action);
        }
        // Extras win over a data URI, and an empty "args" string counts as no args, so such a
        // launch falls to the data branch.
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("args", ""))) {
            String args = getIntent().getExtras().getString("args", "");
            JumpBean jumpBean = JsonUtils2.fromJson(args, JumpBean.class);
            // Args that don't parse into a JumpBean leave the page for the splash.
            if (jumpBean == null) {
                exitToSplash();
                return;
            }
            boolean isFromMain = getIntent().getExtras().getBoolean("from_main", false);
            // Until a launch carries from_main=true, the raw args go to
            // SplashActivity.launchForJump instead of being handled here.
            if (!isFromMain) {
                jumpToSplashWithArgs(args);
                return;
            }

            // Without an org user none of the targets can open, so the args go back through the
            // splash as well.
            if (NdUc.getIAuthenticationManager().getOrgUser() == null) {
                jumpToSplashWithArgs(args);
                return;
            }

            // The action is trimmed and a null action becomes "", because a switch on a null
            // String throws; " tutor_list " thus matches "tutor_list".
            String jumpAction = trimText(jumpBean.getAction());
            switch (jumpAction == null ? "" : jumpAction) {
                case "tutor_list":
                    openTeacherList(jumpBean);
                    break;
                case "tutor_detail":
                    openTeacherDetail(jumpBean);
                    break;
                case "live_enter":
                    // Live entry also needs the NIM client in the LOGINED state; otherwise the
                    // splash gets the args.
                    if (NIMClient.getStatus() != StatusCode.LOGINED) {
                        jumpToSplashWithArgs(args);
                        return;
                    }
                    jumpToLive(jumpBean);
                    break;
                // Any other action, the empty one included, ends on the splash.
                default:
                    exitToSplash();
                    break;
            }
        } else if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            GootsLog.logErrorWithJson(TAG, "onCreate", "data", data);
            String scheme = data.getScheme();
            String host = data.getHost();
            if ("hss".equals(scheme) && "course".equals(host)) {
                String lessonId = data.getQueryParameter("lessonId");
                GootsLog.logErrorWithLocation(TAG, "onCreate", "lessonId:" + lessonId);
                String status = data.getQueryParameter("status");
                checkLoginAndJump(lessonId);
            } else {
                exitToSplash();
            }
        } else {
            exitToSplash();
        }
    }

    /**
     * Treats the user as logged in only when both stored values say so, then logs in again before
     * looking up the lesson.
     */
    private void checkLoginAndJump(String lessonId) {
        if (TextUtils.isEmpty(lessonId)) {
            exitToSplash();
            return;
        }
        // The casts expect these keys to hold a Boolean and a String.
        boolean success = (boolean) AppPreferences.getInstance().getObject("login_success", false);
        String accessToken = (String) AppPreferences.getInstance().getObject("access_token", "");
        if (success && !TextUtils.isEmpty(accessToken)) {
            //已登录
            showLoading();
            GootsLog.logErrorWithLocation(TAG, "checkLogin", "开始登录");
            CaLoginUtil.getInstance().init(activity, new CaLoginUtil.LoginCallback2() {
                @Override
                public void onLoginError(String s) {
                    GootsLog.logErrorWithLocation(TAG, "checkLogin", "登录失败");
                    exitToSplash();
                }

                @Override
                public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                    GootsLog.logErrorWithLocation(TAG, "checkLogin", "登录成功");
                    // exitToSplash is the onFail, so any lesson that can't be opened also returns
                    // to the splash.
                    fetchLessonAndJump(activity, lessonId, AppJumpActivity.this::exitToSplash);
                }

                @Override
                public void onLoginBlocked() {
                    GootsLog.logErrorWithLocation(TAG, "checkLogin", "取消登录");
                    exitToSplash();
                }
            });
        } else {
            //未登录
            GootsLog.logErrorWithLocation(TAG, "checkLogin", "未登录");
            exitToSplash();
        }
    }

    /**
     * Opens the page that matches the lesson's lesson_state, from this page or from JoinLiveActivity; where the
     * lesson can't be opened, onFail ends the caller (back to splash here).
     */
    public static void fetchLessonAndJump(Activity activity, String lessonId, Runnable onFail) {
        // An empty id fails at once and on the calling thread, before any request is made.
        if (TextUtils.isEmpty(lessonId)) {
            onFail.run();
            return;
        }
        GootsLog.logErrorWithLocation(TAG, "getLessonInfo", "获取课程信息，lessonId:" + lessonId);
        Call<GootsNotStartLessonBean> call = ApiClient.create(MasterApi.class).getLesson(lessonId);
        call.enqueue(new Callback<GootsNotStartLessonBean>() {
            @Override
            public void onFailure(Call<GootsNotStartLessonBean> call, Throwable t) {
                // A network or conversion failure takes the same onFail as a bad state.
                onFail.run();
            }

            @Override
            public void onResponse(Call<GootsNotStartLessonBean> call, Response<GootsNotStartLessonBean> response) {
                // Only the branches that return skip the final onFail. A failed check, an
                // empty or unknown state, or "teacher_cancel" all end there.
                if (response.isSuccessful() && response.body() != null) {
                    GootsNotStartLessonBean lessonBean = response.body();
                    GootsLog.logErrorWithJson(TAG, "getLessonInfo", "课程信息，GootsNotStartLessonBean", lessonBean);
                    if (!TextUtils.isEmpty(lessonBean.getLesson_state())) {
                        switch (lessonBean.getLesson_state()) {
                            case "no_start":
                                //未开始
                                CourseNotStartActivity.launch(activity, lessonBean, false);
                                activity.finish();
                                return;
                            case "under_way":
                                //进行中
                                CourseOnGoing2Activity.launch(activity, lessonBean, false);
                                activity.finish();
                                return;
                            // A finished lesson needs both lessonId and teacher_id to load replay
                            // info. The loader answers asynchronously, so the return below stops
                            // the shared onFail from finishing the activity before its
                            // callbacks run.
                            case "terminate":
                                //已完成
                                if (!TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(lessonBean.getTeacher_id())) {
                                    LessonInfoListener listener = new LessonInfoListener() {
                                        @Override
                                        public void onSuccess(LessonInfo lessonInfo) {
                                            GootsLog.logErrorWithJson(TAG, "getLessonInfo", "课程信息，LessonInfo", lessonInfo);
                                            ReplayWebActivity.launch(activity, lessonInfo, false);
                                            activity.finish();
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            // The loader's error code is shown as a string
                                            // resource ID before failing.
                                            ToastHelper.showToastRes(errorCode);
                                            onFail.run();
                                        }
                                    };
                                    new LessonInfoLoader(listener).loadLessonInfo(lessonId, lessonBean.getTeacher_id());
                                } else {
                                    // A terminated lesson with no teacher_id can't load replay
                                    // info, so it fails with a generic lesson error.
                                    ToastHelper.showToastRes(R.string.live_lesson_error);
                                    onFail.run();
                                }
                                return;
                            // Uses break rather than return, so the toast is followed by the
                            // common onFail below.
                            case "teacher_cancel":
                                //教师未履约
                                //提示
                                ToastHelper.showToastText("教师未履约。");
                                break;
                            default:
                                break;
                        }
                    }
                }
                onFail.run();
            }
        });
    }

    /**
     * Live entry goes through MainActivity with lesson_id and live=true rather than opening a live
     * page directly.
     */
    private void jumpToLive(JumpBean jumpBean) {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("lesson_id", trimText(jumpBean.getId()));
        bundle.putBoolean("live", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the loading dialog first so it doesn't outlive the finished activity.
     */
    private void exitToSplash() {
        dismissLoading();
        SplashActivity.launchKickedOut(this, false);
        finish();
    }

    /**
     * The teacher id is trimmed and sent with jump=true.
     */
    private void openTeacherDetail(JumpBean jumpBean) {
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", trimText(jumpBean.getId()));
        bundle.putBoolean("jump", true);
        ActivityUtils.startActivity(this, TeacherInfoActivity.class, bundle);
        finish();
    }

    private void openTeacherList(JumpBean jumpBean) {
        Bundle bundle = new Bundle();
        // Unlike the single ids in other branches, ids is passed on untrimmed.
        bundle.putString("ids", jumpBean.getIds());
        ActivityUtils.startActivity(this, TeacherListActivity.class, bundle);
        finish();
    }

    /**
     * Keeps the original args so the splash can pass the jump on.
     */
    private void jumpToSplashWithArgs(String args) {
        SplashActivity.launchForJump(this, true, args);
        finish();
    }

    /**
     * Null and "" come back as they are; "  42 " becomes "42", and a string of spaces only becomes
     * "".
     */
    private String trimText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.trim();
    }

    /**
     * 隐藏加载对话框
     */
    public void dismissLoading() {
        // Safe to call before the dialog exists or after it is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoadingWithMessage("");
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingWithMessage(String message) {
        // The dialog is bound to the activity field, so this needs onCreate to have run.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        // An empty message falls back to the default loading text.
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中。。。" : message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog still showing when a jump finishes this page, and drops the reference so
        // it isn't reused.
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Builds the extras that the args branch of onCreate reads; with fromMain false the jump first
     * goes through the splash.
     */
    public static void start(Activity activity, String args, boolean fromMain) {
        Intent intent = new Intent(activity, AppJumpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        bundle.putBoolean("from_main", fromMain);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
