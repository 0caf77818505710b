/*
 * Shows a username/password login screen and reports success either by opening a destination
 * activity or by returning RESULT_OK to the caller. onClickLogin checks the network and the input,
 * shows the progress layout and calls the UCManager login. On success it either runs the
 * statically registered LoginTask or finishes at once. With a LoginTask, completion arrives later
 * as a broadcast. The receiver turns its boolean "result" extra into message 10 or 11 for
 * LoginHandler, which finishes the screen only on 10.
 */
package com.nd.slp.tp.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.R;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.LoginCallback;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.commons.util.helper.Tools;

import java.lang.ref.WeakReference;

/**
 * 类LoginActivity.java的实现描述：提供了UI的登录 <br>
 * 支持多种启动方式
 */
public class LoginActivity  extends AppCompatActivity {

    private static final String KEY_DEST_ACTIVITY = "KEY_DEST_ACTIVITY";
    private ViewGroup progressLayout;
    private Button loginButton;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private LoginHandler handler;
    /**
     * Set only from the KEY_DEST_ACTIVITY extra that launch adds. It stays null when the screen is
     * started with launchForResult, so returnResult falls back to setResult.
     */
    private Class<? extends Activity> destActivity;

    /**
     * Static, so the registered task is shared by whichever LoginActivity instance next logs in.
     * onDestroy clears it, so it has to be registered again before a later screen's login
     * succeeds.
     */
    private static LoginTask loginTask;

    /**
     * Holds the activity weakly, so a message handled after the activity is gone is dropped
     * instead of touching a released screen.
     */
    private static class LoginHandler extends Handler {

        private WeakReference<LoginActivity> activityRef;

        LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Progress is hidden for both 10 (success) and 11 (failure), but only 10 goes on to
            // finish the screen.
            activity.progressLayout.setVisibility(View.GONE);

            if (msg.what == 10) {
                activity.returnResult();
            }
        }
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as a failure, because the default is false.
            boolean result = intent.getBooleanExtra("result", false);
            if (result) {
                //登陆成功
                handler.sendMessage(handler.obtainMessage(10));
            } else {
                //登陆失败
                handler.sendMessage(handler.obtainMessage(11));
            }
        }
    };

    /**
     * destActivity takes priority: with one, the target is started and no result is set. Without
     * one, the launchForResult caller receives RESULT_OK. finish runs in both cases.
     */
    private void returnResult() {
        if (null != destActivity) {
            startActivity(new Intent(LoginActivity.this, destActivity));
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    public static void launch(Context context, Class<? extends Activity> clzz) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("abc", "hello");
        intent.putExtra(KEY_DEST_ACTIVITY, clzz);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity context, int reqCode) {
        context.startActivityForResult(new Intent(context, LoginActivity.class), reqCode);
    }

    public static void registerLoginTask(LoginTask loginTask) {
        LoginActivity.loginTask = loginTask;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a login shows progress, so the screen cannot be left mid-request.
        // Otherwise the caller gets RESULT_CANCELED.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    /**
     * 开始登陆
     *
     * @param view the component view
     */
    public void onClickLogin(View view) {
        if (!Tools.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.slp_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The username is trimmed before validation but the password is not. A username of only
        // spaces is rejected, while a password of spaces passes.
        String username = usernameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (!validateInput(username, password)) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        UCManager.getInstance().login(username, password, new LoginCallback() {
            @Override
            public void onSuccess(CurrentUser user) {
                // With a registered task, the screen stays open with progress showing until the
                // broadcast arrives. Without one, it finishes now.
                if (null != loginTask) {
                    loginTask.doSth();
                } else {
                    LoginActivity.this.returnResult();
                }
            }

            @Override
            public void onFailed(AccountException e) {
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, R.string.slp_login_toast_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCanceled() {
                // A cancel only hides progress, with no toast, and leaves the entered fields for
                // another try.
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = this.getSupportActionBar();
        if (null != mActionBar) {
            mActionBar.hide();
        }


        // initViews must run before initListeners, which attaches to loginButton. The handler must
        // exist before the receiver is registered, because onReceive posts to it.
        setContentView(R.layout.slp_activity_login);
        initViews();
        handler = new LoginHandler(this);
        initListeners();

        IntentFilter filter = new IntentFilter("com.lejent.prometheus.dts.logintask.BROADCAST");
        // From API 33 the receiver is registered as not exported. Older versions instead accept
        // only senders holding the permission named after this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    @Override
    protected void onDestroy() {
        if (null != loginReceiver) {
            unregisterReceiver(loginReceiver);
        }
        // Clearing the static task keeps a later screen from running a task registered for this
        // one.
        if (null != loginTask) {
            loginTask = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        progressLayout = (FrameLayout) findViewById(R.id.login_progress_layout);
        // Progress starts hidden, so back press cancels until a login begins.
        progressLayout.setVisibility(View.GONE);
        loginButton = findViewById(R.id.slp_login_button);
        usernameEditText = findViewById(R.id.slp_login_name_text);
        passwordEditText = findViewById(R.id.slp_login_password_text);
    }

    private void initListeners() {
        if (getIntent().hasExtra(KEY_DEST_ACTIVITY)) {
            // The extra is the Class object that launch stored as a Serializable, cast back to an
            // activity class.
            destActivity = (Class<? extends Activity>) getIntent().getSerializableExtra(KEY_DEST_ACTIVITY);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin(v);
            }
        });
    }

    private boolean validateInput(String username, String password) {
        boolean passed = true;
        // An empty field in either box blocks the request and shows a single toast.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            passed = false;
            Toast.makeText(LoginActivity.this, R.string.slp_login_toast_empty, Toast.LENGTH_SHORT).show();
        }
        return passed;
    }

}
