/*
 * The login entry screen. It opens the web login only after the agreement checkbox is ticked, then
 * finishes itself. The agreement, privacy and customer service links open in a separate web
 * screen. A first back press arms a two-second window, and a second press inside it leaves the
 * screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuWebViewActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

public class CALoginActivity extends BaseActivity {
    private TextView loginButton;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private TextView privacyText;
    private RelativeLayout customerLayout;

    /**
     * One listener serves all four views and chooses the action by view id. The login case returns
     * early, showing a toast, while the checkbox is unticked.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_agreement:
                BnuWebViewActivity.start(activity2, "agreement.html", getString(R.string.agreement_name));
                break;
            case R.id.tv_privacy:
                BnuWebViewActivity.start(activity2, "privacy.html", getString(R.string.policy_name));
                break;
            case R.id.rl_customer:
                String url = "https://wpa1.qq.com/dVnbnuy9?_type=wpa&qidian=true";
                BnuWebViewActivity.start(activity2, url, "在线客服");
                break;
            case R.id.tv_ca_login:
                if (!agreeCheckBox.isChecked()) {
                    ToastHelper.showToastText("请先阅读并同意《用户协议》和《隐私政策》");
                    return;
                }
                // Finishing here means back from the web login does not return to this screen.
                ActivityLauncher.openCAH5Login(activity2);
                finish();
                break;
        }
    };

    /**
     * Wires the four clickable views to clickListener and shows the app version.
     */
    private void initViews() {
        initTitleBar();
        loginButton = findViewById(R.id.tv_ca_login);
        agreeCheckBox = findViewById(R.id.cb_read);
        agreementText = findViewById(R.id.tv_agreement);
        privacyText = findViewById(R.id.tv_privacy);
        customerLayout = findViewById(R.id.rl_customer);

        loginButton.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
        privacyText.setOnClickListener(clickListener);
        customerLayout.setOnClickListener(clickListener);

        TextView tv_version = findViewById(R.id.tv_version);
        String appVersionName = AppUtil.getVersionName(context2);
        tv_version.setText("v" + appVersionName);
        TextUtils.equals("release", "debug");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calogin);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GootsLog.logErrorMessage("SplashActivity" + " onKeyDown keycode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && !exitPending && exitHandler != null) {
            exitHandler.sendEmptyMessageDelayed(MSG_START_COUNT_TIME, 2000);
            ToastHelper.showToastText("再按一次退出程序");
            exitPending = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Code 0x07 clears exitPending to end the back-press window. Code 0x4444 finishes every
     * activity in the task and then ends the process.
     */
    @SuppressLint("HandlerLeak")
    private Handler exitHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ACTION_DELAY_FINISH:
                    finishAffinity();
                    System.exit(0);
                    break;
                case MSG_START_COUNT_TIME:
                    exitPending = false;
                    break;
            }
        }
    };
    private boolean exitPending = false;
    private static final int MSG_START_COUNT_TIME = 0x07;
    private static final int MSG_ACTION_DELAY_FINISH = 0x4444;

    @Override
    public void onTokenInvalid(TokenEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 查询app版本
        UpdateManager.getInstance().checkUpdate();
    }


}
