/*
 * Sets up process-wide state when the app starts and holds launch settings in static fields.
 * onCreate stores the singleton and context, then initialises the NIM client and the file
 * downloader in every process of the app. The message observer, crash reporting, speech utility
 * and start-up cleanup run only when isMainProcess finds the process name equal to the package
 * name. parseLaunchUrl splits a launch URL into serverUrl, hssVersion and needsQuestionnaire. It
 * reads the cached questionnaire version through getInstance, so onCreate must have run first.
 */
package cn.edu.pellazo.aicfe.goots;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.net.DownloadTaskManager;
import cn.edu.pellazo.aicfe.goots.observer.IMMessageReceiver;
import cn.edu.pellazo.aicfe.goots.update.ActivityTracker;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.SdpConfig;

import com.iflytek.cloud.SpeechUtility;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;
    public static Context appContext;

    public static int connectTimeoutMs = 1000;
    public static int readTimeoutMs = 1000;
    public static boolean debugMode = false;

    /**
     * serverUrl, needsQuestionnaire and hssVersion are written only by parseLaunchUrl; hssVersion
     * keeps its previous value when a URL lacks the marker.
     */
    public static String serverUrl = "";
    public static boolean needsQuestionnaire = false;
    public static String hssVersion = "";

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 可选科目的代码: the course codes of the base data (LoadBaseDataService).
     */
    public static List<String> getSubjectCodes() {
        // One code per name of the course type, in the order the names are returned.
        List<String> codes = new ArrayList<>();
        for (String name : CodeDBManager.getManager().getNameByType(CodeListUtils.courseHssType)) {
            codes.add(CodeDBManager.getManager().getCodeByName(name));
        }
        return codes;
    }

    public static void parseLaunchUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            serverUrl = "";
            needsQuestionnaire = false;
        } else if (url.contains("hssVersion")) {
            String tempServerUrl = url.substring(0, url.indexOf("hssVersion"));
            if (tempServerUrl.endsWith("&")) {
                tempServerUrl = tempServerUrl.substring(0, tempServerUrl.lastIndexOf("&"));
            }
            if (!TextUtils.isEmpty(tempServerUrl)) {
                serverUrl = tempServerUrl;
            } else {
                // When the URL begins with the marker the server part is empty; the flag set here
                // is recomputed by the version check below.
                serverUrl = "";
                needsQuestionnaire = false;
            }

            String tempHssVersion = url.substring(url.indexOf("hssVersion"));
            if (!TextUtils.isEmpty(tempHssVersion)) {
                hssVersion = tempHssVersion;
                String cacheVersion = (String) AppPreferences.getInstance().getObjectWithContext(getInstance(),
                    "stu_questionnaire_version", "");
                if (TextUtils.isEmpty(cacheVersion)) {
                    needsQuestionnaire = true;
                } else {
                    needsQuestionnaire = !TextUtils.isEmpty(cacheVersion) && !TextUtils.equals(tempHssVersion, cacheVersion);
                }
            } else {
                needsQuestionnaire = false;
            }
        } else if (url.startsWith("http")) {
            serverUrl = url;
            needsQuestionnaire = false;
        } else {
            serverUrl = "";
            needsQuestionnaire = false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so the rest of start-up can load classes
        // from the secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Scans the running app processes for this pid. If none matches yet, it sleeps 100 ms and
     * scans again, so the caller is blocked until a non-empty name is found. An interrupt is only
     * printed and the loop goes on.
     */
    public String getCurrentProcessName(Context context) {
        String processName = null;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The main process runs under the package name itself; any other process of the app has a
     * different name.
     */
    public boolean isMainProcess(Context context) {
        String mainProcessName = context.getPackageName();
        String processName = getCurrentProcessName(context);
        return mainProcessName.equals(processName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = MyApplication.this;
        // Runs before the main-process check, so every process of the app initialises the NIM
        // client with the SDK storage directory.
        SDKOptions options = new SDKOptions();
        options.sdkStorageRootPath = FileUtils.getSdkStorageDir();
        NIMClient.init(this, null, options);
        // File downloader with 15 s connection timeouts
        DownloadMgrInitialParams.InitCustomMaker builder = FileDownloader.setupOnApplicationOnCreate(this);
        FileDownloadUrlConnection.Configuration connectionConfig = new FileDownloadUrlConnection.Configuration();
        connectionConfig.connectTimeout(15 * 1000);
        connectionConfig.readTimeout(15 * 1000);
        builder.connectionCreator(new FileDownloadUrlConnection.Creator(connectionConfig));
        builder.commit();
        if (isMainProcess(this)) {
            // Debug logging is switched off before ImageShareConfig.debug copies the flag below,
            // so the order of these two lines matters.
            GootsLog.debugEnabled = false;
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(IMMessageReceiver.getInstance(), true);
            SdpConfig.init(this);
            ActivityTracker.getInstance().init(this);
            com.wutong.imagesharelib.ImageShareConfig.debug = GootsLog.debugEnabled;
            com.wutong.imagesharelib.ImageShareConfig.rootDirName = "goots";
            com.wutong.imagesharelib.ImageShareConfig.imageDirName = "image";

            // When the "goots.server" system property is set, crash reports go to that host
            // followed by the fixed path.
            if (System.getProperty("goots.server") != null) {
                CrashReport.setServerUrl(System.getProperty("goots.server") + "/android.bugly.qq.com/rqd/async");
            }
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            AppPreferences preferences = AppPreferences.getInstance();
            // Each cold start of the main process resets the student login flag.
            preferences.setStudentLogin(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // requireNonNull throws if the notification service is unavailable, and that would
                // abort the rest of onCreate.
                Objects.requireNonNull(notificationManager).cancelAll();
            }
            try {
                // Pending download tasks and the stored "notification_download" set are cleared on
                // a separate thread, so onCreate does not wait for them. The catch only covers
                // creating and starting the thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        DownloadTaskManager.getInstance().clearTasks();
                        AppPreferences.getInstance().clearStringSet("notification_download");
                    }
                };
                new Thread(runnable).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // SwipeBackManager receives lifecycle callbacks for every activity created in this
            // process from here on.
            registerActivityLifecycleCallbacks(cn.aicfe.swipeback.SwipeBackManager.getInstance());
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
