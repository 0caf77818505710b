/*
 * Drives a student sign-in chain and then opens the right home screen. An optional code exchange
 * (getToken2) stores an access token and leads into init, which loads the user profile. Each step
 * below starts the next only on success: role and student checks, the no-login switch, the common
 * config rules (access, area, grade), server registration, and the NIM login with one token
 * refresh on code 302. Any failure goes through onLoginFailed to the callback. The singleton keeps
 * the context, callback, debounce time and online dialog between calls, so init or initWithCode
 * must run before the routing methods that use appContext.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.BaseConstants;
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
 * One shared instance holds the state of the current attempt; a later init or initWithCode
 * replaces the context and callback for every pending response.
 */
public class CaLoginUtil {

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static CaLoginUtil instance;
    /**
     * Set by init and initWithCode; used for resources, preferences, dialogs and services, so it
     * must be set before any request runs.
     */
    private Context appContext;
    /**
     * Time in milliseconds of the last accepted registerGootsUser call; it is kept across login
     * attempts because the instance lives on.
     */
    private long lastClickTime = 0;
    /**
     * Receives the outcome of the chain; it may be null, and each use checks for that.
     */
    private LoginCallback2 callback;

    /**
     * The first-time online notice dialog, kept so that a repeat call for the same activity reuses
     * it.
     */
    private Dialog onlineDialog;
    /**
     * The activity the cached dialog was built for; a different activity makes enterOnlineMode
     * build a new dialog.
     */
    private Activity onlineDialogActivity;

    /**
     * Outcome listener for the login chain; no method is called when a registration is dropped by
     * the one-second debounce.
     */
    public interface LoginCallback2 {
        void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo);

        void onLoginError(String message);

        /**
         * Called only when the config closes student login for a user not in the white list, after
         * the notice dialog is shown; onLoginError is not called in that case.
         */
        void onLoginBlocked();
    }

    /**
     * 判断是否需要重新下载数据
     */
    private void loadBaseDataIfStale() {
        // 距上次下载时间超过1天，重新下载一遍数据
        if (System.currentTimeMillis() - AppPreferences.getInstance().getBaseDataTime() > 24 * 60 * 60 * 1000) {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, so a reload is started once more than one day
            // has passed since the stored base data time.
            LoadBaseDataService.start(appContext);
        }
        // 若存储的版本号小于当前版本号，则重新下载数据
        if (AppPreferences.getInstance().getVersionCode() < AppUtil.getVersionCode()) {
            // Checked separately from the age test, so when both hold, LoadBaseDataService.start
            // is called twice.
            LoadBaseDataService.start(appContext);
        }
    }

    /**
     * Registers the profile with the lesson server and, on success, starts the NIM login with the
     * returned user, allowing one token refresh.
     */
    private void registerGootsUser(PersonInfo info) {
        GootsLog.logErrorWithLocation("CALoginUtil", "login", "user/goots_register");
        long currentTime = System.currentTimeMillis();
        // Example: an accepted call at 5000 ms stores 5000; a second call at 5600 ms gives 600 <
        // 1000 and returns without a request or any callback.
        if (currentTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTime;

        String role = info.getRole();
        List<String> roles = info.getRoles();

        Map<String, String> map = new HashMap<>();
        map.put("user_id", info.getId() + "");
        map.put("real_name", info.getReal_name());
        map.put("nick_name", info.getNick_name());
        map.put("login_name", info.getLogin_name());
        map.put("role", role);
        map.put("ico_url", info.getIco_url());
        map.put("sex", info.getSex());
        // The nested student and teacher objects and the role list are sent as JSON strings inside
        // the flat form map.
        map.put("student_info", JsonUtils2.toJson(info.getStudent_info()));
        map.put("teacher_info", JsonUtils2.toJson(info.getTeacher_info()));
        map.put("roles", JsonUtils2.toJson(roles));
        map.put("registrationId", "111");
        map.put("user_agent", "Android;" + DeviceInfo.getOsVersion() + ";" + DeviceInfo.getModel() + ";" + AppUtil.getVersionName(MyApplication.appContext));

        // A success status with a body that has a user moves on; a body without a user, or no
        // body, fails with the same user-facing text.
        ApiClient.createService(LessonConferenceApi.class).registerGoots(map).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getUser() != null) {
                        // Passing true lets the NIM login refresh its token once on a 302 failure.
                        loginYunXin(info, response.body().getUser(), true);
                    } else {
                        onLoginFailed("login gootsRegister onResponse 失败，getUser()为空，无法获取用户信息", "获取用户信息失败，请重试。");
                        GootsLog.logErrorWithLocation("CALoginUtil", "login", "onResponse 失败，getUser()为空，无法获取用户信息");
                    }
                    GootsLog.logErrorWithLocation("CALoginUtil", "login", "onResponse 成功");
                } else {
                    onLoginFailed("login gootsRegister onResponse 失败，response无数据，无法获取用户信息", "获取用户信息失败，请重试。");
                    GootsLog.logErrorWithLocation("CALoginUtil", "login", "onResponse 失败，response无数据，无法获取用户信息");
                }
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                // Network failures report the connect_error resource text as the error.
                showErrorRes(R.string.connect_error);
                GootsLog.logErrorStackTrace("CALoginUtil", "login onFailure", t);
            }
        });

    }

    /**
     * Uses the same resource text as both detail and user message, so the callback receives that
     * text.
     */
    private void showErrorRes(int resId) {
        onLoginFailed(appContext.getResources().getString(resId), appContext.getResources().getString(resId));
    }

    /**
     * Every failure path ends here: the callback gets the first toast message when one is given,
     * otherwise the fixed account-or-password text with detailMessage appended. Example:
     * onLoginFailed("x") has an empty varargs array, so the callback gets that fixed text followed
     * by "x".
     */
    private void onLoginFailed(String detailMessage, String... toastMessages) {
        // Clears the stored success flag before the callback runs, so a failed attempt never
        // leaves login_success true.
        AppPreferences.getInstance().saveObjectWithContext(appContext, "login_success", false);
        TextUtils.isEmpty(detailMessage);
        if (callback != null) {
            if (toastMessages != null && toastMessages.length > 0) {
                callback.onLoginError(toastMessages[0]);
            } else {
                callback.onLoginError("账号不存在或密码错误：请检查填写的账号和密码信息" + detailMessage);
            }
        }
    }

    /**
     * Fetches a fresh NIM token after a 302 and retries the NIM login once.
     */
    private void refreshYxToken(PersonInfo info, UserInfo user) {
        GootsLog.logErrorMessage("LoginUtil refreshYXToken");
        ApiClient.createService(LessonConferenceApi.class).updateYxToken(user.getUser_id()).enqueue(new Callback<YXTokenBean>() {
            @Override
            public void onResponse(Call<YXTokenBean> call, Response<YXTokenBean> response) {
                // Only a success status with a body whose code is 0 counts; any other result fails
                // the login.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                    user.setYx_token(response.body().getYx_token());
                    // Retrying with false means a second 302 goes to getNewToken and fails instead
                    // of looping.
                    loginYunXin(info, user, false);
                    GootsLog.logErrorMessage("LoginUtil refreshYXToken onResponse 成功 YXLogin");
                } else {
                    onLoginFailed("获取登录信息失败", "获取登录信息失败");
                    GootsLog.logErrorMessage("LoginUtil refreshYXToken onResponse 失败");
                }
            }

            @Override
            public void onFailure(Call<YXTokenBean> call, Throwable t) {
                showErrorRes(R.string.connect_error);
                GootsLog.logErrorMessage("LoginUtil refreshYXToken onFailure 失败");
            }
        });
    }

    /**
     * Shown on appContext; the click goes to onConfirmClick, which acts only on the confirm
     * button.
     */
    private void showAllDownDialog(String text) {
        DialogUtils.showOneButtonDialog(appContext, text,
                v -> onConfirmClick(v));
    }

    /**
     * Stores the double mode, starts the keep-alive and heartbeat services only when the config
     * did not report the service as running, then opens MainActivity and finishes the tracked
     * activities.
     */
    private void enterDoubleMode(Activity activity) {
        AppPreferences.getInstance().saveBoolean("current_mode_is_double", true);
        if (!AppPreferences.getInstance().isServiceRunning()) {
            KeepLiveService.startKeepLive(activity);
            HeartBeatService.startKeepLive(activity);
        }
        MainActivity.launch(activity);
        ActivityHelper.finishAll();
    }

    /**
     * Shows a one-time notice before the first entry into online mode; later entries go straight
     * to OnlineMainActivity.
     */
    private void enterOnlineMode(Activity activity) {

        // The flag defaults to true and is set false only by the notice's button, so the notice
        // comes back until that button is pressed.
        if (AppPreferences.getInstance().getBooleanWithDefault("first_time_to_online", true)) {
            // The dialog is kept and reused for the same activity; another activity gets a new
            // dialog with its own listener.
            if (onlineDialog == null || onlineDialogActivity != activity) {
                onlineDialogActivity = activity;
                // 如果Dialog不存在，执行相关操作
                onlineDialog = DialogUtils.showOneButtonDialog(activity, "同学你好，在线课堂开设的课程均为本校教师开设的互动课，请根据实际需求进行在线学习。",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPreferences.getInstance().saveBoolean("first_time_to_online", false);
                                AppPreferences.getInstance().saveBoolean("current_mode_is_double", false);
                                OnlineMainActivity.launch(activity);
                                ActivityHelper.finishAll();
                            }
                        });
            } else {
                // 如果Dialog已经存在，先关闭再重新显示
                onlineDialog.dismiss();
            }
            // Runs for both a new and a reused dialog; a reused one is dismissed first so show
            // starts it again.
            onlineDialog.show();
        } else {
            // Saves the mode before launching, as the notice's click handler does.
            AppPreferences.getInstance().saveBoolean("current_mode_is_double", false);
            OnlineMainActivity.launch(activity);
            ActivityHelper.finishAll();
        }

    }

    /**
     * Invoked only on the paths that enter or offer double mode.
     */
    private void checkForUpdate() {
        UpdateManager.getInstance().checkUpdate();
    }

    /**
     * Logs in to NIM with the server user id and token. On success it stores the user and profile,
     * may start a base data reload and reports success. A 302 with login302Refresh set goes to
     * refreshYxToken, while other failure codes, exceptions and a synchronous throw go to
     * getNewToken.
     */
    private void loginYunXin(PersonInfo info, UserInfo user, boolean login302Refresh) {
        GootsLog.logErrorWithLocation("CALoginUtil", "YXLogin", "登录网易云信");
        try {
            LoginInfo loginInfo = new LoginInfo(user.getUser_id(), user.getYx_token());
            NIMClient.getService(AuthService.class).login(loginInfo).setCallback(
                    new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            // The user is saved only after NIM accepts the login, so a failed NIM
                            // login never stores the profile.
                            AppPreferences.getInstance().saveUser(user, info);
                            loadBaseDataIfStale();
                            NIMClient.toggleNotification(false);
                            if (callback != null) {
                                callback.onLoginSuccess(user, info);
                            }
                            GootsLog.logErrorWithLocation("CALoginUtil", "YXLogin", "全部登录成功啦");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            throwable.printStackTrace();
                            GootsLog.logErrorWithLocation("CALoginUtil", "YXLogin", "onException getNewToken");
                            // Code 0 marks an exception; getNewToken adds the code to its message
                            // only when it is above 0.
                            getNewToken(user.getUser_id(), 0);
                        }

                        @Override
                        public void onFailed(int code) {
                            // Example: on the first attempt, code 302 refreshes and retries; on
                            // the retry, 302 is passed to getNewToken as "登录失败 = 302".
                            if (code == 302 && login302Refresh) {
                                refreshYxToken(info, user);
                                GootsLog.logErrorWithLocation("CALoginUtil", "YXLogin", "onFailed 302 refresh");
                            } else {
                                GootsLog.logErrorWithLocation("CALoginUtil", "YXLogin", "onFailed getNewToken");
                                getNewToken(user.getUser_id(), code);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // A throw while building or sending the request is treated like an exception callback,
            // with code 0.
            e.printStackTrace();
            GootsLog.logErrorWithLocation("CALoginUtil", "YXLogin", "catch getNewToken");
            getNewToken(user.getUser_id(), 0);
        }
    }

    /**
     * Makes sure the profile belongs to a student who has not graduated, then checks the global
     * no-login switch.
     */
    private void checkUserInfo(PersonInfo info) {
        GootsLog.logErrorMessage("LoginUtil checkUserInfo");
        String role = info.getRole();
        List<String> roles = info.getRoles();
        // With no role field, the first "STUDENT" entry in the role list is used; any other
        // entries are ignored.
        if (TextUtils.isEmpty(role)) {
            // 接口没给 role 的情况下，自己检查一下
            if (roles != null && roles.size() > 0) {
                for (String item : roles) {
                    if (TextUtils.equals(item, "STUDENT")) {
                        role = item;
                        break;
                    }
                }
            }
            // Fails when neither the role field nor the list gives "STUDENT".
            if (TextUtils.isEmpty(role)) {
                showErrorRes(R.string.not_role);
                return;
            }
        }

        GootsLog.logErrorMessage("LoginUtil checkUserInfo role:" + role);
        // Either source is enough: role "TEACHER" with roles ["TEACHER", "STUDENT"] still passes
        // as a student.
        if (TextUtils.equals("STUDENT", role)
                || (roles != null && roles.size() > 0 && roles.contains("STUDENT"))) {
            if (info.getStudent_info() == null) {
                onLoginFailed("CALoginUtil getUserInfo 获取到的用户信息缺少StudentInfo数据，，请联系管理员补充。"
                        , "用户信息不全，请联系管理员补充");
                return;
            }
            // An empty status skips the check; only the exact value "graduated" blocks login.
            if (info.getStudent_info() != null && (!TextUtils.isEmpty(info.getStudent_info().getStudent_status()))) {
                if (TextUtils.equals("graduated", info.getStudent_info().getStudent_status())) {
                    // 学生已毕业，不能登录
                    showErrorRes(R.string.has_graduated);
                    return;
                }
            }
            getCommonNoLogin(info);
        } else {
            // Logs out before reporting not_student, so a non-student session is not kept.
            LogoutUtil.logout();
            showErrorRes(R.string.not_student);
        }
    }

    /**
     * Loads the common config, saves its settings, and applies the access, area and grade rules
     * before registration. Every rule failure returns before registerGootsUser.
     */
    private void getCommonConfig(PersonInfo info) {
        GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "common/conf");
        ApiClient.createService(LessonConferenceApi.class).getConfig().enqueue(new Callback<ConfigResult>() {
            @Override
            public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ConfigResult result = response.body();
                    GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "onResponse result:" + JsonUtils2.toJson(result));
                    // The two refresh intervals from the config are copied into the application's
                    // timeout fields.
                    MyApplication.connectTimeoutMs = result.getRefresh_interval();
                    MyApplication.readTimeoutMs = result.getHot_refresh_interval();
                    // Only 1 counts as running; this is the flag enterDoubleMode checks before
                    // starting services.
                    AppPreferences.getInstance().setServiceRunning(result.getService() == 1);

                    // Users in the white list skip the login-access switch but still go through
                    // the area and grade rules.
                    if (!BaseConstants.WHITE_LIST_USER_IDS.contains(info.getId())) {
                        if (result.getStu_login_access() == 0) {
                            String text = result.getStu_all_down_message();
                            showAllDownDialog(text);
                            // Login access 0 shows the shutdown message and ends the chain without
                            // onLoginError.
                            if (callback != null) {
                                callback.onLoginBlocked();
                            }
                            GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "onResponse loginAccess=0");
                            return;
                        }
                    }

                    // These settings are saved before the student and area checks, so they are
                    // stored even when those checks then fail.
                    AppPreferences.getInstance().setValidGrade(JsonUtils2.toJson(result.getValid_grade()));
                    AppPreferences.getInstance().setDenySameSchool(result.getDeny_same_school() == 1);// 是否禁用同校辅导
                    AppPreferences.getInstance().setDenyHighSchool(result.getDeny_high_school() == 1);// 是否禁用中学生辅导

                    MyApplication.parseLaunchUrl(result.getStu_questionnaire());

                    // Student info is checked again here because this step reads its area code and
                    // grade.
                    if (info.getStudent_info() == null) {
                        onLoginFailed("CALoginUtil getUserInfo 获取到的用户信息缺少StudentInfo数据，，请联系管理员补充。"
                                , "用户信息不全，请联系管理员补充");
                        return;
                    }
                    if (TextUtils.isEmpty(info.getStudent_info().getArea_code())) {
                        onLoginFailed("CALoginUtil getUserInfo 获取到的StudentInfo Area_code为空，请联系管理员补充。"
                                , "用户信息不全，请联系管理员补充");
                        return;
                    }
                    String areaCode = info.getStudent_info().getArea_code();// 区域代码

                    // The area must be in the allow list; a null list blocks everyone, so later
                    // code can rely on it being non-null.
                    if (result.getAllow_area_code() == null || !result.getAllow_area_code().contains(areaCode)) {
                        showLoginInvalid();
                        GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "onResponse areaCode不在allow_area_code中");
                        return;
                    }
                    // An area in both lists is blocked outside debug mode; in debug mode it is let
                    // in with the double role turned off, and the grade check is skipped.
                    if (result.getDeny_area_code().contains(areaCode)) {
                        GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig",
                                "onResponse deny_area_code中包含areaCode 在线课堂学校");
                        if (result.getAllow_area_code() == null) {
                            showLoginInvalid();
                            GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig",
                                    "onResponse deny_area_code中allow_area_code为空");
                            return;
                        } else {
                            if (!MyApplication.debugMode) {
                                showLoginInvalid();
                                GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig",
                                        "onResponse deny_area_code中allow_area_code不为空");
                                return;
                            }
                            // Makes isStudentRoleDouble false, so in debug mode toMainWithAction
                            // goes straight to online mode for this user.
                            AppPreferences.getInstance().setStudentRoleIsDouble(
                                    false);
                            GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig",
                                    "onResponse 在线课堂学校同校可辅导");
                        }
                    } else {
                        // Areas not in the deny list need a grade before the grade rule runs.
                        if (TextUtils.isEmpty(info.getStudent_info().getGrade())) {
                            onLoginFailed("CALoginUtil getUserInfo 获取到的StudentInfo grade，请联系管理员补充。"
                                    , "用户信息不全，请联系管理员补充");
                            return;
                        }
                        String stuGrade = info.getStudent_info().getGrade();// 学生年级
                        // A null or empty valid grade list accepts every grade; otherwise the
                        // student's grade must match an entry exactly.
                        if (result.getValid_grade() != null && result.getValid_grade().size() > 0) {
                            if (!result.getValid_grade().contains(stuGrade)) {
                                showLoginInvalid("所在年级尚未开启开放辅导业务，无法登录。");
                                GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "onResponse stuGrade不在valid_grade中");
                                return;
                            }
                        }
                    }

                    // Reached only after every rule passes.
                    registerGootsUser(info);
                    GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "onResponse 成功");
                } else {
                    showErrorRes(R.string.get_nologin_error);
                    GootsLog.logErrorWithLocation("CALoginUtil", "getCommonConfig", "onResponse 失败");
                }
            }

            @Override
            public void onFailure(Call<ConfigResult> call, Throwable t) {
                showErrorRes(R.string.connect_error);
                GootsLog.logErrorStackTrace("CALoginUtil", "getCommonConfig onFailure", t);
            }
        });
    }

    /**
     * Checks the server-wide no-login switch before the config step.
     */
    private void getCommonNoLogin(PersonInfo info) {
        GootsLog.logErrorWithLocation("CALoginUtil", "getCommonNoLogin", "common/nologin");
        ApiClient.createService(LessonConferenceApi.class).noLogin().enqueue(new Callback<NoLoginResult>() {
            @Override
            public void onResponse(Call<NoLoginResult> call, Response<NoLoginResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only 0 allows login; any other value reports get_nologin_limit.
                    if (response.body().getNologin() == 0) {
                        // 可以登录
                        getCommonConfig(info);
                        GootsLog.logErrorWithLocation("CALoginUtil", "getCommonNoLogin", "onResponse 可以登录");
                    } else {
                        showErrorRes(R.string.get_nologin_limit);
                        GootsLog.logErrorWithLocation("CALoginUtil", "getCommonNoLogin", "不可以登录");
                    }
                } else {
                    showErrorRes(R.string.get_nologin_error);
                    GootsLog.logErrorWithLocation("CALoginUtil", "getCommonNoLogin", "onResponse 失败");
                }
            }

            @Override
            public void onFailure(Call<NoLoginResult> call, Throwable t) {
                showErrorRes(R.string.connect_error);
                GootsLog.logErrorStackTrace("CALoginUtil", "getCommonNoLogin onFailure", t);
            }
        });
    }

    /**
     * Lazily creates the one shared instance, checking again inside the class lock so that only
     * one is built.
     */
    public static CaLoginUtil getInstance() {
        if (instance == null) {
            synchronized (CaLoginUtil.class) {
                if (instance == null) {
                    instance = new CaLoginUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server to update the user's NIM token, then reports failure whatever the reply; the
     * login is not retried here.
     */
    private void getNewToken(String userId, int code) {
        GootsLog.logErrorWithLocation("CALoginUtil", "getNewToken", "user/update_single_yxtoken");
        ApiClient.createService(LessonConferenceApi.class).updateYxToken(userId).enqueue(new Callback<YXTokenBean>() {
            @Override
            public void onResponse(Call<YXTokenBean> call, Response<YXTokenBean> response) {
                String message = "登录失败";
                // Example: code 417 gives "登录失败 = 417" and code 0 gives "登录失败". The callback still
                // receives only the fixed NIM failure text, because a toast message is given.
                if (code > 0) {
                    message += " = " + code;
                }
                onLoginFailed(message, "网易云信登录失败");

                GootsLog.logErrorWithLocation("CALoginUtil", "getNewToken", "onResponse 成功，显示提示信息 code:" + code);
            }

            @Override
            public void onFailure(Call<YXTokenBean> call, Throwable t) {
                onLoginFailed("getNewToken updateSingleYxtoken 连接服务器失败", "网易云信登录失败");
                GootsLog.logErrorStackTrace("CALoginUtil", "getNewToken onFailure", t);
            }
        });
    }

    /**
     * First network step for an already stored token: loads the profile with the user service and
     * passes it on only when its id is non-empty.
     */
    private void getUserInfo() {
        GootsLog.logErrorWithLocation("CALoginUtil", "getUserInfo", "v1/users/actions/get_user_info");
        ApiClient.createUserService(GootsApi.class).getUserInfo().enqueue(new Callback<PersonInfo>() {
            @Override
            public void onResponse(Call<PersonInfo> call, Response<PersonInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GootsLog.logErrorWithLocation("CALoginUtil", "getUserInfo", "onResponse response.body():" + JsonUtils2.toJson(response.body()));
                    // An empty id is treated like a failed request, with the same error text.
                    if (!TextUtils.isEmpty(response.body().getId())) {
                        checkUserInfo(response.body());
                    } else {
                        showErrorRes(R.string.get_userinfo_error);
                        GootsLog.logErrorWithLocation("CALoginUtil", "getUserInfo", "onResponse response.body().getId()为空");
                    }
                } else {
                    showErrorRes(R.string.get_userinfo_error);
                    GootsLog.logErrorWithLocation("CALoginUtil", "getUserInfo", "onResponse 失败");
                }
            }

            @Override
            public void onFailure(Call<PersonInfo> call, Throwable t) {
                showErrorRes(R.string.connect_error);
                GootsLog.logErrorStackTrace("CALoginUtil", "getUserInfo onFailure", t);
            }
        });
    }

    /**
     * The error is reported before logout runs.
     */
    private void showLoginInvalid(String... errorMessage) {
        // With a message, that text reaches the callback; with none, the dont_allowed_login
        // resource text is used.
        if (errorMessage != null && errorMessage.length > 0) {
            onLoginFailed("invalidLogin", errorMessage[0]);
        } else {
            showErrorRes(R.string.dont_allowed_login);
        }
        LogoutUtil.logout();
    }

    /**
     * Only the confirm button acts: it logs out, restarts the keep-alive and heartbeat services
     * and clears the student login flag.
     */
    private void onConfirmClick(View view) {
        if (R.id.confirm == view.getId()) {
            LogoutUtil.logout();
            KeepLiveService.startKeepLive(appContext);
            HeartBeatService.startKeepLive(appContext);
            AppPreferences.getInstance().setStudentLogin(false);
        }
    }

    /**
     * Starts the chain from the profile step, using a token already saved; it also runs again
     * after getToken2 saves a new one.
     */
    public void init(Context context, LoginCallback2 callback) {
        this.appContext = context;
        this.callback = callback;
        getUserInfo();
    }

    /**
     * Starts the chain from a login code, which getToken2 exchanges for a token first.
     */
    public void initWithCode(Context context, String code, LoginCallback2 callback) {
        this.appContext = context;
        this.callback = callback;
        getToken2(code);
    }


    /**
     * Same as toMainWithAction with an empty action, so no forced mode switch is used.
     */
    public void toMain(Activity activity, ToMainListener listener) {
        toMainWithAction(activity, "", listener);
    }

    /**
     * Opens the home screen after login. Outside debug mode, double-role students always get
     * double mode, and anyone else is handed back through onSkip. In debug mode an action can
     * force a mode; otherwise double-role students choose in a dialog and the rest go online.
     */
    public void toMainWithAction(Activity activity, String action, ToMainListener listener) {
        // Outside debug mode the action argument is ignored.
        if (!MyApplication.debugMode) {
            if (AppPreferences.getInstance().isStudentRoleDouble()) {
                checkForUpdate();
                enterDoubleMode(activity);
            } else {
                if (listener != null) {
                    listener.onSkip();
                }
            }
        } else {
            // Only the two exact action strings force a mode; any other non-empty value falls
            // through to the normal choice.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("change_to_double") || action.equals("change_to_online")) {
                    if (action.equals("change_to_double")) {
                        // 双师
                        enterDoubleMode(activity);
                    } else {
                        // 在线课堂
                        enterOnlineMode(activity);
                    }
                    return;
                }
            }
            GootsLog.logErrorMessage("SplashActivity toMain isDoubleStudent:" + AppPreferences.getInstance().isStudentRoleDouble());
            // Only the two mode buttons act; other clicks in the dialog leave it open with no mode
            // chosen.
            if (AppPreferences.getInstance().isStudentRoleDouble()) {
                checkForUpdate();
                // 选择模式dialog
                DialogUtils.showSelectModeDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (R.id.tv_double == v.getId()) {
                            // 双师
                            enterDoubleMode(activity);
                        } else if (R.id.tv_same == v.getId()) {
                            // 在线
                            enterOnlineMode(activity);
                        }
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Reacts on key release only, so one back press calls onBackPressed once,
                        // not for both down and up.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (listener != null) {
                                listener.onBackPressed();
                            }
                        }
                        // Returning false leaves the back key unconsumed, so the dialog still
                        // handles it as usual.
                        return false;
                    }
                });
            } else {
                enterOnlineMode(activity);
            }
        }
    }

    /**
     * Exchanges a login code for an access token with the login service, then continues through
     * init.
     */
    public void getToken2(String code) {
        if (TextUtils.isEmpty(code)) {
            // No toast text is passed, so the callback gets the fixed account-or-password text
            // followed by this detail.
            onLoginFailed("getToken 获取token失败，code不能为空。");
            return;
        }

        GootsLog.logErrorWithLocation("CALoginUtil", "getToken", "v1/ca/login/code");
        ApiClient.createLoginService(GootsApi.class).getToken(code)
                .enqueue(new Callback<LoginBaseResult<LoginTokenResult>>() {
                    @Override
                    public void onResponse(Call<LoginBaseResult<LoginTokenResult>> call, Response<LoginBaseResult<LoginTokenResult>> response) {
                        if (response.isSuccessful() && response.body() != null) {

                            LoginBaseResult<LoginTokenResult> result = response.body();
                            GootsLog.logErrorWithJson("CALoginUtil", "getToken onResponse", "返回信息:", result.getCode());

                            // A body code of 200 is success; any other code is treated as a server
                            // refusal.
                            if (result.getCode() == 200) {
                                String token = result.getData().getToken();
                                // A non-empty token is saved before init so that the profile
                                // request can use it; the existing context and callback are passed
                                // back in unchanged.
                                if (!TextUtils.isEmpty(token)) {
                                    // 缓存token
                                    AppPreferences.getInstance().saveObjectWithContext(appContext, "access_token", token);
                                    // 获取用户信息
                                    init(appContext, callback);
                                } else {
                                    GootsLog.logErrorWithLocation("CALoginUtil", "getToken onResponse", "token为空");
                                    onLoginFailed("getToken 获取token失败，请修改请求。");
                                    AppPreferences.getInstance().saveObjectWithContext(appContext, "access_token", "");
                                    AppPreferences.getInstance().saveObjectWithContext(appContext, "login_success", false);
                                }
                            } else {
                                // The server's message is shown to the user as it is and is also
                                // appended to the detail.
                                String msg = result.getMsg();
                                onLoginFailed("getToken 获取token失败，请修改请求。错误信息：" + msg, msg);
                                AppPreferences.getInstance().saveObjectWithContext(appContext, "access_token", "");
                                AppPreferences.getInstance().saveObjectWithContext(appContext, "login_success", false);
                            }

                        } else {
                            // A non-success status or empty body clears the saved token and
                            // success flag, like the other failure branches.
                            onLoginFailed("getToken 获取token失败，请修改请求。处理返回的非成功状态码");
                            AppPreferences.getInstance().saveObjectWithContext(appContext, "access_token", "");
                            AppPreferences.getInstance().saveObjectWithContext(appContext, "login_success", false);
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginBaseResult<LoginTokenResult>> call, Throwable t) {
                        GootsLog.logErrorStackTrace("CALoginUtil", "getToken onFailure", t);
                        // Transport failures report the connect_error text.
                        onLoginFailed("getToken 获取token失败，请修改请求。onFailure", appContext.getResources().getString(R.string.connect_error));
                    }
                });
    }

    /**
     * Lets the caller react when toMainWithAction does not open a screen: onSkip outside debug
     * mode for students without the double role, onBackPressed when the mode dialog is closed with
     * the back key.
     */
    public interface ToMainListener {

        void onSkip();

        void onBackPressed();
    }
}
