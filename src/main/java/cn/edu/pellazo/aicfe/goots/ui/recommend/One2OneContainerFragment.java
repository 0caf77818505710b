/*
 * Hosts one of three teacher lists in a single container and switches between them by mode: mode 2
 * shows `recommendFragment`, mode 3 shows `scheduledFragment`, and mode 1 or any other value shows
 * `freeTeacherFragment`. A Handler shows a refresh tip bar two minutes after the countdown last
 * restarted, but only in modes 1 or 2 and only while no bar is already showing. When the mode-1
 * list finishes loading, the countdown restarts and the server is asked whether any teacher is
 * free for the chosen course. If none is, a send-message bar appears; tapping it posts a coaching
 * request. A separate button opens a subject dialog, loads recommended teachers and shows them in
 * a list dialog, where each entry either opens a detail screen (request code 17) or books the
 * teacher through `CallTeacherPresenter`. `initViews` must run before `switchMode` or
 * `setCourseName`, since the child lists are created there.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.ConferenceCheckFreeTeacherResult;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.CoachClaimApi;
import cn.edu.pellazo.aicfe.goots.api.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CallTeacherPresenter;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * `currentMode` and `courseName` are the shared state that decides which list is shown, how it is
 * filtered and whether either bar may appear.
 */
public class One2OneContainerFragment extends BaseFragment {


    private TextView tipsText;
    private ImageView dismissView;
    /**
     * The refresh tip bar and the send-message bar are kept apart: `showTips` only shows the tip
     * when the send-message bar is hidden, and `setTipsVisibility` hides the tip whenever it shows
     * the send-message bar.
     */
    private RelativeLayout refreshTipsLayout;
    private LinearLayout sendMessageLayout;
    private LinearLayout recommendLayout;

    /**
     * Only `freeTeacherFragment` receives `itemListener`, so only the mode-1 list's loading drives
     * the tip timer and the free-teacher check.
     */
    private One2OneItemFragment recommendFragment;
    private One2OneItemFragment freeTeacherFragment;

    private One2OneItemFragment scheduledFragment;
    /**
     * Created lazily on the first booking and reused afterwards, keeping the activity that was
     * current at that time.
     */
    private CallTeacherPresenter teacherBooker;

    /**
     * `courseDialog` is built once and reused; `teacherListDialog` is replaced each time a new
     * recommendation list is shown.
     */
    Dialog courseDialog;
    Dialog teacherListDialog;
    /**
     * The `what` code of the delayed tip message; `startTipsTimer` removes any pending copy before
     * posting, so at most one is queued.
     */
    private int showTipsMessage = 0x1111;
    /**
     * -1 differs from every real mode, so the `switchMode(1)` call in `initViews` is not skipped
     * by the same-mode check.
     */
    private int currentMode = -1;

    /**
     * Empty means no course chosen; in that state `checkFreeTeacher` only hides the send-message
     * bar and `sendMessageToTeacher` returns at once.
     */
    private String courseName = "";

    /**
     * Built without a Looper argument, so it delivers on the looper of the thread that constructs
     * the fragment. `onDestroy` sets it to null, which is why every use checks for null first.
     */
    private Handler tipsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == showTipsMessage) {
                showTips();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_dismiss:
                    refreshTipsLayout.setVisibility(View.GONE);
                    // Dismissing the tip restarts the two-minute countdown, so the tip comes back
                    // later instead of staying hidden.
                    startTipsTimer();
                    break;
                case R.id.ll_send_message_to_teacher:
                    sendMessageToTeacher();
                    break;
                case R.id.ll_recommend:
                    showCourseSelectDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private One2OneItemFragment.LoadingListener itemListener = new One2OneItemFragment.LoadingListener() {
        @Override
        public void showLoading() {
            // While the list loads, the tip is hidden and its pending message is cancelled.
            pauseTipsTimer();
            if (refreshTipsLayout.getVisibility() == View.VISIBLE) {
                refreshTipsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void hideLoading() {
            // After loading, the countdown starts again and the free-teacher state is re-checked
            // for the current course.
            startTipsTimer();
            checkFreeTeacher();
        }
    };

    private void sendMessageToTeacher() {
        // This acts only in mode 1 with a course chosen, the same conditions under which
        // checkFreeTeacher can show the bar. The confirmation dialog appears once the request is
        // answered; a failed request brings the bar back for another try.
        if (currentMode != 1 || TextUtils.isEmpty(courseName)) {
            return;
        }

        // Hiding the bar first stops a second tap from sending again while the request is pending;
        // hiding also restarts the tip countdown.
        setTipsVisibility(View.GONE);

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        // The server receives the course code that `CodeDBManager` maps from the display name, not
        // the name itself.
        params.put("course", CodeDBManager.getManager().getCodeByName(courseName));
        ApiClient.getService(LessonApi.class).sendCoachApply(params).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                DialogUtils.showOneButtonDialog(context, "已将辅导申请发送到教师，请耐心等待教师上线", null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.show("发送失败，请重试");
                setTipsVisibility(View.VISIBLE);
            }
        });
    }

    private void loadRecommendTeachers(String courseName) {
        // Calls arriving too fast under this key return without loading anything.
        if (ClickGuard.isFastClick("get_recommend_teacher")) {
            return;
        }

        showLoading("");

        Map<String, String> params = new HashMap<>();
        // The value "全部" sends no course parameter, so the request is not narrowed to one subject.
        if (!"全部".equals(courseName)) {
            params.put("course", CodeDBManager.getManager().getCodeByName(courseName));
        }
        // Asks for the first page of at most four teachers.
        params.put("limit", "4");
        params.put("offset", "0");
        params.put("studentAreaCode", AppPreferences.getInstance().getAreaCode());

        ApiClient.getCoachService(CoachClaimApi.class).getRecommendTeachers(params).enqueue(new Callback<List<GuideTeacherInfo>>() {
            @Override
            public void onResponse(Call<List<GuideTeacherInfo>> call, Response<List<GuideTeacherInfo>> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    List<GuideTeacherInfo> datas = response.body();
                    // Fewer than two teachers is treated the same as a failed request: a toast is
                    // shown and no dialog opens.
                    if (datas == null || datas.size() < 2) {
                        ToastUtils.show("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
                    } else {
                        showTeacherList(datas);
                    }
                } else {
                    ToastUtils.show("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
                }
            }

            @Override
            public void onFailure(Call<List<GuideTeacherInfo>> call, Throwable t) {
                hideLoading();
                ToastUtils.show("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
            }
        });
    }

    private void pauseTipsTimer() {
        // Hides the tip and cancels its pending message without restarting the countdown; only
        // `startTipsTimer` arms it again.
        if (refreshTipsLayout.getVisibility() == View.VISIBLE) {
            refreshTipsLayout.setVisibility(View.GONE);
        }

        if (tipsHandler != null && tipsHandler.hasMessages(showTipsMessage)) {
            tipsHandler.removeMessages(showTipsMessage);
        }
        LogUtils.e("tips", "break:" + TimeUtils.formatTime(System.currentTimeMillis(), ""));
    }

    private void startTipsTimer() {
        if (tipsHandler != null) {
            tipsHandler.removeMessages(showTipsMessage);
            // 2 × 60 × 1000 = 120000 ms, so the tip appears two minutes after the last restart.
            tipsHandler.sendEmptyMessageDelayed(showTipsMessage, 2 * 60 * 1000);
        }
        LogUtils.e("tips", "start:" + TimeUtils.formatTime(System.currentTimeMillis(), ""));
    }

    private void openTeacherDetail(List<GuideTeacherInfo> datas, View view, int position) {
        // The list dialog is closed before the detail screen opens. An out-of-range position is
        // caught and ignored, so nothing is launched.
        teacherListDialog.dismiss();
        try {
            GuideTeacherInfo teacherInfo = datas.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("teacher_id", teacherInfo.getId());
            // Request code 17 is matched in `onActivityResult`, which forwards the result to the
            // child lists.
            ActivityUtils.startActivityForResult(getActivity(), TeacherInfoActivity.class, bundle, 17);
        } catch (IndexOutOfBoundsException ex) {
        }
    }

    private void bookTeacher(GuideTeacherInfo teacherInfo) {
        teacherListDialog.dismiss();
        // A teacher with guide status 20 gets the busy toast and no call is attempted.
        if (teacherInfo.getGuide_status() == 20) {
            ToastUtils.show(R.string.teacher_busy);
            return;
        }
        // The loading indicator is hidden by `startCoachCall`, `showUnscoredCoach` and
        // `showMessage`; `showTeacherInfo` does nothing, so it does not hide it.
        showLoading("");

        if (teacherBooker == null) {
            teacherBooker = new CallTeacherPresenter(getActivity(), new CallTeacherPresenter.CallTeacherView() {

                @Override
                public void startCoachCall(GuideTeacherInfo info, boolean subscribe, long correctTime) {
                    hideLoading();

                    Map<String, Object> params = new HashMap<>();
                    // `CoachActivity` receives call type 0, source 1, the teacher serialized as
                    // JSON, the subscribe flag, and `correctTime` as the duration.
                    params.put("KEY_CALL_TYPE", 0);
                    params.put("KEY_SOURCE", 1);
                    params.put("KEY_TEACHER_INFO", JsonUtils2.toJson(info));
                    params.put("KEY_SUBSCRIBE", subscribe);
                    params.put("KEY_DURATION", correctTime);
                    CoachActivity.start(context, info.getId(), params);
                }

                @Override
                public void showTeacherInfo(GuideTeacherInfo info) {

                }

                @Override
                public void showUnscoredCoach(String msg, CoachHistoryInfo info) {
                    hideLoading();
                    ToastUtils.show(msg);
                    // The pending unscored session is opened for evaluation, so the user is sent
                    // there instead of into a new call.
                    EvaluateWebActivity.startCoachHistoryEvaluate(getActivity(), info);
                }

                @Override
                public void showMessage(String msg) {
                    hideLoading();
                    ToastUtils.show(msg);
                }
            });
        }

        teacherBooker.callTeacher(teacherInfo);
    }

    private void onCourseSelected(int index, String course) {
        // The index is ignored; only the course name drives the recommendation request.
        courseDialog.dismiss();
        loadRecommendTeachers(course);
    }

    public static One2OneContainerFragment newInstance() {
        return new One2OneContainerFragment();
    }

    private void setTipsVisibility(int visibility) {
        // Does nothing before `initViews` has found the views. Showing the send-message bar hides
        // the tip and stops the countdown; hiding it restarts the countdown.
        if (sendMessageLayout != null) {
            sendMessageLayout.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                refreshTipsLayout.setVisibility(View.GONE);
                pauseTipsTimer();
            } else {
                startTipsTimer();
            }
        }
    }

    private void showTeacherList(final List<GuideTeacherInfo> datas) {
        //至少需要两条数据
        if (datas == null || datas.size() < 2) {
            ToastUtils.show("该学科目前无合适推荐教师，请你选择其他学科老师进行推荐");
            return;
        }

        // The first callback opens teacher details for the tapped position; the second books the
        // tapped teacher.
        teacherListDialog = DialogUtils.showRecommendTeacherDialog(activity, datas, (view, position) -> openTeacherDetail(datas, view, position), info -> bookTeacher(info));
        teacherListDialog.show();
    }

    private void showTips() {
        // In mode 3, or while either bar is visible, the delayed message arrives and does nothing.
        // The countdown is not re-armed here, so the tip shows at most once per countdown.
        if ((currentMode == 1 || currentMode == 2) && refreshTipsLayout.getVisibility() == View
                .GONE && sendMessageLayout.getVisibility() == View.GONE) {
            refreshTipsLayout.setVisibility(View.VISIBLE);
            LogUtils.e("tips", "show:" + TimeUtils.formatTime(System.currentTimeMillis(), ""));
        }
    }

    private void showCourseSelectDialog() {
        //只创建一次,不会重新加载数据
        if (courseDialog == null) {
            courseDialog = DialogUtils.showSubjectDialog(activity, (index, course) -> onCourseSelected(index, course));
        }
        courseDialog.show();
    }

    /**
     * 动态切换模式
     */
    public void switchMode(int mode) {
        // Repeating the current mode returns early, so the child transaction is not redone.
        if (currentMode == mode) {
            return;
        }

        currentMode = mode;
        // The send-message bar belongs to mode 1 only, so it is hidden when switching away from
        // mode 1.
        if (mode != 1 && sendMessageLayout != null && sendMessageLayout.getVisibility() == View.VISIBLE) {
            setTipsVisibility(View.GONE);
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        switch (mode) {
            case 2:
                fragmentTransaction.replace(R.id.fl_container, recommendFragment);
                fragmentTransaction.commit();
                // A course chosen earlier is reapplied to the newly shown list.
                if (!TextUtils.isEmpty(courseName)) {
                    recommendFragment.setCourseFilter(courseName);
                }
                break;
            case 3:
                fragmentTransaction.replace(R.id.fl_container, scheduledFragment);
                fragmentTransaction.commit();
                // The scheduled list never shows the refresh tip, so any visible tip is cleared.
                if (refreshTipsLayout.getVisibility() == View.VISIBLE) {
                    refreshTipsLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(courseName)) {
                    scheduledFragment.setCourseFilter(courseName);
                }
                break;
            // Covers mode 1 and any unrecognised value.
            default:
                fragmentTransaction.replace(R.id.fl_container, freeTeacherFragment);
                fragmentTransaction.commit();
                if (!TextUtils.isEmpty(courseName)) {
                    freeTeacherFragment.setCourseFilter(courseName);
                }
                break;
        }

    }

    /**
     * 当前选择的课程
     */
    public void setCourseName(String courseName) {
        // An unchanged name, including two nulls, returns without refiltering or re-checking.
        if (TextUtils.equals(courseName, this.courseName)) {
            return;
        }
        this.courseName = courseName;

        // While `currentMode` is still -1 the name is only stored, and the next `switchMode`
        // applies it.
        if (currentMode == 1) {
            freeTeacherFragment.setCourseFilter(courseName);
            checkFreeTeacher();
        } else if (currentMode == 3) {
            scheduledFragment.setCourseFilter(courseName);

            setTipsVisibility(View.GONE);
        } else if (currentMode == 2) {
            recommendFragment.setCourseFilter(courseName);

            setTipsVisibility(View.GONE);
        }

    }

    public void checkFreeTeacher() {
        if (TextUtils.isEmpty(courseName)) {
            setTipsVisibility(View.GONE);
            return;
        }

        if (currentMode != 1) {
            setTipsVisibility(View.GONE);
            return;
        }

        if (TextUtils.isEmpty(courseName)) {
            setTipsVisibility(View.GONE);
            return;
        }

        // Debounced under its own key, since both the list's `hideLoading` and `setCourseName`
        // call this.
        if (ClickGuard.isFastClick("conference_check_free_teacher")) {
            return;
        }

        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("course", CodeDBManager.getManager().getCodeByName(courseName));
        ApiClient.getService(LessonApi.class).checkFreeTeacher(params).enqueue(new Callback<ConferenceCheckFreeTeacherResult>() {
            @Override
            public void onResponse(Call<ConferenceCheckFreeTeacherResult> call, Response<ConferenceCheckFreeTeacherResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ConferenceCheckFreeTeacherResult data = response.body();
                    // The bar shows only when the server answers code 0 and reports no free
                    // teacher; any other answer, error status or failure hides it.
                    if (data.getCode() == 0 && !data
                            .isHas_free_teacher()) {
                        setTipsVisibility(View.VISIBLE);
                    } else {
                        setTipsVisibility(View.GONE);
                    }
                } else {
                    setTipsVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ConferenceCheckFreeTeacherResult> call, Throwable t) {
                setTipsVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen started in `openTeacherDetail` are handled. Each
        // child list gets the result, and any exception they throw is printed rather than
        // propagated.
        if (requestCode == 17) {
            try {
                if (freeTeacherFragment != null) {
                    freeTeacherFragment.onActivityResult(requestCode, resultCode, data);
                }

                if (scheduledFragment != null) {
                    scheduledFragment.onActivityResult(requestCode, resultCode, data);
                }

                if (recommendFragment != null) {
                    recommendFragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives every Boolean posted on the default EventBus while registered, ignoring its value,
     * and refreshes the scheduled list.
     */
    @Subscribe
    public void onCancleEvent(Boolean event) {
        scheduledFragment.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in `onInit`; the pending tip message is removed before the
        // Handler is nulled, so later timer calls do nothing.
        EventBus.getDefault().unregister(this);
        if (tipsHandler != null) {
            tipsHandler.removeMessages(showTipsMessage);
            tipsHandler = null;
        }
        if (freeTeacherFragment != null) {
            freeTeacherFragment.releaseHandler();
        }

        if (scheduledFragment != null) {
            scheduledFragment.releaseHandler();
        }
        if (recommendFragment != null) {
            recommendFragment.releaseHandler();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one2one_container;
    }

    @Override
    public void onInit(Bundle state) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        tipsText = rootView.findViewById(R.id.tv_tips);
        dismissView = rootView.findViewById(R.id.iv_dismiss);
        refreshTipsLayout = rootView.findViewById(R.id.rl_refresh_tips);
        sendMessageLayout = rootView.findViewById(R.id.ll_send_message_to_teacher);
        FrameLayout frameLayout = rootView.findViewById(R.id.fl_container);
        recommendLayout = rootView.findViewById(R.id.ll_recommend);

        dismissView.setOnClickListener(clickListener);
        sendMessageLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);

        // Each child is created with its own mode number, and mode 1 is shown first once all three
        // exist.
        freeTeacherFragment = One2OneItemFragment.newInstance(1);
        freeTeacherFragment.setLoadingListener(itemListener);
        scheduledFragment = One2OneItemFragment.newInstance(3);
        recommendFragment = One2OneItemFragment.newInstance(2);

        switchMode(1);

    }

    @Override
    public void afterViews() {

    }

}
