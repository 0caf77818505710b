/*
 * Runs the account-and-password sign-in screen. onCreate registers the activity with
 * ActivityHelper and sets the layout. initViews then restores any saved user name and remembered
 * password and wires one shared click listener, plus a text watcher that keeps the login button
 * enabled only while the required fields are filled. A login tap checks the agreement box and a
 * non-empty user name, shows the loading dialog and hands the credentials to LoginUtil, whose
 * callbacks record the outcome in AppPreferences and, on success, continue through
 * LoginUtil.enterMain. loadLoginConfig asks the server through Retrofit whether to show the
 * recovery links, and exitPending with exitHandler gives back presses a two-second double-press
 * window.
 */
package cn.edu.pellazo.aicfe.goots.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.UcH5LoginActivity;
import cn.edu.pellazo.aicfe.goots.bean.LoginConfigBean;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BnuLoginActivity extends AppCompatActivity {

    private LinearLayout userLayout;
    private LinearLayout loginEnterLayout;
    private TextView usernameText;
    private EditText userInput;
    private EditText passwordInput;
    private ImageView clearButton;
    private ImageView visibilityButton;
    private TextView loginButton;
    private CheckBox agreeCheck;
    private CheckBox rememberCheck;
    private TextView agreementText, privacyText;
    private TextView otherTypeText;
    private TextView otherAccountText;
    private LoadingDialog loadingDialog;
    private Context context;
    private Activity activity;
    private TextView findIdText;
    private TextView forgetPasswordText;
    private TextView tipsText;
    /**
     * Cleared just before the alternative login screen is launched, so returning from it does not
     * run the update check in onResume again; no shown code sets it back to true.
     */
    private boolean updateOnResume = true;

    /**
     * Serves every clickable view registered in initViews and dispatches on the view id, so a new
     * clickable view needs both a case here and a setOnClickListener call there.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_clear:
                    passwordInput.setText("");
                    break;
                case R.id.iv_visibility:
                    // While the field is masked, a tap shows plain text with the closed-eye icon;
                    // the next tap masks it again and restores the open-eye icon.
                    if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        visibilityButton.setImageDrawable(getDrawable(R.mipmap.icon_eye_close));
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        visibilityButton.setImageDrawable(getDrawable(R.mipmap.icon_eye_open));
                    }
                    // Puts the cursor after the last character once the display mode has been
                    // swapped.
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    break;
                case R.id.tv_login:
                    // Without the agreement box ticked, nothing is sent and a toast asks the user
                    // to read and accept the terms first.
                    if (agreeCheck.isChecked()) {
                       String userName = "";
                        // With the saved-user row showing, the name comes from the read-only label
                        // filled in initViews; otherwise it comes from the editable field.
                        // Trimming makes an all-space name count as empty.
                        if (userLayout.getVisibility() == View.VISIBLE){
                            userName = usernameText.getText().toString().trim();
                        } else {
                            userName = userInput.getText().toString().trim();
                        }
                        if (TextUtils.isEmpty(userName)){
                            ToastHelper.showToastText("请输入用户名");
                            return;
                        }
                        showLoading();
                        // Copies the name into an effectively final local so the anonymous
                        // listener below can capture it for saving.
                        String finalUserName = userName;
                        // The password is passed as typed, without trimming, while only the user
                        // name is trimmed.
                        LoginUtil.getInstance().loginWithAccount(context,userName, passwordInput.getText().toString(), new LoginUtil.LoginStateListener() {
                            @Override
                            public void onError(String error) {
                                dismissLoading();
                                if (!TextUtils.isEmpty(error)) {
                                    ToastHelper.showToastText(error);
                                }
                                // A failed attempt records login_success as false; the toast
                                // appears only when the error text is non-empty.
                                AppPreferences.getInstance().saveObjectWithContext(context,"login_success", false);
                            }

                            @Override
                            public void onLoginSuccess(UserInfo retModel, PersonInfo personInfo) {
                                dismissLoading();
                                AppPreferences.getInstance().saveObjectWithContext(context,"login_success", true);
                                // The password is stored only while the remember box is ticked and
                                // is otherwise overwritten with an empty string, so the next
                                // initViews fills an empty field. The user name is stored either
                                // way, which makes the next launch open on the saved-user row.
                                AppPreferences.getInstance().saveObjectWithContext(context,"login_remember_password", rememberCheck.isChecked());
                                if (rememberCheck.isChecked()) {
                                    AppPreferences.getInstance().saveObjectWithContext(context,"user_password", passwordInput.getText().toString());
                                } else {
                                    AppPreferences.getInstance().saveObjectWithContext(context,"user_password", "");
                                }
                                AppPreferences.getInstance().saveObjectWithContext(context,"user_name", finalUserName);
                                enterMain();
                            }

                            @Override
                            public void onAccessDenied() {
                                dismissLoading();
                                AppPreferences.getInstance().saveObjectWithContext(context,"login_success", false);
                            }
                        });
                    } else {
                        ToastHelper.showToastText("请先阅读用户协议和隐私政策，并同意后即可登录");
                    }
                    break;
                case R.id.tv_forget_password:
                    // The recovery pages open in the in-app web view, with a localized title
                    // passed along.
                    BnuWebViewActivity.start(activity, "https://usercenter.example/usercenter/userInfo/initRestPwd.action", getString(R.string.forget_password));
                    break;
                case R.id.tv_find_education_id:
                    BnuWebViewActivity.start(activity, "http://203.0.113.10/usercenter/portalManage/resetUserNameAction1.action", getString(R.string.find_education_id));
                    break;
                case R.id.tv_agreement:
                    // Relative page names are passed unchanged; BnuWebViewActivity prefixes them
                    // with its base address because they do not start with http.
                    BnuWebViewActivity.start(activity, "agreement.html", getString(R.string.agreement_name));
                    break;
                case R.id.tv_privacy:
                    BnuWebViewActivity.start(activity, "privacy.html", getString(R.string.policy_name));
                    break;
                case R.id.tv_other_account:
                    // Switches from the saved user to free entry. The password is cleared and the
                    // remember box unticked so that nothing from the previous account carries
                    // over. Clearing the text also fires the watcher, which re-evaluates the
                    // button.
                    if (userLayout.getVisibility() == View.VISIBLE) {
                        userLayout.setVisibility(View.GONE);
                    }
                    loginEnterLayout.setVisibility(View.VISIBLE);
                    otherAccountText.setVisibility(View.GONE);
                    passwordInput.setText("");
                    rememberCheck.setChecked(false);
                    break;
                case R.id.tv_other_type:
                    // Repeated taps under the "uc_login" key are dropped, so a double tap does not
                    // launch two login screens.
                    if (ClickGuard.isFastClick("uc_login")) {
                        return;
                    }
                    updateOnResume = false;
                    // Launched for a result with request code 18.
                    UcH5LoginActivity.startForResult(activity, 18);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Recomputes the clear icon and the login button from the trimmed field contents. With the
     * saved-user row visible, only the password counts, because the name comes from the label;
     * otherwise both fields must be non-empty. For example, name "  " with password "abc" leaves
     * the button disabled.
     */
    private void updateLoginButtonState() {
        clearButton.setVisibility(TextUtils.isEmpty(passwordInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        if (userLayout.getVisibility() == View.VISIBLE) {
            loginButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText().toString().trim()));
            loginButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText().toString().trim()));
        } else {
            loginButton.setEnabled(!TextUtils.isEmpty(userInput.getText().toString().trim())
                    && !TextUtils.isEmpty(passwordInput.getText().toString().trim()));
            loginButton.setEnabled(!TextUtils.isEmpty(userInput.getText().toString().trim())
                    && !TextUtils.isEmpty(passwordInput.getText().toString().trim()));
        }
    }

    /**
     * Retrofit on Android delivers enqueue callbacks on the main thread, so the views can be
     * changed directly in onResponse.
     */
    private void loadLoginConfig() {
        GootsApi api = ApiClient.create(GootsApi.class);
        Call<LoginConfigBean> call = api.getLoginConfig();
        call.enqueue(new Callback<LoginConfigBean>() {
            @Override
            public void onResponse(Call<LoginConfigBean> call, Response<LoginConfigBean> response) {
                if (response.isSuccessful()) {
                    LoginConfigBean loginUiModel = response.body();
                    // Only a body whose value equals "1" shows the recovery links and the tip. A
                    // null body or any other value hides all three.
                    if (loginUiModel == null || !loginUiModel.getValue().equals("1")) {
                        forgetPasswordText.setVisibility(View.GONE);
                        findIdText.setVisibility(View.GONE);
                        tipsText.setVisibility(View.GONE);
                    } else {
                        forgetPasswordText.setVisibility(View.VISIBLE);
                        findIdText.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A network failure, like an unsuccessful HTTP status, leaves the three views at their
            // layout visibility.
            @Override
            public void onFailure(Call<LoginConfigBean> call, Throwable t) {

            }
        });
    }

    /**
     * Navigation after login is left to LoginUtil. onCancel reuses the two-second double-press
     * rule from onKeyDown, but its second call, or any call after onDestroy has released the
     * handler, exits the app through ActivityHelper.
     */
    private void enterMain() {
        LoginUtil.getInstance().enterMain(activity, new LoginUtil.MainEntryListener() {
            @Override
            public void onContinue() {
                ToastHelper.showToastText("登录失败，请重新登录");
            }

            @Override
            public void onCancel() {
                if (!exitPending && exitHandler != null) {
                    exitHandler.sendEmptyMessageDelayed(7, 2000);
                    ToastHelper.showToastText("再按一次退出程序");
                    exitPending = true;
                } else {
                    ActivityHelper.exitApp();
                }
            }
        });
    }

    private void checkUpdate() {
        UpdateManager.getInstance().checkUpdate();
    }

    /**
     * Guarded so that it can be called from every login callback whether or not the dialog is
     * still showing.
     */
    public void dismissLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Must run after setContentView, because it looks views up, and after activity is assigned,
     * because the loading dialog is built with it.
     */
    public void initViews() {
        loadingDialog = new LoadingDialog(activity);
        userLayout = findViewById(R.id.ll_login_user);
        loginEnterLayout = findViewById(R.id.ll_login_enter);
        usernameText = findViewById(R.id.tv_username);
        userInput = findViewById(R.id.et_login_user);
        passwordInput = findViewById(R.id.et_password);
        clearButton = findViewById(R.id.iv_clear);
        visibilityButton = findViewById(R.id.iv_visibility);
        loginButton = findViewById(R.id.tv_login);
        agreeCheck = findViewById(R.id.cb_read);
        rememberCheck = findViewById(R.id.cb_remember_password);
        agreementText = findViewById(R.id.tv_agreement);
        privacyText = findViewById(R.id.tv_privacy);
        otherAccountText = findViewById(R.id.tv_other_account);
        otherTypeText = findViewById(R.id.tv_other_type);
        ImageView headImage = findViewById(R.id.iv_login_head);
        findIdText = findViewById(R.id.tv_find_education_id);
        forgetPasswordText = findViewById(R.id.tv_forget_password);
        tipsText = findViewById(R.id.tv_tips);


        clearButton.setOnClickListener(clickListener);
        visibilityButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
        privacyText.setOnClickListener(clickListener);
        otherAccountText.setOnClickListener(clickListener);
        otherTypeText.setOnClickListener(clickListener);
        findIdText.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
        // The alternative-login link starts hidden, so its click case runs only if the link is
        // made visible elsewhere.
        otherTypeText.setVisibility(View.GONE);
        findViewById(R.id.rl_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BnuWebViewActivity.start(activity, "https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true", "在线客服");
            }
        });
        // A stored non-empty user name switches the screen to the saved-user row, showing the name
        // as a label and offering the other-account link.
        if (!TextUtils.isEmpty((String) AppPreferences.getInstance().getObject("user_name",""))){
            loginEnterLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            usernameText.setText((String) AppPreferences.getInstance().getObject("user_name",""));
            otherAccountText.setVisibility(View.VISIBLE);
        }
        if ((boolean) AppPreferences.getInstance().getObject("login_remember_password",false)){
            rememberCheck.setChecked(true);
            passwordInput.setText( (String) AppPreferences.getInstance().getObject("user_password",""));
        } else {
            rememberCheck.setChecked(false);
            passwordInput.setText("");
        }

        // Called once directly because the watcher is attached only below, so the text restored
        // above has not triggered it.
        updateLoginButtonState();
        TextWatcher loginFieldsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        };
        // One watcher instance covers both fields, and any edit to either one re-evaluates the
        // button.
        passwordInput.addTextChangedListener(loginFieldsWatcher);
        userInput.addTextChangedListener(loginFieldsWatcher);

    }

    public void showLoading() {
        showLoadingMessage("");
    }

    /**
     * Recreates the dialog if onDestroy has already released it. An empty tip falls back to the
     * default loading text.
     */
    public void showLoadingMessage(String tip) {

        if (loadingDialog == null) {

            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        loadingDialog.setMessage(TextUtils.isEmpty(tip) ? "加载中。。。" : tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GootsLog.logErrorMessage("SplashActivity onBackPressed ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both fields hold this activity so the anonymous listeners can use it as a Context or as
        // an Activity.
        context = BnuLoginActivity.this;
        activity = BnuLoginActivity.this;

        ActivityHelper.addActivity(BnuLoginActivity.this);

        setContentView(R.layout.activity_bnu_login);
        ViewUtils2.setupStatusBar(this, R.id.ll_login);
        initViews();
        // The config request is sent only after initViews, because its callback changes views that
        // initViews looks up.
        loadLoginConfig();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismisses a showing dialog and drops the reference, so a later showLoadingMessage builds
        // a fresh one.
        if (loadingDialog != null) {

            if (loadingDialog.isShowing()) {

                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }


        // Removes the pending reset message and drops the handler. After this, onKeyDown falls
        // straight to default handling and enterMain's onCancel exits directly.
        if (exitHandler != null) {
            exitHandler.removeMessages(7);
            exitHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GootsLog.logErrorMessage("SplashActivity onKeyDown keycode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending && exitHandler != null) {
                exitHandler.sendEmptyMessageDelayed(7, 2000);
                ToastHelper.showToastText("再按一次退出程序");
                exitPending = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for updates on every resume unless the alternative login screen has turned this
        // off.
        if (updateOnResume) {
            checkUpdate();
        }
    }

    /**
     * Set by the first back press or by onCancel, and reset only by message 7 on exitHandler.
     */
    private boolean exitPending = false;
    /**
     * Created with no Looper argument while the activity is constructed, so it runs on the main
     * thread; message 7 closes the double-press window.
     */
    private Handler exitHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    exitPending = false;
                    break;
            }
        }
    };
}
