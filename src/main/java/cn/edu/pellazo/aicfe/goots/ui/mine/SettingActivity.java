/*
 * Settings screen that shows the app version and a new-version dot, measures and clears cached
 * files, checks for updates, logs out and opens the network check screen. cache_paths is filled
 * when the cache is measured in onCreate and reused when clearing, so deletion covers the same
 * directories that were counted. handler serves both the delayed logout step and the update
 * results. onDestroy nulls it, and UpdateCallback then drops any late result. Logout and cache
 * clearing run only after the user confirms in a two-button dialog.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import app.cache.core.CacheManager;
import com.permissionx.guolindev.PermissionX;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.net.DownloadTaskManager;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.update.Update;
import cn.edu.pellazo.aicfe.goots.update.UpdateListener;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.ActivityUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.permissionx.guolindev.request.PermissionBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements  View.OnClickListener {

    private TextView tv_exit;
    private TextView tv_wipe;
    private TextView tv_version;
    private android.view.View ll_wipe;
    private android.view.View ll_update;
    private ImageView iv_new;
    /**
     * Main-thread handler; onDestroy sets it to null, and UpdateCallback checks for that.
     */
    private Handler handler = new Handler();
    /**
     * Extra cache directories from FileUtils, measured by calculateCacheSize and deleted by
     * clearCache.
     */
    List<String> cache_paths = new ArrayList<>();
    private RelativeLayout rl_network_detection;
    private LoadingDialog progressDialog;

    /**
     * 检查应用更新
     *
     */
    private void checkUpdate(){
        // The outcome arrives through UpdateCallback.
        UpdateManager updateManager = UpdateManager.getInstance();
        updateManager.checkUpdate(new UpdateCallback());
    }

    /**
     * 计算缓存大小
     *
     */
    private void calculateCacheSize(){
        try {
            // addAll appends, so this depends on running once per activity, from onCreate.
            cache_paths.addAll(FileUtils.getCachePaths());
            // With no extra paths, only the app cache directory is measured. Any exception leaves
            // the text as laid out.
            if (cache_paths.size() == 0){
                tv_wipe.setText(FileUtils.formatFileSize(FileUtils.getFileSize(getCacheDir())));
            }else {
                // Total is the cache directory plus every extra path, formatted once; e.g. 2 MB
                // plus 3 MB shows as a single 5 MB figure.
                long size = FileUtils.getFileSize(getCacheDir());
                for (String s:cache_paths){
                    File file = new File(s);
                    size += FileUtils.getFileSize(file);
                }
                String cache_size = FileUtils.formatFileSize(size);
                tv_wipe.setText(cache_size);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initViews() {
        setTitleText(R.string.setting);
        tv_exit = findViewById(R.id.tv_exit);
        tv_wipe = findViewById(R.id.tv_wipe);
        iv_new = findViewById(R.id.iv_new);
        ll_update = findViewById(R.id.ll_update);
        ll_wipe = findViewById(R.id.ll_wipe);
        rl_network_detection= findViewById(R.id.rl_network_detection);
        tv_version= findViewById(R.id.tv_version);
        tv_exit.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_wipe.setOnClickListener(this);
        rl_network_detection.setOnClickListener(this);
        // The dot follows the saved flag, which UpdateCallback sets on every update check.
        if (AppPreferences.getInstance().isNewVersion()) {
            iv_new.setVisibility(View.VISIBLE);
        } else {
            iv_new.setVisibility(View.GONE);
        }
        tv_version.setText("v" + AppUtil.getVersionName(this));
        findViewById(R.id.tv_filing).setOnClickListener(v -> {
            openFilingSite(v);
        });

    }

    private void openFilingSite(View v) {
        // If no app can open the page, startActivity throws and the toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://beian.miit.gov.cn");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.showToastText("暂无可用浏览器。");
        }
    }

    /**
     * 消除缓存
     *
     */
    private void wipeCache(){
        try {
            // Without read-storage permission it asks first, with an explanation dialog, and
            // clears only if the permission is granted. The return keeps the direct clear below
            // from also running.
            boolean hasReadStorage = PermissionX.isGranted(activity2, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasReadStorage) {
                PermissionBuilder request = PermissionX.init((FragmentActivity) activity2).permissions( Manifest.permission.READ_EXTERNAL_STORAGE);
                request.explainReasonBeforeRequest();
                request.onExplainRequestReason((scope, deniedList) ->
                        scope.showRequestReasonDialog(
                                deniedList,
                                "好双师需要您授权开启以下权限",
                                "我知道了"
                        ));
                request.request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        clearCache();
                    } else {
                        ToastHelper.showToastText("好双师需要您在设置-应用管理-好双师-权限中开启存储权限。");
                    }
                });
                return;
            }

        } catch (Exception ignored) {
        }
        // Also reached if checking or requesting the permission throws, so the cache is cleared
        // anyway.
        clearCache();
    }

    private void logout(){
        // The dialog is created once and reused on repeated logouts.
        if (progressDialog == null){
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();
        progressDialog.setMessage("正在退出");
        // The session ends and both background services stop before the delay, so the delayed step
        // only handles navigation.
        LogoutUtil.logout();
        KeepLiveService.stopKeepLive(this);
        HeartBeatService.stopKeepLive(this);
        AppPreferences.getInstance().setStudentLogin(false);
        // After one second the dialog closes and the splash screen opens. onDestroy removes this
        // callback, so destroying the activity within that second cancels the navigation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                SplashActivity.launchWithKickOut(SettingActivity.this,false,true);
            }
        },1000);
    }

    private void clearCache() {
        // The label shows 0B at once, before the background deletion finishes.
        tv_wipe.setText("0B");
        new Thread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
            // One try covers every step: an exception in any step skips all the steps after it.
            try {
                CacheManager.getInstance().clearAll();
                for (String s:cache_paths){
                    FileUtils.deleteFolder(s,true);
                }
                FileUtils.deleteFolder(getCacheDir().getAbsolutePath(),true);
                CourseCacheDBManager.getManager().clearLesson();
                ((NotificationManager) Objects.requireNonNull(getSystemService(NOTIFICATION_SERVICE))).cancelAll();
                DownloadTaskManager.getInstance().clearTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }).start();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                DialogUtils.showTwoButtonDialog(SettingActivity.this, "您确定要退出当前用户吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Only the confirm button logs out.
                        if (R.id.confirm == v.getId()) {
                            logout();
                        }
                    }
                });
                break;
            case R.id.ll_wipe:
                DialogUtils.showTwoButtonDialog(SettingActivity.this, "清除缓存将不可恢复，\n 是否确定清空？", new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Only the confirm button leads on to the permission check and the
                        // clearing.
                        if (v.getId() == R.id.confirm) {
                            wipeCache();
                        }
                    }
                });
                break;
            case R.id.ll_update:
                checkUpdate();
                break;
            case R.id.rl_network_detection:
                ActivityUtils.startActivity(this,NetworkDetectionActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        calculateCacheSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending logout step, and the null is what UpdateCallback checks before it
        // posts anything.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Dismissed here so the dialog does not outlive the activity's window.
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Each callback reads handler once into a local, drops the result if it is null, and otherwise
     * posts the dialog work to the main thread.
     */
    public class UpdateCallback extends UpdateListener {
        @Override
        public void onNewVersion(final Update update) {
            Handler h = handler;
            if (h == null) return;
            h.post(new Runnable() {
                @Override
                public void run() {
                    // Stores the flag that initViews reads to show the new-version dot.
                    AppPreferences.getInstance().setNewVersion(true);
                    DialogUtils.showVersionDialog(SettingActivity.this, true, update.getForced(), update.getUpdateTime(), update.getUpdateContent(), new View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            int id = v.getId();
                            // Only the ok button starts the update.
                            if (id == R.id.tv_ok) {
                                UpdateManager.getInstance().startUpdate(update);
                            }
                        }
                    });
                }
            });
        }
        @Override
        public void onLatestVersion(final Update update) {
            Handler h = handler;
            if (h == null) return;
            h.post(new Runnable() {
                @Override
                public void run() {
                    AppPreferences.getInstance().setNewVersion(false);
                    // No click listener here, since there is no update to start.
                    DialogUtils.showVersionDialog(SettingActivity.this, false, update.getForced(),
                            update.getUpdateTime(), update.getUpdateContent(), null);
                }
            });
        }
    }

}
