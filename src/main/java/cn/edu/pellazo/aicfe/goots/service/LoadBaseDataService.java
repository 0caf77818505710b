/*
 * Downloads reference data on a worker thread started from onStartCommand. It first fetches the
 * knowledge tree, flattens it into a code-to-name map and saves it, then fetches each code list in
 * CODE_TYPES in turn and saves it under its type. Any unsuccessful response, null body or
 * exception logs the error and ends the run right there, so later lists are not fetched and the
 * base-data time is not written. When the run ends, the service stops itself with the start id of
 * the command that created the worker.
 */
package cn.edu.pellazo.aicfe.goots.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.api.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.bean.CodeInfo;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeTreeBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 下载基础数据：知识点树，存入 KnowledgeDBManager；年级、学科、区县、职称、荣誉等代码表，存入 CodeDBManager。
 * The download time is recorded only when every list arrived, so a failed run is tried again at the next login.
 */
public class LoadBaseDataService extends Service {
    /**
     * The code lists are fetched in this order, and a failure in one skips all that follow it.
     */
    private static final String[] CODE_TYPES = {CodeListUtils.gradeType, CodeListUtils.courseHssType,
            CodeListUtils.districtType, CodeListUtils.professionalTitleHssType, CodeListUtils.honoraryTitleType};
    /**
     * Holds the one download thread; while it is alive, further start commands start nothing new.
     */
    private Thread worker;

    public static void start(Context context) {
        context.startService(new Intent(context, LoadBaseDataService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // stopSelf(startId) stops the service only when startId is the latest start, so a start
        // arriving during a running download leaves the service running after that download ends.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(() -> {
                loadCodes();
                stopSelf(startId);
            }, "LoadBaseData");
            worker.start();
        }
        // If the process is killed, the system does not recreate the service, and no download runs
        // until start is called again.
        return START_NOT_STICKY;
    }

    private void loadCodes() {
        try {
            // execute() blocks until the response arrives, which is why loadCodes runs on the
            // worker thread; the tree request is sent with an empty parameter map.
            Response<List<KnowledgeTreeBean>> tree = ApiClient.create(TeachingMaterialApi.class)
                    .getKnowledgeTree(new HashMap<>()).execute();
            if (!tree.isSuccessful() || tree.body() == null) {
                GootsLog.logErrorMessage("LoadBaseDataService knowledges failed: " + tree.code());
                return;
            }
            // Keys are knowledge codes; when a code appears twice in the tree, the name visited
            // last wins.
            Map<String, String> names = new HashMap<>();
            putNames(tree.body(), names);
            KnowledgeDBManager.getManager().saveKnowledges(names);
        } catch (Exception e) {
            GootsLog.logErrorMessage("LoadBaseDataService knowledges failed: " + e);
            return;
        }
        // One API instance serves every code type in the loop.
        GootsApi api = ApiClient.create(GootsApi.class);
        for (String type : CODE_TYPES) {
            try {
                Response<List<CodeInfo>> response = api.getCodes(type).execute();
                if (!response.isSuccessful() || response.body() == null) {
                    GootsLog.logErrorMessage("LoadBaseDataService " + type + " failed: " + response.code());
                    return;
                }
                CodeDBManager.getManager().saveCodes(type, response.body());
            } catch (Exception e) {
                GootsLog.logErrorMessage("LoadBaseDataService " + type + " failed: " + e);
                return;
            }
        }
        // Reached only after the tree and every code list were saved without an early return.
        AppPreferences.getInstance().setBaseDataTime(System.currentTimeMillis());
    }

    /** Puts the name of each knowledge point of the tree, at every level, by its code. */
    private static void putNames(List<KnowledgeTreeBean> points, Map<String, String> names) {
        // Depth-first, with a parent put before its children: a root with code a and name A that
        // has a child with code b and name B gives {a=A, b=B}.
        for (KnowledgeTreeBean point : points) {
            names.put(point.getCode(), point.getName());
            if (point.getChildren() != null) {
                putNames(point.getChildren(), names);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
