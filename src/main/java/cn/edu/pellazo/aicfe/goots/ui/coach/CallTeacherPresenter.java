/*
 * Runs the checks a student passes before starting a coaching call with a guide teacher, reporting
 * every stop to a CallTeacherView. callTeacher is the entry point; each step starts the next from
 * inside a Retrofit callback. The chain is microphone permission, a one-second repeat guard, the
 * service config, unscored coach history, the teacher's live status, the subscription check and
 * the local school and grade rules. Only when every step passes does startCoachCall run. The
 * presenter keeps lastCallTime between calls and reads the student's data from AppPreferences.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.AppConfig;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.ConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.VerifyParams;
import cn.edu.pellazo.aicfe.goots.bean.VerifyResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallTeacherPresenter {
    private CallTeacherView view;
    private Context context;

    public CallTeacherPresenter(Context context, CallTeacherView callTeacherView) {
        this.view = callTeacherView;
        this.context = context;
    }

    /**
     * Last gate before the call, reached only from verifySubscription. The same-school rule is
     * checked first, then the high-school rule, then the allowed-grade list. For example, a stored
     * validGrade of ["K3","K4"] with grade "K4" passes. An empty validGrade leaves the list empty,
     * so every grade is refused with dont_allowed_login.
     */
    private void checkAndCall(GuideTeacherInfo guideTeacherInfo, boolean canRecord, long leftTime) {
        String stuSchoolId = AppPreferences.getInstance().getSchoolId();
        boolean deniedSameSchool = AppPreferences.getInstance().getDenySameSchool();
        boolean deniedHigh = AppPreferences.getInstance().getDenyHighSchool();

        String stuGrade = AppPreferences.getInstance().getGrade();
        String validGrade = AppPreferences.getInstance().getValidGrade();
        ArrayList<String> grades = new ArrayList<>();
        if (!TextUtils.isEmpty(validGrade)) {
            LogUtils.d("CallTeacherVerify callTeacher validGrade:" + validGrade);
            Gson gson = new GsonBuilder().create();
            grades = gson.fromJson(AppPreferences.getInstance().getValidGrade(),
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
        }
        // Gson can return null, for example when the stored JSON is the literal null. Without this
        // line, the contains check below would fail.
        if (grades == null) grades = new ArrayList<>();
        if (guideTeacherInfo != null && deniedSameSchool && TextUtils.equals(guideTeacherInfo.getSchool_id(), stuSchoolId)) {
            view.showMessage(getString(R.string.same_school));
        } else if (deniedHigh && (TextUtils.equals(stuGrade.toUpperCase(), "K10") || TextUtils.equals(stuGrade.toUpperCase(), "K11") || TextUtils.equals(stuGrade.toUpperCase(), "K12"))) {
            view.showMessage(getString(R.string.grade_high));
        } else if (!grades.contains(stuGrade)) {
            LogUtils.d("CallTeacherVerify callTeacher stuGrade:" + stuGrade);
            view.showMessage(getString(R.string.dont_allowed_login));
        } else {
            view.startCoachCall(guideTeacherInfo, canRecord, leftTime);
        }

    }

    /**
     * Time of the last call that passed the one-second guard in callTeacher. Calls that are
     * dropped do not update it.
     */
    private long lastCallTime = 0;

    /**
     * Blocks the call only when the server returns code 0 with at least one conference. The first
     * one is then shown for scoring. A network failure, a non-zero code or an empty list all
     * continue to checkTeacherStatus.
     */
    private void queryCoachHistory(GuideTeacherInfo guideTeacherInfo) {
        ApiClient.createService(LessonConferenceApi.class).getCoachHistory(AppPreferences.getInstance().getUserId()).enqueue(new Callback<CoachHistoryBean>() {
            @Override
            public void onFailure(Call<CoachHistoryBean> call, Throwable t) {
                checkTeacherStatus(guideTeacherInfo);
            }

            @Override
            public void onResponse(Call<CoachHistoryBean> call, Response<CoachHistoryBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                    List<CoachHistoryInfo> info = response.body().getConference();
                    if (info != null && !info.isEmpty()) {
                        view.showUnscoredCoach(getString(R.string.unscored_coach), info.get(0));
                    } else {
                        checkTeacherStatus(guideTeacherInfo);
                    }
                } else {
                    checkTeacherStatus(guideTeacherInfo);
                }
            }
        });
    }

    /**
     * Needs the context passed to the constructor. It resolves resource ids into text for
     * showMessage and showUnscoredCoach.
     */
    private String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Public entry point. Without the microphone permission it only requests it and returns.
     * onRecordPermissionResult then calls back into this method.
     */
    public void callTeacher(final GuideTeacherInfo guideTeacherInfo) {
        //检查学生是否拥有麦克风权限
        try {
            if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                // The cast needs the context to be a FragmentActivity. If the cast or the request
                // throws, the empty catch below lets the flow go on to the time check.
                PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.RECORD_AUDIO)
                        .explainReasonBeforeRequest().onExplainRequestReason((builder, permissions) -> {
                    builder.showRequestReasonDialog(permissions, "为更好的进行辅导，好双师需要您授权开启以下权限", "我知道了");
                })
                        .request((allGranted, grantedList, deniedList) -> onRecordPermissionResult(guideTeacherInfo, allGranted, grantedList, deniedList));
                return;
            }
        } catch (Exception e) {
        }
        long curTime = System.currentTimeMillis();
        // For example, a second tap 400 ms after one that passed is dropped without any message.
        if (curTime - lastCallTime >= 1000) {//1秒内忽略重复请求
            lastCallTime = curTime;
            ApiClient.createService(LessonConferenceApi.class).getConfig().enqueue(new Callback<ConfigResult>() {
                @Override
                public void onFailure(Call<ConfigResult> call, Throwable t) {
                    view.showMessage(getString(R.string.connect_error));
                }

                @Override
                public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ConfigResult configResult = response.body();
                        // A user id listed in AppConfig.grayStudent skips the service check. Any
                        // other user, or an empty id, is stopped when alldown is 1 or service is
                        // 0. An unsuccessful response or a null body shows nothing.
                        if ((TextUtils.isEmpty(AppPreferences.getInstance().getUserId()) || !AppConfig.grayStudent.contains(AppPreferences.getInstance().getUserId())) && (configResult.getAlldown() == 1 || configResult.getService() == 0)) {
                            view.showMessage((TextUtils.isEmpty(configResult.getStu_non_service_message()) ? "非辅导时间不可发起辅导" : configResult.getStu_non_service_message()));
                        } else {
                            queryCoachHistory(guideTeacherInfo);
                        }
                    }
                }
            });
        }
    }

    //检查用户是否购买此老师连线辅导
    private void verifySubscription(GuideTeacherInfo guideTeacherInfo) {
        VerifyParams verifyParams = new VerifyParams();
        verifyParams.setTeacher_id(guideTeacherInfo.getId());
        verifyParams.setStudent_id(AppPreferences.getInstance().getUserId());
        verifyParams.setCurrent_time(System.currentTimeMillis());
        ApiClient.createMasterService(MasterApi.class).verifySubscribe(verifyParams).enqueue(new Callback<VerifyResult>() {
            @Override
            public void onFailure(Call<VerifyResult> call, Throwable t) {
                view.showMessage(getString(R.string.connect_error));
            }

            @Override
            public void onResponse(Call<VerifyResult> call, Response<VerifyResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    VerifyResult verifyResult = response.body();
                    // code 为 4，或 code 为 0 且时长在 5 分钟以内时，视为验证失败
                    if (verifyResult.getCode() == 4) {//验证失败
                        view.showMessage(getString(R.string.teacher_other_subscribe));
                    } else if (verifyResult.getCode() == 0 && (verifyResult.getDuration() <= 5 * 60 * 1000 && verifyResult.getDuration() > 0)) {
                        view.showMessage(getString(R.string.teacher_other_subscribe));
                    } else {
                        // Code 1 turns recording on. The duration becomes the leftTime passed to
                        // startCoachCall.
                        checkAndCall(guideTeacherInfo, verifyResult.getCode() == 1, verifyResult.getDuration());
                    }
                } else {
                    view.showMessage(getString(R.string.get_data_fail));
                }
            }
        });
    }

    //查询老师当前是否是上线状态，如果为上线状态 再检查用户权限
    private void checkTeacherStatus(GuideTeacherInfo guideTeacherInfo) {
        ApiClient.createMasterService(MasterApi.class).getMasterInfo(guideTeacherInfo.getId()).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                view.showMessage(getString(R.string.connect_error));
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                    GuideTeacherInfo latestTeacherInfo = response.body();
                    if (latestTeacherInfo == null) {
                        view.showMessage(getString(R.string.get_data_fail));
                        return;
                    }
                    view.showTeacherInfo(latestTeacherInfo);
                    // Status 20 shows teacher_busy and status 10 goes on to the subscription
                    // check. Any other value is shown as offline.
                    if (latestTeacherInfo.getGuide_status() == 20) {
                        view.showMessage(getString(R.string.teacher_busy));
                    } else if (latestTeacherInfo.getGuide_status() == 10) {
                        verifySubscription(guideTeacherInfo);
                    } else {
                        //其他情况 统一为老师离线
                        view.showMessage(getString(R.string.teacher_offline));
                    }
                } else {
                    view.showMessage(getString(R.string.get_data_fail));
                }
            }
        });
    }

    /**
     * Called by PermissionX after the request. If permission is granted, the whole flow restarts
     * through callTeacher, including the one-second guard. grantedList and deniedList are not
     * read.
     */
    private void onRecordPermissionResult(GuideTeacherInfo guideTeacherInfo, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            callTeacher(guideTeacherInfo);
        } else {
            view.showMessage("为更好的进行辅导，好双师需要您在设置-应用管理-好双师-权限中开启麦克风权限。");
        }
    }


    /**
     * Callbacks the presenter drives. Each check in the chain ends with exactly one showMessage,
     * showUnscoredCoach or startCoachCall, except a config response that is unsuccessful or has no
     * body, which ends with none.
     */
    public interface CallTeacherView {
        void showTeacherInfo(GuideTeacherInfo guideTeacherInfo);

        void showUnscoredCoach(String dialogTitle, CoachHistoryInfo coachHistoryInfo);

        void showMessage(String message);

        void startCoachCall(GuideTeacherInfo guideTeacherInfo, boolean canRecord, long leftTime);

    }
}
