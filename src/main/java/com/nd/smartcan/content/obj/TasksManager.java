/*
 * Reads upload and download task records from TaskOrmDao, turns them into TaskInfo objects, and
 * pauses or stops running transfers through DataTransfer. Pause and stop act on the transfer
 * engine. The getters read the stored records and then ask DataTransfer whether each task still
 * exists, so the reported status reflects live state. Only stop deletes the stored record.
 */
package com.nd.smartcan.content.obj;

import com.nd.smartcan.content.obj.bean.TaskInfo;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.datatransfer.DataTransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理上传或下载任务
 */
public class TasksManager {

    /**
     * Created lazily with double-checked locking; volatile makes the published instance visible to
     * other threads.
     */
    private static volatile TasksManager instance;

    public static TasksManager getInstance() {
        if (instance == null) {
            synchronized (TasksManager.class) {
                if (instance == null) {
                    instance = new TasksManager();
                }
            }
        }
        return instance;
    }

    /**
     * 暂停上传或下载任务
     *
     * @param taskId 任务id
     * @return 是否成功
     */
    protected static boolean pause(String taskId) {
        // Calls stop and then forceStop, both with false. The result reports only the stop call,
        // and the stored record is kept, so getTaskInfo can still find the task.
        boolean sucess = DataTransfer.getInstance().stop(taskId, false);
        DataTransfer.getInstance().forceStop(taskId, false);
        return sucess;
    }

    /**
     * 停止上传或下载任务
     *
     * @param taskId 任务id
     * @return 是否成功
     */
    protected static boolean stop(String taskId) {
        // Same two calls with true, then the record is removed through TaskOrmDao.delete. The
        // returned value still reflects only the first stop call.
        boolean sucess = DataTransfer.getInstance().stop(taskId, true);
        DataTransfer.getInstance().forceStop(taskId, true);
        TaskOrmDao.delete(taskId);
        return sucess;
    }

    protected TaskInfo getTaskInfo(String taskId, int taskType) {
        TaskInfo returnVal = null;

        // Null when no record matches both the id and the type.
        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, taskType);
        if (taskRecord != null) {
            returnVal = taskRecordToTaskInfo(taskRecord);
        }

        return returnVal;
    }

    protected TaskInfo getTaskInfo(String taskId) {
        TaskInfo returnVal = null;

        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId);
        if (taskRecord != null) {
            returnVal = taskRecordToTaskInfo(taskRecord);
        }

        return returnVal;
    }

    protected List<TaskInfo> getTasks(String serviceName, int offset, int limit) {
        List<TaskInfo> list = null;
        // Null rather than an empty list when the query finds nothing; records keep the order the
        // query returns them in.
        List<TaskRecord> taskRecordList = TaskOrmDao.queryTasks(serviceName, offset, limit);
        if (taskRecordList != null && taskRecordList.size() > 0) {
            list = new ArrayList<TaskInfo>();
            for (int i = 0; i < taskRecordList.size(); i++) {
                list.add(taskRecordToTaskInfo(taskRecordList.get(i)));
            }
        }

        return list;
    }

    protected List<TaskInfo> getTasks(String serviceName) {
        List<TaskInfo> list = null;
        List<TaskRecord> taskRecordList = TaskOrmDao.queryTasks(serviceName);
        if (taskRecordList != null && taskRecordList.size() > 0) {
            list = new ArrayList<TaskInfo>();
            for (int i = 0; i < taskRecordList.size(); i++) {
                list.add(taskRecordToTaskInfo(taskRecordList.get(i)));
            }
        }

        return list;
    }

    private TaskInfo taskRecordToTaskInfo(TaskRecord taskRecord) {
        TaskInfo info = null;

        if (taskRecord != null) {
            info = new TaskInfo();

            boolean isDTExist = DataTransfer.getInstance().isTaskExist(taskRecord.getTaskId());

            //记录状态为4而DT中已无此任务时，状态置为5
            int infoOrmStatus;
            // Only the returned TaskInfo gets status 5; the stored record keeps 4. Every other
            // status, and 4 for a task DataTransfer still has, is passed through.
            if ((taskRecord.getStatus() == 4) && !isDTExist) {
                infoOrmStatus = 5;
            } else {
                infoOrmStatus = taskRecord.getStatus();
            }

            info.setStatus(infoOrmStatus);
            info.setTaskId(taskRecord.getTaskId());
            info.setTaskType(taskRecord.getTaskType());
            info.setServiceName(taskRecord.getServiceName());
            info.setDentryId(taskRecord.getDentryId());
            info.setRemotePath(taskRecord.getRemotePath());
            info.setLocalFilePath(taskRecord.getLocalFilePath());
            info.setLocalTmpFilePath(taskRecord.getLocalTmpFilePath());
            info.setSignType(taskRecord.getSignType());
            info.setSign(taskRecord.getSign());
            info.setTotalLength(taskRecord.getTotalLength());
            info.setProcessedLength(taskRecord.getProcessedLength());
            info.setThumbSize(taskRecord.getThumbSize());
            info.setTag(taskRecord.getTag());
            info.setAuthType(taskRecord.getAuthType());
            info.setErrorInfo(taskRecord.getErrorInfo());
            info.setLastModify(taskRecord.getLastModify());
            info.setScope(taskRecord.getScope());
        }

        return info;
    }
}
