/*
 * Static helpers that manage a caller-owned map of download tasks keyed by task id, drive each
 * task through the DataTransfer singleton, and report state changes to a Handler. Commands arrive
 * as Intents: dealWithOrder reads the task id and order code extras, reuses the mapped bean or
 * builds and registers a new one from the URL and path extras, then starts, pauses, stops or
 * removes it. The network handlers dealWifi, dealMobile and dealNetworkUnused walk the whole map
 * and move beans between DOWNING and the resumable states. Every report is a Message with what 100
 * whose obj is an Intent with the task id as its action. initializeDown configures the
 * DataTransfer singleton that the task methods call.
 */
package com.nd.smartcan.frame.downservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.datatransfer.DataTransferConfiguration;
import com.nd.smartcan.datatransfer.download.BaseFileDownLoader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.frame.downservice.DownBean.DOWN_STATUS;

import java.util.Map;

/**
 * 下载服务的辅助类
 */
public final class CommonDownServiceHelper {
    private static final String TAG = "CommonDownServiceHelper";

    private CommonDownServiceHelper(){}

    /**
     * 增加下载任务
     * @param bean 任务Bean
     * @param downList 任务集合
     */
    public static boolean addTask(DownBean bean, Map<String, DownBean> downList){
        // Returns false for null input or a duplicate id, so an existing bean is never replaced;
        // an empty or null id passes the duplicate check because isExistTask treats it as absent.
        if (bean==null || downList==null){
            return false;
        }
        if (isExistTask(bean.getTaskId(), downList)){
            return false;
        }
        downList.put(bean.getTaskId(), bean);
        return true;
    }

    /**
     * 当前网络为非wifi网络，处理下载列表
     * 对于用户设置了“可非wifi下载”的任务，进行非wifi下载
     * 对于用户设置了“不可非wifi下载”的任务，执行暂停任务
     * @param downList 下载任务列表
     * @param handler 向主线程更新界面
     * @param downIntent 下载Intent
     * @param options DataProcessOptions
     */
    public static void dealMobile(Map<String, DownBean> downList,IDataProcessListener listener,
                                  Handler handler, Intent downIntent, DataProcessOptions options){
        if (downList==null){
            LogHandler.e(TAG, "dealWifi 参数不能为null");
            return;
        }

        LogHandler.e(TAG, "有网络，非wifi下，允许非wifi下载的暂停或等待线程下载，不允许非wifi下载的线程停止下载");
        // Only bean fields change in this loop, never the map, so iterating entrySet directly is
        // fine.
        for (Map.Entry<String,DownBean> item : downList.entrySet()){
            DownBean bean = item.getValue();
            // Beans not allowed on mobile data are paused only if they are DOWNING, e.g. DOWNING
            // becomes AUTO_PAUSE and is reported; a WAIT bean stays WAIT until wifi returns.
            if (bean.getDownInNotWifi() == false){
                if (bean.getStatus()==DOWN_STATUS.DOWNING){
                    if (pauseTask(bean, true)){
                        sendBroadCast(bean, handler, downIntent);
                    }
                }

                continue;
            }

            // MANUAL_PAUSE and STOP are left alone, so a network change never overrides a user's
            // pause or stop.
            if (bean.getStatus()==DOWN_STATUS.AUTO_PAUSE
                    || bean.getStatus() == DOWN_STATUS.WAIT
                    || bean.getStatus() == DOWN_STATUS.START_FAIL){
                if (startTask(bean, listener, options)){
                    // The begin message carries BEGIN; the following status message carries no
                    // status extra because sendBroadCast adds none for DOWNING.
                    sendBeginBroadCast(bean, handler, downIntent);
                    sendBroadCast(bean, handler, downIntent);
                }
            }

        }
    }

    /**
     * 当前网络为不可用网络，处理下载列表
     * @param downList 下载任务列表
     * @param handler 向主线程更新界面
     * @param downIntent 下载Intent
     */
    public static void dealNetworkUnused(Map<String, DownBean> downList, Handler handler, Intent downIntent){
        if (downList==null){
            LogHandler.e(TAG, "dealWifi 参数不能为null");
            return;
        }

        LogHandler.e(TAG, "无网络，正在下载的线程停止！");

        // Pausing with the auto flag sets AUTO_PAUSE rather than MANUAL_PAUSE, which is what lets
        // dealWifi or dealMobile resume these tasks once a network returns.
        for (Map.Entry<String,DownBean> item : downList.entrySet()){
            DownBean bean = item.getValue();
            if (bean.getStatus()==DOWN_STATUS.DOWNING){
                if (pauseTask(bean, true)){
                    sendBroadCast(bean, handler, downIntent);
                }
            }
        }
    }

    /**
     * 在wifi网络下，需要对所有的等待的下载线程和暂停状态恢复成开始继续下载，无需判断是否可wifi下载
     * @param downList 下载任务集合
     * @param listener IDataProcessListener监听器
     * @param handler 向主线程更新界面
     * @param downIntent 下载Intent
     * @param options DataProcessOptions
     */
    public static void dealWifi(Map<String,DownBean> downList,IDataProcessListener listener,
                                Handler handler, Intent downIntent, DataProcessOptions options){
        if (downList==null){
            LogHandler.e(TAG, "dealWifi 参数不能为null");
            return;
        }
        LogHandler.w(TAG, "wifi下，所有暂停或等待的线程开始下载");

        // Unlike dealMobile, the not-wifi flag is ignored here; any AUTO_PAUSE, WAIT or START_FAIL
        // bean is restarted.
        for (Map.Entry<String,DownBean> item : downList.entrySet()){
            DownBean bean = item.getValue();
            if (bean.getStatus()==DOWN_STATUS.AUTO_PAUSE
                    || bean.getStatus() == DOWN_STATUS.WAIT
                    || bean.getStatus() == DOWN_STATUS.START_FAIL){
                if (startTask(bean, listener, options)){
                    sendBeginBroadCast(bean, handler, downIntent);
                    sendBroadCast(bean, handler, downIntent);
                }
            }
        }
    }

    /**
     * 处理Intent下载命令
     * @param intent 下载Intent
     * @param downList 下载任务列表
     * @param listener IDataProcessListener监听器
     * @param handler 向主线程更新界面
     * @param downIntent 下载Intent
     * @param options DataProcessOptions
     * @return 是否处理成功
     */
    public static boolean dealWithOrder(Intent intent, Map<String, DownBean> downList,IDataProcessListener listener,
                                        Handler handler, Intent downIntent, DataProcessOptions options){
        if (intent==null || downList==null){
            Logger.e(TAG, "dealWithOrder:参数不能为null.");
            return false;
        }

        DownBean db = null;
        // Set to true only when the id was already in the map, i.e. the order refers to an
        // existing task.
        Boolean isCreateOrder = false;
        String taskId = CommonDownServiceHelper.getTaskId(intent);
        if (downList.containsKey(taskId)){
            db = downList.get(taskId);
            isCreateOrder = true;
        }else {
            // The new bean's id comes from generateTaskId on the URL and path extras, not from the
            // id extra, so the key it is stored under can differ from taskId. An invalid URL or
            // path yields null, which addTask ignores.
            db = CommonDownServiceHelper.parseCreateOrder(intent);
            CommonDownServiceHelper.addTask(db, downList);
        }

        if (db==null){
            Logger.e(TAG, "dealWithOrder:db =null.");
            return false;
        }

        //处理命令
        String orderCoder = CommonDownServiceHelper.getOrderCode(intent);
        // With no order code a new bean is still registered in WAIT and the method returns true
        // without starting it; an unknown code behaves the same way.
        if (orderCoder != null){
            Logger.d(TAG, "dealWithOrder:orderCoder=" + orderCoder);
            if (TextUtils.equals(orderCoder, "value_order_code_status_create")){
                // Keeps a repeated create order from starting an already DOWNING task a second
                // time.
                if (isCreateOrder && db.getStatus()== DOWN_STATUS.DOWNING){
                    return true;
                }
                // On failure startTask has set START_FAIL, so the message carries BEGIN_FAIL; on
                // success no message is sent here.
                if (!CommonDownServiceHelper.startTask(db, listener, options)){
                    sendBroadCast(db, handler, downIntent);
                    return false;
                }
            }else if (TextUtils.equals(orderCoder, "value_order_code_status_pause")){
                // pauseTask only returns false for a null bean, so a non-null bean is always
                // paused as MANUAL_PAUSE.
                if (!CommonDownServiceHelper.pauseTask(db, false)){
                    return false;
                }
            }else if (TextUtils.equals(orderCoder, "value_order_code_status_stop")){
                if(!CommonDownServiceHelper.stopTask(db)){
                    return false;
                }
            }else if (TextUtils.equals(orderCoder, "value_order_code_status_remove")){
                if (!(CommonDownServiceHelper.removeTask(db, downList))){
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 获取下载任务id
     * @param downUrl 下载远程路径
     * @param localPath 下载本地路径
     * @return 任务id
     */
    public static String generateTaskId(String downUrl, String localPath){
        // For url "u" and path "p" the id is "u||p"; a null part is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(downUrl + "||");
        sb.append(localPath);

        return sb.toString();
    }

    /**
     * 获取新的Intent
     * @param orgIntent 下载任务
     * @return 新Intent
     */
    public static Intent getNewIntent(DownBean orgIntent){
        // A null bean yields an Intent with no action and no extras. The action is the task id, so
        // receivers can tell tasks apart; the "isdownfile" extra holds the not-wifi flag.
        Intent broadIntent = new Intent();
        if(orgIntent != null){
            broadIntent.setAction(orgIntent.getTaskId());
            broadIntent.putExtra("broadcast_string_key_remote_url", orgIntent.getDownUrl());
            broadIntent.putExtra("broadcast_string_local_path", orgIntent.getLocalPath());
            broadIntent.putExtra("broadcast_bool_isdownfile", orgIntent.getDownInNotWifi());
        }
        return broadIntent;
    }

    /**
     * 获取下载指令
     * @param downIntent 下载Intent
     * @return 下载指令
     */
    public static String getOrderCode(Intent downIntent){
        if (downIntent == null) {
            return null;
        }
        // Returns null when the intent is null or the extra is absent.
        return downIntent.getStringExtra("key_down_order_code");
    }

    /**
     * 获取任务id
     * @param downIntent 下载Intent
     * @return String 任务id
     */
    public static String getTaskId(Intent downIntent){
        if (downIntent == null) {
            return null;
        }
        return downIntent.getStringExtra("key_down_order_task_id");
    }

    /**
     * 初始化下载服务
     * @param context Context
     */
    public static boolean initializeDown(Context context){
        if (context == null) {
            return false;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. Up to five downloads share the thread pool.
        DataTransferConfiguration config = new DataTransferConfiguration.Builder(context)
                .fileDownloader(new BaseFileDownLoader(context))
                .handler(new Handler())
                .threadPoolSize(5)
                .build();
        DataTransfer.getInstance().init(config);
        Logger.i(TAG, "初始化下载");
        return true;
    }

    /**
     * 判断任务是否存在
     * @param taskId 任务id
     * @param downList 任务列表
     * @return 是否存在
     */
    public static boolean isExistTask(String taskId, Map<String, DownBean> downList){
        // Empty or null ids and an empty or null map are all reported as absent rather than
        // failing.
        if (TextUtils.isEmpty(taskId)){
            return false;
        }
        if (downList==null || downList.isEmpty()){
            return false;
        }
        return downList.containsKey(taskId);
    }

    public static boolean isValidData(String downUrl, String localPath){
        // Both values must be non-empty; the log shows the validity result, not the values.
        boolean isInvalid = (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(localPath));
        Logger.w(TAG, "判断当前下载数据是否有效" + (isInvalid?false:true));
        if (isInvalid){
            return false;
        }
        return true;
    }

    /**
     * 创建下载任务
     * @param intent 需要创建下载的Intent
     * @return 下载任务对象
     */
    public static DownBean parseCreateOrder(Intent intent){
        if (intent==null){
            return null;
        }

        DownBean result = null;
        String downUrl = intent.getStringExtra("key_remote_down_url");
        String localPath = intent.getStringExtra("key_remote_down_file_path");
        // Mobile-data download defaults to false when the extra is missing.
        boolean isDownInNotWifi = intent.getBooleanExtra("key_is_down_in_not_wifi", false);
        String taskId = CommonDownServiceHelper.generateTaskId(downUrl, localPath);
        // The id is computed before validation but only stored when both URL and path are
        // non-empty; the new bean starts in WAIT.
        if (isValidData(downUrl, localPath)){
            result = new DownBean();
            result.setDownInNotWifi(isDownInNotWifi);
            result.setDownUrl(downUrl);
            result.setLocalPath(localPath);
            result.setTaskId(taskId);
            result.setStatus(DOWN_STATUS.WAIT);
        }
        return result;
    }

    /**
     * 发送广播给主线程
     * @param bean 下载任务
     * @param handler 主线程Handler
     * @param downIntent 原始Intent
     */
    public static void sendBroadCast(DownBean bean, Handler handler, Intent downIntent){
        if (bean==null || handler==null){
            return;
        }
        Intent broadcastIntent = getNewIntent(bean);
        // Only AUTO_PAUSE, MANUAL_PAUSE and START_FAIL add a status extra; DOWNING, WAIT and STOP
        // produce an Intent without one. downIntent is not read.
        if (bean.getStatus() == DOWN_STATUS.AUTO_PAUSE){
            // 下载暂停，网络原因
            broadcastIntent.putExtra("broadcast_download_status",
                    CommonDownServiceConstant.DOWNLOAD_STATUS.AUTO_PAUSE);
        }
        if (bean.getStatus() == DOWN_STATUS.MANUAL_PAUSE){
            // 用户手动暂停
            broadcastIntent.putExtra("broadcast_download_status",
                    CommonDownServiceConstant.DOWNLOAD_STATUS.MANUAL_PAUSE);
        }
        if (bean.getStatus() == DOWN_STATUS.START_FAIL){
            // 下载开启失败
            broadcastIntent.putExtra("broadcast_download_status",
                    CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN_FAIL);
        }

        Message message = handler.obtainMessage();
        // Shares what 100 with sendBeginBroadCast, so the receiver has to tell messages apart by
        // the status extra.
        message.what = 100;
        message.obj = broadcastIntent;
        message.sendToTarget();
    }

    /**
     * 发送开始下载的广播
     * @param bean 下载任务
     * @param handler 主线程handler
     * @param originIntent 原始广播
     */
    public static void sendBeginBroadCast(DownBean bean, Handler handler, Intent originIntent){
        if (bean==null || handler==null){
            return;
        }
        Intent broadcastIntent = getNewIntent(bean);
        // 下载开始
        broadcastIntent.putExtra("broadcast_download_status",
                CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN);

        // obtainMessage ties the message to this handler, so sendToTarget delivers it on the
        // handler's thread.
        Message message = handler.obtainMessage();
        message.what = 100;
        message.obj = broadcastIntent;
        message.sendToTarget();
    }

    /**
     * 设置任务状态
     * @param taskId 任务Id
     * @param downList 任务列表
     * @param status 任务状态
     * @return 是否成功
     */
    public static boolean setTaskStatus(String taskId, Map<String, DownBean> downList, DOWN_STATUS status){
        // Returns false for a null status, an id not in the map, or a null mapped value; otherwise
        // the bean is updated in place.
        if (status == null){
            return false;
        }
        if (isExistTask(taskId, downList)){
            DownBean bean = downList.get(taskId);
            if (bean == null){
                return false;
            }
            bean.setStatus(status);
            return true;
        }
        return false;
    }

    /**
     * 开始任务
     * @param bean 任务参数
     * @param listener 任务监听器
     * @param options 任务配置
     * @return 是否成功
     */
    public static boolean startTask(DownBean bean, IDataProcessListener listener, DataProcessOptions options){
        if (bean==null){
            return false;
        }

        try {
            // The returned id is stored because stop and remove identify the transfer by it.
            String downManageId = DataTransfer.getInstance().downFile(bean.getDownUrl(), bean.getLocalPath(), listener, options);
            bean.setDownManagerId(downManageId);
        } catch (IllegalStateException ex){
            bean.setStatus(DOWN_STATUS.START_FAIL);
            return false;
        }

        // DOWNING is set only after downFile has returned an id.
        bean.setStatus(DOWN_STATUS.DOWNING);
        return true;
    }

    /**
     * 停止任务
     * @param bean 任务
     * @return 是否成功
     */
    public static boolean stopTask(DownBean bean){
        if (bean==null){
            return false;
        }

        // Issues the same stop call as pauseTask; the two differ only in the status stored on the
        // bean.
        DataTransfer.getInstance().stop(bean.getDownManagerId(), false);
        bean.setStatus(DOWN_STATUS.STOP);

        return true;
    }

    /**
     * 暂停任务
     * @param bean 任务
     * @param isAutoTriggerPause 是否是系统触发的暂停
     * @return 任务是否执行成功
     */
    public static boolean pauseTask(DownBean bean, boolean isAutoTriggerPause){
        if (bean==null){
            return false;
        }

        DataTransfer.getInstance().stop(bean.getDownManagerId(), false);
        // The auto flag decides which resume rules apply: network handlers restart AUTO_PAUSE
        // beans but never MANUAL_PAUSE ones.
        if (isAutoTriggerPause){
            bean.setStatus(DOWN_STATUS.AUTO_PAUSE);
        }else {
            bean.setStatus(DOWN_STATUS.MANUAL_PAUSE);
        }
        return true;
    }

    /**
     * 删除任务
     * @param bean 任务
     * @param downList 任务列表
     * @return 是否成功
     */
    public static boolean removeTask(DownBean bean, Map<String, DownBean> downList){
        if (bean==null){
            return false;
        }

        // Unlike pause and stop, this passes true as the second stop argument.
        DataTransfer.getInstance().stop(bean.getDownManagerId(), true);
        // Returns true even when the bean's id was not in the map.
        removeTask(bean.getTaskId(), downList);

        return true;
    }

    public static boolean removeTask(String taskId, Map<String, DownBean> downList){
        // Returns false when the id is empty or absent, leaving the map unchanged.
        if (isExistTask(taskId, downList)){
            downList.remove(taskId);
            return true;
        }
        return false;
    }

}
