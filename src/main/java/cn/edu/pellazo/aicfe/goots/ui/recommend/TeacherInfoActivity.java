/*
 * Shows a guide teacher's profile and lets the student follow the teacher, start a call or open
 * booking. onCreate builds the list with its header and footer first, because the load callbacks
 * write into those views. It then fetches the teacher record and the follow status; if the page
 * was opened with the jump flag while the NIM client is not logged in, it logs in again before
 * loading. The teacher record is bound into seven name/value rows plus the header and footer, and
 * binding then fetches the closed-lesson count, whose callback closes the loading dialog. Calls go
 * through CallTeacherPresenter, which reports back through the CallTeacherView callbacks.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.adapter.AppointmentDateAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.NameValueAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.MasterCollectionStatusResult;
import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.bean.TeacherClosedCount;
import cn.edu.pellazo.aicfe.goots.bean.body.AddMasterCollectionBody;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.net.UrlUtils2;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.MasterApi;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.ai.MicroCourseUserActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CallTeacherPresenter;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.EvaluateWebActivity;
import cn.edu.pellazo.aicfe.goots.ui.teacher.TeacherCourseActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.wutong.imagesharelib.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 导学老师信息
 */
public class TeacherInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener, CallTeacherPresenter.CallTeacherView {
    /**
     * Runs the call flow started by startCall and answers through startCoachCall,
     * showUnscoredCoach, showMessage or showTeacherInfo; the first three close the loading dialog
     * that startCall opened.
     */
    private CallTeacherPresenter coachCallHelper;
    /**
     * Read from the "teacher_id" extra and used as the key of every request on this page;
     * startCoachCall overwrites it with the id of the teacher the presenter returns.
     */
    private String teacherId;
    /**
     * Local copy of the server follow state; onClick uses it to pick add or cancel.
     * loadFollowStatus sets it, and so do successful add and cancel responses; a failed request
     * leaves it unchanged.
     */
    private boolean followed = false;
    private boolean followChanged = false;//收藏状态是否有变化

    private XRecyclerView recyclerView;
    private TextView stateText;
    private TextView teacherYearText;
    private TextView scoreText;
    private TextView nameText;
    private ImageView headImage;
    private ImageView sexImage;
    private RelativeLayout courseHistoryLayout;
    private TextView courseHistoryText;
    private ImageView courseHistoryArrow;
    private TextView coachCountText;
    private TextView courseCountText;
    private TextView evaluateText;
    private RelativeLayout microCourseLayout;
    private TextView microCourseText;
    private ImageView microCourseArrow;


    private LinearLayout subscribeLayout;
    private TextView noSubscribeText;
    private ImageView moreSubscribeImage;
    private RecyclerView subscribeDateRecycler;
    private AppointmentDateAdapter subscribeAdapter;

    private ImageView backImage;
    private TextView followText;
    private TextView onlineText;
    private LoadingDialog loadingDialog;
    /**
     * Backing rows of infoAdapter. bindTeacherInfo clears the list and adds exactly seven rows,
     * reading infoTitles[0] to infoTitles[6], so the title array must hold at least seven entries.
     */
    private List<NameValue> nameValues = new ArrayList<>();
    private NameValueAdapter infoAdapter;
    /**
     * Null until the first bind; startCall returns without doing anything while it is null.
     */
    private GuideTeacherInfo guideTeacherInfo;
    /**
     * Counts checked when a history row is clicked: the row opens its list only if its count is
     * above zero, and stays inert while the count is still the initial zero.
     */
    private int courseCount = 0;
    private int microCourseCount = 0;
    private String[] infoTitles;
    /**
     * Distinct non-empty booking dates shown in the footer grid; subscribeAdapter reads this same
     * list, so it is refilled in place and never replaced.
     */
    private List<String> subscribeDates = new ArrayList<>();

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Null-safe because onDestroy clears the dialog while queued network callbacks can still
     * arrive afterwards.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Recreates the dialog lazily if onDestroy cleared it. Each call shows the dialog and sets the
     * message passed in.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessage(msg);
    }

    /**
     * When the teacher's status is 20, only a busy toast is shown. Any other status, offline
     * included, goes to the presenter behind a loading dialog. The offline branch of
     * bindTeacherInfo disables the call button, so that case is normally not reachable by a tap.
     */
    private void startCall() {
        if (guideTeacherInfo == null) {
            return;
        }
        if (guideTeacherInfo.getGuide_status() == 20) {
            ToastHelper.showToastRes(R.string.teacher_busy);
        } else {
            showLoading("获取数据中...");
            coachCallHelper.callTeacher(guideTeacherInfo);
        }
    }

    /**
     * Changes the flag and the button label together and only after a successful response, so the
     * label never shows a state the server refused.
     */
    private void cancelFollow() {
        ApiClient.createGootsService(GootsApi.class).cancelMasterCollection(teacherId).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    followed = false;
                    followText.setText(R.string.add_follow);
                } else {
                    ToastHelper.showToastRes(R.string.connect_error);
                }
            }
        });
    }

    /**
     * Used when the page is opened with the jump flag and NIM is not logged in. On success it runs
     * the normal loads, records the student login in preferences and starts the keep-alive
     * service. On error it leaves the page, opens the splash screen in kicked-out mode and
     * finishes every activity registered with ActivityHelper.
     */
    private void reloginAndLoad() {
        showLoading("获取数据中");
        LoginUtil.getInstance().loginYunXinWithCallback(new LoginUtil.NimLoginCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                ToastHelper.showToastText("获取数据失败");
                onBackPressed();
                SplashActivity.launchKickedOut(TeacherInfoActivity.this, false);
                ActivityHelper.finishAll();
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                loadGuideInfo();
                loadFollowStatus();
                AppPreferences.getInstance().setStudentLogin(true);
                AppPreferences.getInstance().setStudentState(1);
                KeepLiveService.startKeepLive(TeacherInfoActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets ActivityHelper.finishAll close this page; onDestroy removes it again.
        ActivityHelper.addActivity(this);
        setContentView(R.layout.activity_teacher_info);
        // On KitKat and later, the header is padded by the status bar height so its content sits
        // below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            View header = findViewById(R.id.rl_header);
            header.setPadding(0, ViewUtils2.getStatusBarHeight(this), 0, 0);
        }
        // Defaults to false when there are no extras; start() never sets "jump", so pages opened
        // through it load at once without checking the NIM login.
        boolean jump = false;
        if (getIntent().getExtras() != null) {
            teacherId = getIntent().getExtras().getString("teacher_id");
            jump = getIntent().getExtras().getBoolean("jump", false);
        }
        // The presenter and the titles must exist before initViews and the loads, because
        // bindTeacherInfo reads infoTitles and writes the header and footer views created in
        // initViews.
        coachCallHelper = new CallTeacherPresenter(this, this);
        infoTitles = getResources().getStringArray(R.array.teacher_info_title);
        initViews();
        if (!jump) {
            loadGuideInfo();
            loadFollowStatus();
        } else {
            // Example: a status of LOGINED goes straight to loading; any other status, such as
            // still connecting, goes through reloginAndLoad first.
            StatusCode status = NIMClient.getStatus();
            GootsLog.logErrorMessage("yxlogin state is " + status);
            if (status == StatusCode.LOGINED) {
                loadGuideInfo();
                loadFollowStatus();
            } else {
                reloginAndLoad();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Set whenever the follow button was tapped. Listeners receive a Boolean true once, when
        // the page is destroyed, rather than once per tap.
        if (followChanged) {
            EventBus.getDefault().post(true);
        }
        ActivityHelper.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a call made to this teacher shortly before marks the page as
        // calling and disables the call button without a reload. A later bind in the online branch
        // repeats this check.
        if (AppPreferences.getInstance().isTimestampRecent(teacherId)) {

            stateText.setText(R.string.be_calling);
            onlineText.setText(R.string.be_calling);
            onlineText.setEnabled(false);

        }
    }

    @Override
    public void startCoachCall(GuideTeacherInfo guideTeacherInfo, boolean isSubscrible, long duration) {
        dismissLoading();
        teacherId = guideTeacherInfo.getId();
        Map<String, Object> args = new HashMap<>();
        args.put("KEY_CALL_TYPE", 0);
        args.put("KEY_SOURCE", 1);
        args.put("KEY_TEACHER_INFO", JsonUtils2.toJson(guideTeacherInfo));
        args.put("KEY_SUBSCRIBE", isSubscrible);
        args.put("KEY_DURATION", duration);
        CoachActivity.start(this, guideTeacherInfo.getId(), args);
    }

    @Override
    public void showUnscoredCoach(String msg, CoachHistoryInfo coachHistoryInfo) {
        dismissLoading();
        ToastHelper.showToastText(msg);
        EvaluateWebActivity.startCoachHistoryEvaluate(this, coachHistoryInfo);
    }

    @Override
    public void showMessage(String msg) {
        dismissLoading();
        ToastHelper.showToastText(msg);
    }

    @Override
    public void showTeacherInfo(GuideTeacherInfo guideTeacherInfo) {
        bindTeacherInfo(guideTeacherInfo);
    }

    private void addFollow() {
        // Mirrors cancelFollow: followed and the label change only on a successful response, and
        // any failure shows the connection error toast.
        AddMasterCollectionBody body = new AddMasterCollectionBody(teacherId);
        ApiClient.createGootsService(GootsApi.class).addMasterCollection(body).enqueue(new Callback<AddMasterCollectionBody>() {

            @Override
            public void onFailure(Call<AddMasterCollectionBody> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<AddMasterCollectionBody> call, Response<AddMasterCollectionBody> response) {
                if (response.isSuccessful()) {
                    followed = true;
                    followText.setText(R.string.followed);
                } else {
                    ToastHelper.showToastRes(R.string.connect_error);
                }
            }
        });
    }

    /**
     * A failed call shows a toast, and an unsuccessful or empty response is ignored; in both cases
     * followed keeps its default of false and the button label is not updated.
     */
    private void loadFollowStatus() {
        ApiClient.createGootsService(GootsApi.class).getMasterCollectionStatus(teacherId).enqueue(new Callback<MasterCollectionStatusResult>() {

            @Override
            public void onFailure(Call<MasterCollectionStatusResult> call, Throwable t) {
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<MasterCollectionStatusResult> call, Response<MasterCollectionStatusResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    followed = response.body().isCollection();
                    updateFollowButton();
                }
            }
        });
    }

    /**
     * Maps each code to its display name through CodeDBManager and joins the names with three
     * spaces, with none after the last. Example: codes [a, b] give name(a) + "   " + name(b). A
     * null or empty list gives the placeholder string instead.
     */
    private String joinHonoraryTitles(List<String> honoraryTitles) {
        StringBuilder result = new StringBuilder("");
        if (honoraryTitles == null || honoraryTitles.isEmpty()) {
            return "暂无";
        } else {
            for (int i = 0; i < honoraryTitles.size(); i++) {
                String title = honoraryTitles.get(i);
                String name = CodeDBManager.getManager().getNameByCode(title);
                result.append(name);
                if (i != honoraryTitles.size() - 1) {
                    result.append("   ");
                }
            }
            return result.toString();
        }
    }

    /**
     * Same pattern as joinHonoraryTitles, but names come from KnowledgeDBManager and are joined by
     * commas; [a, b, c] gives two commas.
     */
    private String joinKnowledgeNames(List<String> knowledgeCodes) {
        StringBuilder result = new StringBuilder("");
        if (knowledgeCodes == null || knowledgeCodes.isEmpty()) {
            return "暂无";
        } else {
            for (int i = 0; i < knowledgeCodes.size(); i++) {
                String knowledgeCode = knowledgeCodes.get(i);
                String name = KnowledgeDBManager.getManager().getNameByCode(knowledgeCode);
                result.append(name);
                if (i != knowledgeCodes.size() - 1) {
                    result.append(",");
                }
            }
            return result.toString();
        }
    }

    /**
     * Unlike the two helpers above, an empty or null list yields a shorter placeholder, and names
     * are joined with the Chinese enumeration comma. Example: three grade codes give name, comma,
     * name, comma, name.
     */
    private String joinTeachGrades(List<String> gradeCodes) {
        StringBuilder result = new StringBuilder("");
        if (gradeCodes == null || gradeCodes.isEmpty()) {
            result.append("无");
        } else {
            for (int i = 0; i < gradeCodes.size(); i++) {

                String gradeCode = gradeCodes.get(i);
                String name = CodeDBManager.getManager().getNameByCode(gradeCode);
                result.append(name);
                if (i != gradeCodes.size() - 1) {
                    result.append("、");
                }
            }
        }
        return result.toString();
    }

    /**
     * Last step of the load chain that loadGuideInfo starts, so both callbacks close the loading
     * dialog. A network failure, an unsuccessful response, an empty body or a body code other than
     * 0 all show a count of 0 rather than an error.
     */
    private void loadClosedCount() {
        Map<String, String> paramsMap = AppPreferences.getInstance().getLoginParams();
        paramsMap.put("teacher_id", teacherId);
        ApiClient.createLessonService(LessonConferenceApi.class).getTeacherLessonCount(paramsMap).enqueue(new Callback<TeacherClosedCount>() {
            @Override
            public void onFailure(Call<TeacherClosedCount> call, Throwable t) {
                dismissLoading();
                setCourseCount(0);
            }

            @Override
            public void onResponse(Call<TeacherClosedCount> call, Response<TeacherClosedCount> response) {
                dismissLoading();
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                    setCourseCount(response.body().getLesson_count());
                } else {
                    setCourseCount(0);
                }
            }
        });
    }

    /**
     * On success the dialog stays open through bindTeacherInfo until loadClosedCount answers. Only
     * failures close it here.
     */
    private void loadGuideInfo() {
        showLoading("获取数据中");
        ApiClient.createMasterService(MasterApi.class).getMasterInfo(teacherId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                dismissLoading();
                ToastHelper.showToastRes(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    bindTeacherInfo(response.body());
                } else {
                    dismissLoading();
                    ToastHelper.showToastText("获取数据失败");
                }
            }
        });
    }

    /**
     * Every call rebuilds the page from scratch: the seven info rows, the status labels, the name,
     * the rating, the teaching years, the avatar and the booking dates. It then chains the
     * closed-lesson request, and the micro-course count is taken straight from the record.
     */
    private void bindTeacherInfo(GuideTeacherInfo teacherInfo) {
        guideTeacherInfo = teacherInfo;
        nameValues.clear();
        nameValues.add(new NameValue(infoTitles[0], CodeDBManager.getManager().getNameByCode(guideTeacherInfo.getArea())));
        nameValues.add(new NameValue(infoTitles[1], guideTeacherInfo.getSchool_name()));
        nameValues.add(new NameValue(infoTitles[2], joinTeachGrades(teacherInfo.getTeach_grade())));
        nameValues.add(new NameValue(infoTitles[3], CodeDBManager.getManager().getNameByCode(guideTeacherInfo.getProfessional_title())));
        nameValues.add(new NameValue(infoTitles[4], CodeDBManager.getManager().getNameByCode(guideTeacherInfo.getCourse())));
        nameValues.add(new NameValue(infoTitles[5], joinHonoraryTitles(guideTeacherInfo.getHonorary_titles())));
        nameValues.add(new NameValue(infoTitles[6], joinKnowledgeNames(guideTeacherInfo.getKnowledges())));

        infoAdapter.notifyDataSetChanged();
        // Status 10 shows online with the call button enabled and selected. Status 20 shows
        // guiding and keeps the button enabled so that startCall can show the busy toast. Any
        // other value shows offline and disables the button.
        if (guideTeacherInfo.getGuide_status() == 10) {
            stateText.setText("在线");
            onlineText.setText(R.string.free);
            onlineText.setEnabled(true);
            onlineText.setSelected(true);
            // A recent call to this teacher overrides the online labels and disables the button,
            // matching what onResume does.
            if (AppPreferences.getInstance().isTimestampRecent(teacherInfo.getId())) {
                stateText.setText(R.string.be_calling);
                onlineText.setText(R.string.be_calling);
                onlineText.setEnabled(false);
                onlineText.setSelected(true);
            }
        } else if (guideTeacherInfo.getGuide_status() == 20) {
            stateText.setText(R.string.guiding);
            onlineText.setText(R.string.guiding);
            onlineText.setEnabled(true);
            onlineText.setSelected(false);
        } else {
            stateText.setText(R.string.offline);
            onlineText.setText(R.string.offline);
            onlineText.setEnabled(false);
            onlineText.setSelected(false);
        }
        nameText.setText(guideTeacherInfo.getReal_name());
        coachCountText.setText(guideTeacherInfo.getGuide_times() + "");
        // A rating of zero or below counts as not rated: the score is hidden and the evaluate text
        // shows the placeholder. Otherwise it is shown with one decimal, for example 4.56 becomes
        // "4.6".
        if (guideTeacherInfo.getGuide_student_evaluate() <= 0f) {
            scoreText.setVisibility(View.GONE);
            evaluateText.setText("暂无");
        } else {
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText(new DecimalFormat("0.0").format(guideTeacherInfo.getGuide_student_evaluate()));
        }

        // A negative year count is shown as dashes; zero and above are shown as the number.
        if (guideTeacherInfo.getTeach_years() < 0) {
            teacherYearText.setText("教龄：--");
        } else {
            teacherYearText.setText("教龄：" + guideTeacherInfo.getTeach_years());
        }

        // The sex value decides both the small sex icon and the default head image passed to the
        // image loader. Only the exact literal compared here picks the female icons; any other
        // value, null included, picks the male ones.
        String imageUrl = UrlUtils2.getFullUrl(guideTeacherInfo.getIco_url());
        int defaultHeadRes = R.mipmap.icon_head_portrait_man;
        if ("女".equals(guideTeacherInfo.getSex())) {
            sexImage.setImageResource(R.mipmap.icon_women);
            defaultHeadRes = R.mipmap.icon_head_portrait_woman;
        } else {
            sexImage.setImageResource(R.mipmap.icon_men);
        }
        ImageLoader.getInstance().displayImage(this, imageUrl, defaultHeadRes, headImage);
        // Collects distinct non-empty dates in arrival order, for example [d1, d2, d1, ""] gives
        // [d1, d2]. The list is refilled only when the record carries at least one range.
        if (guideTeacherInfo.getSubscribeRangeList() != null && guideTeacherInfo.getSubscribeRangeList().size() > 0) {
            subscribeDates.clear();
            for (AppointmentBean item : guideTeacherInfo.getSubscribeRangeList()) {
                if (!TextUtils.isEmpty(item.getSubscribeDate()) && !subscribeDates.contains(item.getSubscribeDate())) {
                    subscribeDates.add(item.getSubscribeDate());
                }
            }
            // List.sort needs API 24, so on older devices the dates keep server order.
            // String::compareTo orders them by text.
            if (subscribeDates.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                subscribeDates.sort(String::compareTo);
            }
            subscribeAdapter.notifyDataSetChanged();
        }
        // The footer is clickable, and the grid with its arrow shown, only when at least one date
        // exists; otherwise the no-booking text is shown instead.
        subscribeLayout.setEnabled(subscribeDates.size() > 0);
        noSubscribeText.setVisibility(subscribeDates.size() > 0 ? View.GONE : View.VISIBLE);
        moreSubscribeImage.setVisibility(subscribeDates.size() > 0 ? View.VISIBLE : View.GONE);
        subscribeDateRecycler.setVisibility(subscribeDates.size() > 0 ? View.VISIBLE : View.GONE);
        loadClosedCount();
        setMicroCourseCount(guideTeacherInfo.getMicroCourseCount());
    }

    /**
     * The footer is attached as the XRecyclerView foot view. Its date grid has three columns and
     * shares subscribeDates with its adapter, so notifyDataSetChanged in bindTeacherInfo is enough
     * to refresh it.
     */
    private void initFooter() {
        View footerView = getLayoutInflater().inflate(R.layout.footer_teacher_info, null);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setFootView(footerView);
        subscribeLayout = footerView.findViewById(R.id.ll_subscribe);
        noSubscribeText = footerView.findViewById(R.id.tv_non_subscribe);
        moreSubscribeImage = footerView.findViewById(R.id.iv_more_subscribe);
        subscribeDateRecycler = footerView.findViewById(R.id.rv_subscribe_date);
        subscribeLayout.setOnClickListener(TeacherInfoActivity.this::onSubscribeClick);
        // The date grid would keep the taps on its chips; they book as a tap on the footer does.
        subscribeDateRecycler.setOnTouchListener((v, event) -> subscribeLayout.onTouchEvent(event));
        subscribeDateRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        subscribeAdapter = new AppointmentDateAdapter(context, subscribeDates, 0);
        subscribeDateRecycler.setAdapter(subscribeAdapter);
    }

    /**
     * The header goes in as an XRecyclerView header, and the toolbar setup is applied to it. Both
     * history rows start with a count of "0" until the real counts arrive, and their click
     * listeners read the count fields at click time, not when they are set up.
     */
    private void initHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.header_teacher_info, null);
        ViewUtils2.setupToolbar(this, headerView, R.id.rl_header);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(headerView);
        stateText = headerView.findViewById(R.id.tv_state);
        teacherYearText = headerView.findViewById(R.id.teacher_year);
        scoreText = headerView.findViewById(R.id.tv_score);
        evaluateText = headerView.findViewById(R.id.tv_evaluate);
        coachCountText = headerView.findViewById(R.id.tv_coach_count);
        courseCountText = headerView.findViewById(R.id.tv_course_count);
        nameText = headerView.findViewById(R.id.name);
        headImage = headerView.findViewById(R.id.head_img);
        sexImage = headerView.findViewById(R.id.iv_sex);
        courseHistoryLayout = headerView.findViewById(R.id.rl_course_history);
        courseHistoryText = headerView.findViewById(R.id.tv_course_history);
        courseHistoryArrow = headerView.findViewById(R.id.iv_more);
        courseHistoryText.setText(String.format(getResources().getString(R.string.teacher_course_history), "0"));
        courseHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseCount > 0) {
                    TeacherCourseActivity.start(activity, teacherId);
                }
            }
        });
        microCourseLayout = headerView.findViewById(R.id.rl_micro_course_history);
        microCourseText = headerView.findViewById(R.id.tv_micro_course_history);
        microCourseArrow = headerView.findViewById(R.id.iv_micro_more);
        microCourseText.setText(String.format(getResources().getString(R.string.teacher_micro_course_history), "0"));
        microCourseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (microCourseCount > 0) {
                    MicroCourseUserActivity.start(activity, teacherId);
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the user waits for each
     * load to finish. Pull-to-refresh and load-more are turned off because the rows come from one
     * fetch. The adapter is set before the header and footer are added.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        followText = findViewById(R.id.tv_follow);
        backImage = findViewById(R.id.iv_back);
        onlineText = findViewById(R.id.tv_online);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherInfoActivity.this.onBackPressed();
            }
        });
        followText.setOnClickListener(this);
        onlineText.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        infoAdapter = new NameValueAdapter(this, nameValues);
        recyclerView.setAdapter(infoAdapter);
        initHeader();
        initFooter();
    }

    /**
     * Opens booking for the current teacherId; any tap on the footer or its date grid ends here.
     */
    private void onSubscribeClick(View view) {
        AppointmentCoachActivity.start(activity, teacherId);
    }

    /**
     * Uses literal labels, while add and cancel use string resources for the same button.
     */
    private void updateFollowButton() {
        if (followed) {
            followText.setText("取消关注");
        } else {
            followText.setText("+关注");
        }
    }

    /**
     * Puts only teacher_id in the intent, never the jump flag, so the page loads without the NIM
     * login check.
     */
    public static void start(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, TeacherInfoActivity.class);
        intent.putExtra("teacher_id", teacherId);
        activity.startActivity(intent);
    }

    /**
     * Stores the count that gates the history row click. A positive count gives dark text and the
     * active arrow; zero gives grey text and the disabled arrow. The number fills both the history
     * row text and the count field.
     */
    private void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
        if (courseCount > 0) {
            courseHistoryText.setTextColor(Color.parseColor("#333333"));
            courseHistoryArrow.setImageResource(R.mipmap.icon_enter_default);
        } else {
            courseHistoryText.setTextColor(Color.parseColor("#CCCCCC"));
            courseHistoryArrow.setImageResource(R.mipmap.icon_enter_disabled);
        }
        courseHistoryText.setText(String.format(getResources().getString(R.string.teacher_course_history), String.valueOf(courseCount)));
        courseCountText.setText(String.valueOf(courseCount));
    }

    /**
     * Same styling rule as setCourseCount for the micro-course row, but there is no separate count
     * field to fill.
     */
    private void setMicroCourseCount(int microCourseCount) {
        this.microCourseCount = microCourseCount;
        if (microCourseCount > 0) {
            microCourseText.setTextColor(Color.parseColor("#333333"));
            microCourseArrow.setImageResource(R.mipmap.icon_enter_default);
        } else {
            microCourseText.setTextColor(Color.parseColor("#CCCCCC"));
            microCourseArrow.setImageResource(R.mipmap.icon_enter_disabled);
        }
        microCourseText.setText(String.format(getResources().getString(R.string.teacher_micro_course_history), String.valueOf(microCourseCount)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 reloads the teacher whatever the result; 2002 reloads only on RESULT_OK.
        if (requestCode == 17) {
            loadGuideInfo();
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            loadGuideInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow:
                followChanged = true;
                if (followed) {
                    cancelFollow();
                } else {
                    addFollow();
                }
                break;
            case R.id.tv_online:
                startCall();
                break;
            default:
                break;
        }
    }
}
