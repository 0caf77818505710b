/*
 * Student sign-in runs as a chain of asynchronous Retrofit calls, and each callback starts the
 * next step. The steps are an optional password-to-token exchange, the profile fetch, role and
 * graduation checks, the server's login switch, the config rules for area and grade, user
 * registration and finally the NetEase IM login. The singleton keeps the Context and
 * LoginStateListener from the latest entry call, and the steps report through them. Most failing
 * steps end with onError and a saved login_success of false; some rejections also log the account
 * out. Separate public methods choose the main screen after login and repeat the IM login with
 * stored credentials.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.AppConstants;
import cn.edu.pellazo.aicfe.goots.bean.ConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.LoginBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.LoginTokenResult;
import cn.edu.pellazo.aicfe.goots.bean.NoLoginResult;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfoBean;
import cn.edu.pellazo.aicfe.goots.bean.YXTokenBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学生登录流程：获取 token、校验用户、登录网易云信并进入主界面。
 */
public class LoginUtil {

    /**
     * Lazily created by getInstance; every field below lives on this one shared object, so
     * concurrent logins share the same state.
     */
    private static LoginUtil mInstance;

    /**
     * Set by startLogin and loginWithAccount and read by every later callback for resources,
     * preferences and dialogs. A callback still pending uses whatever the latest entry call
     * stored.
     */
    private Context mContext;

    /**
     * Receives the outcome of the chain; it may be null, and each use is null-checked.
     */
    private LoginStateListener mListener;
    /**
     * Created on each first-time online-mode entry for the activity passed in, and kept so a
     * showing one can be dismissed before the next is created.
     */
    private Dialog mDialog;
    /* 上次登录时间 */
    private long mLastLoginTime = 0;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists. The inner
     * test stops two threads that both saw null from creating two instances.
     */
    public static LoginUtil getInstance() {
        if (mInstance == null) {
            synchronized (LoginUtil.class) {
                if (mInstance == null) {
                    mInstance = new LoginUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reported to the listener given to startLogin or loginWithAccount. onLoginSuccess comes after
     * the IM login, onError comes through onLoginFailed, and onAccessDenied comes when the config
     * closes student login for a non-exempt user.
     */
    public interface LoginStateListener {
        void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo);
        void onError(String errorMsg);
        void onAccessDenied();
    }

    /**
     * Used by enterMainWithMode. onContinue fires outside debug mode when the student is not
     * double-role and no screen is opened; onCancel fires when the mode dialog sees a back-key
     * release.
     */
    public interface MainEntryListener{
        void onContinue();
        void onCancel();
    }

    /**
     * Callback for loginYunXinWithCallback; onError receives the same fixed message for both a
     * failure code and an exception.
     */
    public interface NimLoginCallback{
        void onSuccess();
        void onError(String msg);
    }

    /**
     * The age check compares against 86,400,000 ms (24 × 60 × 60 × 1000). Data saved 25 hours ago
     * triggers a load. Separately, a stored version code below the installed one triggers a load,
     * so an upgrade refreshes data even when it is recent.
     */
    private void refreshBaseData() { // 超过24小时刷新一次基础数据
        if ((System.currentTimeMillis() - AppPreferences.getInstance().getBaseDataTime()) > 86400000L) {
            LoadBaseDataService.start(mContext);
        }
        // 版本升级后也重新请求基础数据
        if (AppPreferences.getInstance().getVersionCode() < AppUtil.getVersionCode()) {
            LoadBaseDataService.start(mContext);
        }
    }

    /**
     * 登录用户信息
     *
     * @param personInfo
     */
    private void loginWithUserInfo(final PersonInfo personInfo) {
        LogUtils.d("LoginUtil login");
        long nowTime = System.currentTimeMillis();
        // Drops calls within one second of the last accepted one. If a call is accepted at 5000
        // ms, a call at 5600 ms returns (600 < 1000) and one at 6100 ms goes on. A dropped call
        // neither moves mLastLoginTime nor reports anything to the listener.
        if (nowTime - mLastLoginTime < 1000) {
            return;
        }
        mLastLoginTime = nowTime;
        String role = personInfo.getRole();
        List<String> listRoles = personInfo.getRoles();
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns the id into text whatever its type; the student
        // and teacher objects and the role list are sent as JSON strings.
        map.put("user_id", personInfo.getId() + "");
        map.put("real_name", personInfo.getReal_name());
        map.put("nick_name", personInfo.getNick_name());
        map.put("login_name", personInfo.getLogin_name());
        map.put("role", role);
        map.put("ico_url", personInfo.getIco_url());
        map.put("sex", personInfo.getSex());
        map.put("student_info", JsonUtils2.toJson(personInfo.getStudent_info()));
        map.put("teacher_info", JsonUtils2.toJson(personInfo.getTeacher_info()));
        map.put("roles", JsonUtils2.toJson(listRoles));
        map.put("registrationId", "111");
        // Format is "Android;<OS version>;<device model>;<app version name>", with semicolons as
        // separators.
        map.put("user_agent", "Android;" + DeviceInfo.getOsVersion() + ";" + DeviceInfo.getModel() + ";" + AppUtil.getVersionName(MyApplication.appContext));

        // Registration returns the server-side UserInfo that holds the IM account and token used
        // by loginYunXin.
        ApiClient.createService(LessonConferenceApi.class).registerGoots(map).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable throwable) {
                showErrorRes(R.string.connect_error);
                LogUtils.d("LoginUtil login onFailure 失败");
            }

            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                // Only a 2xx response whose body has a non-null user goes on; it passes true, so
                // one IM token refresh is allowed if the IM login fails with 302.
                if (response.isSuccessful() && (response.body() != null)
                        && (response.body().getUser() != null)) {
                            /* 获取用户信息成功 */
                    loginYunXin(personInfo, response.body().getUser(), true);
                    LogUtils.d("LoginUtil login onResponse 成功");
                } else {
                    showErrorRes(R.string.connect_error);
                    LogUtils.d("LoginUtil login onResponse 失败");
                }
            }
        });
    }

    /**
     * Resolves the string resource and passes it both as the code and as the message, so the
     * listener shows the resource text.
     */
    private void showErrorRes(int messageRes) {
        onLoginFailed(mContext.getResources().getString(messageRes), mContext.getResources().getString(messageRes));
    }

    /**
     * login_success is saved false before the listener is told. The listener gets params[0] when
     * one is passed, otherwise a fixed account-or-password message. A passed null is forwarded as
     * null.
     */
    private void onLoginFailed(String errorcode, String... params) {
        if (TextUtils.isEmpty(errorcode)) {
        }
        AppPreferences.getInstance().saveObjectWithContext(mContext, "login_success", false);

        if (mListener != null) {
            if (params != null && params.length > 0) {
                mListener.onError(params[0]);
            } else {
                mListener.onError("账号不存在或密码错误：请检查填写的账号和密码信息");
            }
        }
    }

    /**
     * 用账号密码获取服务器 token.
     */
    private void fetchAccessToken(String username, String password) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("username", username);
        // The password is sent Base64-encoded. Base64.DEFAULT output ends with a line break, which
        // becomes part of the value sent, so changing the flag changes what the server receives.
        byte[] bytes = password.getBytes();
        String entrpt_pwd = Base64.encodeToString(bytes, Base64.DEFAULT);//base64编码
        map.put("password", entrpt_pwd);
        // Uses createLoginService instead of the general service. The body wraps a code and data,
        // and only code 200 with a non-empty token counts as success.
        ApiClient.createLoginService(GootsApi.class)
                .loginWithPassword(map)
                .enqueue(new Callback<LoginBaseResult<LoginTokenResult>>() {
                    @Override
                    public void onFailure(Call<LoginBaseResult<LoginTokenResult>> call, Throwable throwable) {
                        onLoginFailed("loginOauthToken 获取token失败，请修改请求。"
                                + "onFailure", mContext.getResources().getString(R.string.connect_error));
                    }

                    @Override
                    public void onResponse(Call<LoginBaseResult<LoginTokenResult>> call, Response<LoginBaseResult<LoginTokenResult>> response) {
                        if (response.isSuccessful() && (response.body() != null)) {
                            LoginBaseResult<LoginTokenResult> result = response.body();
                            if (result.getCode() == 200) {
                                String mToken = result.getData().getToken();
                                if (!TextUtils.isEmpty(mToken)) {
                                    // The token is saved before startLogin runs, so the profile
                                    // request that follows starts only after it is stored;
                                    // startLogin keeps the same context and listener.
                                    AppPreferences.getInstance().saveObjectWithContext(mContext, "access_token", mToken);
                                    startLogin(mContext, mListener);
                                } else {
                                    // No message is passed here, so the listener receives
                                    // onLoginFailed's default account-or-password text; the stored
                                    // token and login flag are then cleared.
                                    onLoginFailed("loginOauthToken 获取token失败，请修改请求。");
                                    /* 登陆不成功，清除token  */
                                    AppPreferences.getInstance().saveObjectWithContext(mContext, "access_token", "");
                                    AppPreferences.getInstance().saveObjectWithContext(mContext, "login_success", false);
                                }
                            } else {
                                String msg = result.getMsg();
                                // The server's msg becomes the shown text, and the log line
                                // carries it too.
                                onLoginFailed("loginOauthToken 获取token失败，请修改请求。"  + "错误信息：" + msg, msg);
                                /* 登陆不成功，清除token  */
                                AppPreferences.getInstance().saveObjectWithContext(mContext, "access_token", "");
                                AppPreferences.getInstance().saveObjectWithContext(mContext, "login_success", false);
                            }
                        } else {
                            // A non-2xx status or empty body also passes no message, so the
                            // default account-or-password text is shown here as well.
                            onLoginFailed("loginOauthToken 获取token失败，请修改请求。"
                                    + "处理返回的非成功状态码");
                                    /* 登陆不成功，清除token  */
                            AppPreferences.getInstance().saveObjectWithContext(mContext, "access_token", "");
                            AppPreferences.getInstance().saveObjectWithContext(mContext, "login_success", false);
                        }
                    }
                });
    }

    /**
     * 获取get yx_token
     *
     * @param personInfo
     * @param userInfo
     */
    private void refreshYxToken(final PersonInfo personInfo, final UserInfo userInfo) {
        LogUtils.d("LoginUtil refreshYXToken");
        // Asks the server for a fresh IM token for the same user id. This is only reached from
        // loginYunXin after a 302 on the first attempt.
        ApiClient.createService(LessonConferenceApi.class).updateYxToken(userInfo.getUser_id()).enqueue(new Callback<YXTokenBean>() {
            @Override
            public void onFailure(Call<YXTokenBean> call, Throwable throwable) {
                showErrorRes(R.string.connect_error);
                LogUtils.d("LoginUtil refreshYXToken onFailure 失败");
            }

            @Override
            public void onResponse(Call<YXTokenBean> call, Response<YXTokenBean> response) {
                if (response.isSuccessful() && (response.body() != null)
                        && (response.body().getCode() == 0)) {
                    // The new token is written into the same UserInfo, and the retry passes false.
                    // A second 302 therefore goes to getNewToken and does not loop.
                    userInfo.setYx_token((response.body().getYx_token()));
                    loginYunXin(personInfo, userInfo, false);
                    LogUtils.d("LoginUtil refreshYXToken onResponse 成功 YXLogin");
                } else {
                    // Any non-2xx status, empty body or code other than 0 stops the chain with
                    // this text.
                    onLoginFailed("获取登录信息失败", "获取登录信息失败");
                    LogUtils.d("LoginUtil refreshYXToken onResponse 失败");
                }
            }
        });
    }

    /**
     * Shows a one-button dialog on mContext; its click goes to onConfirmClick, which acts only
     * when the view id is R.id.confirm.
     */
    private void showDenyDialog(String content){
        DialogUtils.showOneButtonDialog(mContext, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });
    }

    /**
     * Marks double mode as current. The keep-alive and heartbeat services are stopped only when
     * isServiceRunning is false, which getCommonConfig sets from the config's service field.
     * MainActivity is then launched.
     */
    private void enterDoubleMode(Activity activity){
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        if (!AppPreferences.getInstance().isServiceRunning()) {
            KeepLiveService.stopKeepLive(activity);
            HeartBeatService.stopKeepLive(activity);
        }
        MainActivity.launch(activity);
        ActivityHelper.finishAll();
    }

    /**
     * While first_time_to_online is true or unset, a notice is shown first. Nothing is saved until
     * its button is pressed, so the notice appears on every entry until then. Later entries switch
     * to online mode directly.
     */
    private void enterOnlineMode(final Activity activity){
        if (AppPreferences.getInstance().getBooleanWithDefault("first_time_to_online", true)) {
            if (mDialog != null && mDialog.isShowing()) {
                // A showing dialog is dismissed first, so dialogs are not stacked.
                mDialog.dismiss();
            }
            {
                mDialog = DialogUtils.showOneButtonDialog(activity,
                        "同学你好，在线课堂开设的课程均为本校教师开设的互动课，请根据实际需求进行在线学习。",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag is cleared only on the button, together with switching
                                // the current mode to online, before the launch.
                                AppPreferences.getInstance().saveBoolean("first_time_to_online", false);
                                AppPreferences.getInstance().saveBoolean("current_mode_is_double", false);
                                OnlineMainActivity.launch(activity);
                                ActivityHelper.finishAll();
                            }
                        });
            }
            mDialog.show();
        } else {
            AppPreferences.getInstance().saveBoolean("current_mode_is_double", false);
            OnlineMainActivity.launch(activity);
            ActivityHelper.finishAll();
        }
    }

    private void checkUpdate(){
        UpdateManager.getInstance().checkUpdate();
    }

    /**
     * 登录云信
     */
    private void loginYunXin(final PersonInfo personInfo, final UserInfo userInfo, final boolean isNeedRefreshToken) {
        LogUtils.d("LoginUtil YXLogin");
        try {
            // The IM account is the server user id with its yx token from the registration or
            // refresh response.
            LoginInfo info = new LoginInfo(userInfo.getUser_id(), userInfo.getYx_token());
            RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    // The user and profile are saved before the base-data check and before the
                    // listener is called.
                    AppPreferences.getInstance().saveUser(userInfo, personInfo);
                    // 超过24小时刷新一次基础数据
                    refreshBaseData();
                    // Turns off the IM SDK's status-bar notifications after each successful login
                    // in this chain.
                    NIMClient.toggleNotification(false);
                    if (mListener != null) {
                        mListener.onLoginSuccess(userInfo, personInfo);
                    }
                    LogUtils.d("LoginUtil YXLogin onSuccess");
                }

                @Override
                public void onFailed(int code) {
                    // Code 302 refreshes the token only when isNeedRefreshToken is true. Any other
                    // code, or a 302 on the retry, ends in getNewToken, which reports that code;
                    // for example, 302 on the retry shows "登录失败 = 302".
                    if (code == 302 && isNeedRefreshToken) {
                        refreshYxToken(personInfo, userInfo);
                        LogUtils.d("LoginUtil YXLogin onFailed 302 refresh");
                    } else {
                        LogUtils.d("LoginUtil YXLogin onFailed getNewToken");
                        getNewToken(userInfo.getUser_id(), code);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    exception.printStackTrace();
                    LogUtils.d("LoginUtil YXLogin onException getNewToken");
                    // Exceptions pass code 0, so the failure text has no code suffix.
                    getNewToken(userInfo.getUser_id(), 0);
                }
            };
            NIMClient.getService(AuthService.class).login(info).setCallback(callback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("LoginUtil YXLogin catch getNewToken");
            getNewToken(userInfo.getUser_id(), 0);
        }
    }

    /* 1.判断用户角色 */
    private void checkUserInfo(PersonInfo personInfo) {
        LogUtils.d("LoginUtil checkUserInfo");
        String role = personInfo.getRole();
        List<String> listRole = personInfo.getRoles();
        // An empty role falls back to "STUDENT" when the role list contains it; if no role is
        // left, the chain stops with not_role.
        if (TextUtils.isEmpty(role)) {
            if (listRole != null && listRole.size() > 0) {
                for (String r : listRole) {
                    if (TextUtils.equals(r, "STUDENT")) {
                        role = r;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(role)) {
                showErrorRes(R.string.not_role);
                return;
            }
        }
        LogUtils.d("LoginUtil checkUserInfo role:" + role);
        // Accepted when the single role or the list names STUDENT; for example, role TEACHER with
        // roles [TEACHER, STUDENT] passes. Anyone else is logged out before the not_student error.
        if (TextUtils.equals("STUDENT", role) || (listRole != null && listRole.size() > 0 && listRole.contains("STUDENT"))) {
        } else {
            LogoutUtil.logout();
            showErrorRes(R.string.not_student);
            return;
        }
        /* 2.判断用户是否毕业 */
        if (personInfo.getStudent_info() != null
                && !TextUtils.isEmpty(personInfo.getStudent_info().getStudent_status())) {
            // Only a status of exactly "graduated" blocks login; a missing student_info or an
            // empty status passes on to the nologin check.
            if (TextUtils.equals("graduated", personInfo.getStudent_info().getStudent_status())) {
                showErrorRes(R.string.has_graduated);
                return;
            }
        }
        getCommonNoLogin(personInfo);
    }

    /* 调用接口 判断能否登录 nologin */
    private void getCommonNoLogin(final PersonInfo personInfo) {
        LogUtils.d("LoginUtil getCommonNoLogin");
        // A nologin value of 0 continues to the config. Any other value stops with
        // get_nologin_limit, and a non-2xx status or empty body stops with get_nologin_error.
        ApiClient.createService(LessonConferenceApi.class).noLogin().enqueue(new Callback<NoLoginResult>() {
            @Override
            public void onFailure(Call<NoLoginResult> call, Throwable throwable) {
                showErrorRes(R.string.connect_error);
                LogUtils.d("LoginUtil getCommonNoLogin onFailure 失败");
            }

            @Override
            public void onResponse(Call<NoLoginResult> call, Response<NoLoginResult> response) {
                if (response.isSuccessful() && (response.body() != null)) {
                    NoLoginResult noLoginResult = response.body();
                    if (noLoginResult.getNologin() == 0) { // 为0可以登录
                        getCommonConfig(personInfo);
                        LogUtils.d("LoginUtil getCommonNoLogin onResponse 可以登录");
                    } else {
                        showErrorRes(R.string.get_nologin_limit);
                        LogUtils.d("LoginUtil getCommonNoLogin onResponse 不可以登录");
                    }
                } else {
                    showErrorRes(R.string.get_nologin_error);
                    LogUtils.d("LoginUtil getCommonNoLogin onResponse 失败");
                }
            }
        });
    }

    private void getCommonConfig(final PersonInfo personInfo) {
        LogUtils.d("LoginUtil getCommonConfig");
        ApiClient.createService(LessonConferenceApi.class).getConfig().enqueue(new Callback<ConfigResult>() {
            @Override
            public void onFailure(Call<ConfigResult> call, Throwable throwable) {
                showErrorRes(R.string.connect_error);
                LogUtils.d("LoginUtil getCommonConfig onFailure 失败");
            }

            @Override
            public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                if (response.isSuccessful() && (response.body() != null)) {
                    ConfigResult result = response.body();
                    LogUtils.d("LoginUtil getCommonConfig onResponse result:" + JsonUtils2.toJson(result));
                    // The timeout statics and the service flag are copied before any access check,
                    // so they are set even for a user rejected below.
                    MyApplication.connectTimeoutMs = result.getRefresh_interval();
                    MyApplication.readTimeoutMs = result.getHot_refresh_interval();
                    AppPreferences.getInstance().setServiceRunning(result.getService() == 1);// 后台是否开启服务
                    // 列表中的用户不受登录开关限制
                    if (!AppConstants.EXEMPT_USER_IDS.contains(personInfo.getId())) {
                        // With access 0, the server's down message is shown and the listener gets
                        // onAccessDenied, not onError. Nothing further runs, and login_success is
                        // not changed here.
                        if (result.getStu_login_access() == 0) {
                            String content = result.getStu_all_down_message();
                            showDenyDialog(content);
                            if (mListener != null) {
                                mListener.onAccessDenied();
                            }
                            LogUtils.d("LoginUtil getCommonConfig onResponse loginAccess=0");
                            return;
                        }
                    }
                    // These preferences are written only for users who passed the access switch,
                    // before the area and grade checks.
                    AppPreferences.getInstance().setValidGrade(JsonUtils2.toJson(result.getValid_grade()));
                    AppPreferences.getInstance().setDenySameSchool(result.getDeny_same_school() == 1);// 当且仅当==1 为true
                    AppPreferences.getInstance().setDenyHighSchool(result.getDeny_high_school() == 1);// 当且仅当==1 为true
                    MyApplication.parseLaunchUrl(result.getStu_questionnaire());
                    // areaCode is null when student_info is missing. A null allow list, or one
                    // without this code, falls to the else branch below with an invalid login.
                    String areaCode = personInfo.getStudent_info() != null ? personInfo.getStudent_info().getArea_code() : null;
                    if (result.getAllow_area_code() != null && result.getAllow_area_code().contains(areaCode)) {
                        // An area on both the allow and the deny list is rejected outside debug
                        // mode. In debug mode the student is marked not double-role and goes on to
                        // registration.
                        if (result.getDeny_area_code().contains(areaCode)) {
                            LogUtils.d("LoginUtil getCommonConfig onResponse deny_area_code中包含areaCode 在线课堂学校");
                            if (result.getAllow_area_code() == null) {
                                onInvalidLogin();
                                LogUtils.d("LoginUtil getCommonConfig onResponse deny_area_code中allow_area_code为空");
                                return;
                            } else {
                                if (!MyApplication.debugMode) {
                                    onInvalidLogin();
                                    LogUtils.d("LoginUtil getCommonConfig onResponse deny_area_code中allow_area_code不为空");
                                    return;
                                } else {
                                    AppPreferences.getInstance().setStudentRoleIsDouble(false);
                                    LogUtils.d("LoginUtil getCommonConfig onResponse 在线课堂学校同校可辅导");
                                }
                            }
                        } else {
                            // For an allowed area not on the deny list, a non-empty valid_grade
                            // list must contain the student's grade. For example, valid_grade [g1,
                            // g2] with grade g3 stops with the grade message. An empty or missing
                            // list lets every grade through.
                            String stuGrade = personInfo.getStudent_info().getGrade();
                            if (result.getValid_grade() != null && result.getValid_grade().size() > 0){
                                if (!result.getValid_grade().contains(stuGrade)){
                                    onInvalidLogin("所在年级尚未开启开放辅导业务，无法登录。");
                                    LogUtils.d("LoginUtil getCommonConfig onResponse stuGrade不在valid_grade中");
                                    return;
                                }
                            }
                        }
                        // 登录网易云信
                        loginWithUserInfo(personInfo);
                        LogUtils.d("LoginUtil getCommonConfig onResponse 成功");
                    } else {
                        onInvalidLogin();
                        LogUtils.d("LoginUtil getCommonConfig onResponse areaCode不在allow_area_code中");
                    }
                } else {
                    showErrorRes(R.string.get_nologin_error);
                    LogUtils.d("LoginUtil getCommonConfig onResponse 失败");
                }
            }
        });
    }

    /**
     * Closes a failed IM login: a new IM token is requested for the user, but the listener always
     * ends up with an error. A network failure shows connect_error, and any response shows the
     * code message.
     */
    private void getNewToken(String userId, int code) {
        LogUtils.d("LoginUtil getNewToken");
        ApiClient.createService(LessonConferenceApi.class).updateYxToken(userId).enqueue(new Callback<YXTokenBean>() {
            @Override
            public void onFailure(Call<YXTokenBean> call, Throwable throwable) {
                showErrorRes(R.string.connect_error);
                LogUtils.d("LoginUtil getNewToken onFailure 失败");
            }

            @Override
            public void onResponse(Call<YXTokenBean> call, Response<YXTokenBean> response) {
                // The response is not inspected. A code above 0 is appended; for example, 408
                // gives "登录失败 = 408", and 0 gives plain "登录失败".
                String failMsg = "登录失败" + (code > 0 ? (" = " + code) : "");
                onLoginFailed(failMsg, failMsg);
                LogUtils.d("LoginUtil getNewToken onResponse 成功，显示提示信息 code:" + code);
            }
        });
    }

    private void getUserInfo() {
        LogUtils.d("LoginUtil getUserInfo");
        // Uses createAuthService; a 2xx body without an id counts as failure and shows
        // get_userinfo_error.
        ApiClient.createAuthService(GootsApi.class).getUserInfo().enqueue(new Callback<PersonInfo>() {
            @Override
            public void onFailure(Call<PersonInfo> call, Throwable throwable) {
                showErrorRes(R.string.connect_error);
                LogUtils.d("LoginUtil getUserInfo onFailure 失败");
            }

            @Override
            public void onResponse(Call<PersonInfo> call, Response<PersonInfo> response) {
                if (response.isSuccessful() && (response.body() != null)
                        && !TextUtils.isEmpty(response.body().getId())) {
                    checkUserInfo(response.body());
                    LogUtils.d("LoginUtil getUserInfo onResponse response.body():" + JsonUtils2.toJson(response.body()));
                } else {
                    showErrorRes(R.string.get_userinfo_error);
                    LogUtils.d("LoginUtil getUserInfo onResponse 失败");
                }
            }
        });
    }

    /**
     * A message passed in is shown as given; otherwise the dont_allowed_login text is used. In
     * both cases the account is logged out after the listener hears the error.
     */
    private void onInvalidLogin(String... params) {
        if (params != null && params.length > 0) {
            onLoginFailed("invalidLogin", params[0]);
        } else {
            showErrorRes(R.string.dont_allowed_login);
        }
        LogoutUtil.logout();
    }

    /**
     * Only the confirm button acts: it logs out, stops both keep-alive services and clears the
     * student-login flag. Any other view id does nothing.
     */
    private void onConfirmClick(View v) {
        if (R.id.confirm == v.getId()) {
            LogoutUtil.logout();
            KeepLiveService.stopKeepLive(mContext);
            HeartBeatService.stopKeepLive(mContext);
            AppPreferences.getInstance().setStudentLogin(false);
        }
    }

    /**
     * Starts at the profile fetch without a password exchange; fetchAccessToken also lands here
     * after saving a token.
     */
    public void startLogin(Context context, LoginStateListener listener){
        mContext = context;
        mListener = listener;
        getUserInfo();
    }

    /**
     * Entry with an account and password: these are exchanged for a token before the profile chain
     * starts.
     */
    public void loginWithAccount(Context context, String name, String password, LoginStateListener listener){
        mContext = context;
        mListener = listener;
        fetchAccessToken(name, password);
    }

    /**
     * Same as enterMainWithMode with an empty mode change, so no forced mode switch happens.
     */
    public void enterMain(Activity activity, MainEntryListener listener){
        enterMainWithMode(activity, "", listener);
    }

    /**
     * Outside debug mode, a double-role student gets an update check and double mode; any other
     * student gets onContinue, and no screen is opened here. In debug mode, change_to_double or
     * change_to_online jumps straight to that mode; otherwise double-role students pick a mode in
     * a dialog and the rest go online.
     */
    public void enterMainWithMode(Activity activity, String modeChange, MainEntryListener listener){
        if (MyApplication.debugMode) {
            if(!TextUtils.isEmpty(modeChange) && (modeChange.equals("change_to_double") || modeChange.equals("change_to_online"))){
                if(modeChange.equals("change_to_double")){
                    enterDoubleMode(activity);
                }else {
                    enterOnlineMode(activity);
                }
                return;
            }
            LogUtils.d("SplashActivity toMain isDoubleStudent:" + AppPreferences.getInstance().isStudentRoleDouble());
            if (AppPreferences.getInstance().isStudentRoleDouble()) {
                checkUpdate();
                DialogUtils.showSelectModeDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (R.id.tv_double == v.getId()) {
                            enterDoubleMode(activity);
                        } else if (R.id.tv_same == v.getId()) {
                            enterOnlineMode(activity);
                        }
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the release of the back key calls onCancel. Returning false leaves
                        // the key event to the dialog's own handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if(listener != null) listener.onCancel();
                        }
                        return false;
                    }
                });
            } else {
                enterOnlineMode(activity);
            }
        } else {
            if (AppPreferences.getInstance().isStudentRoleDouble()) {
                checkUpdate();
                enterDoubleMode(activity);
            } else {
                if(listener != null) listener.onContinue();
            }
        }
    }

    /**
     * Logs into IM with the user id and yx token kept in preferences, outside the login chain.
     * mContext and mListener are not used, and no token refresh is tried.
     */
    public void loginYunXinWithCallback(NimLoginCallback callback){
        LoginInfo info = new LoginInfo(AppPreferences.getInstance().getUserId(), AppPreferences.getInstance().getYxToken());
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                NIMClient.toggleNotification(false);
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int i) {
                if(callback != null){
                    callback.onError("网易云信登录失败，请重新登录。");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                if(callback != null){
                    callback.onError("网易云信登录失败，请重新登录。");
                }
            }
        });
    }

}
