/*
 * Keeps TaskRecord rows in the task table through one shared private DAO instance and exposes
 * every operation as a static helper. Each lookup builds a column-to-value map, hands it to the
 * DAO's query, and returns the first row, the whole list, or a parsed key. A SQLException becomes
 * null or false instead of propagating. create works as an upsert keyed by taskId plus taskType,
 * and delete removes every row with a given taskId by its generated saveId.
 */
package com.nd.smartcan.content.obj.ormlite;

import android.database.SQLException;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.obj.decrypt.Secretkey;
import com.nd.smartcan.frame.dao.OrmDao;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOrmDao extends OrmDao<TaskRecord, Integer>{

    private TaskOrmDao() {
        super();
    }

    /**
     * Single DAO instance shared by all static methods; the private constructor keeps other code
     * from creating another.
     */
    static TaskOrmDao taskOrmDao = new TaskOrmDao();

    public static boolean create(TaskRecord tr) {
        boolean result = false;
        if (tr == null) {
            return false;
        }
        // Looks for an existing row with the same taskId and taskType to choose between insert and
        // update; a null taskId throws a NullPointerException inside sqliteEscape.
        TaskRecord currTr = queryByTaskId(tr.getTaskId(), tr.getTaskType());
        if (currTr == null) {
            result = taskOrmDao.insert(tr);
        } else {
            // Success means the update reported exactly one changed row; zero or several rows both
            // yield false.
            if (1 == taskOrmDao.update(tr)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean delete(String taskId) {
        try {
            // The taskId is quoted with sqliteEscape before matching; an empty result list still
            // returns true, since nothing is left to delete.
            List<TaskRecord> list = taskOrmDao.query("taskId", sqliteEscape(taskId));
            if (list == null) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                taskOrmDao.delete(list.get(i).getSaveId());
            }
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns the first usable key among rows whose sign equals md5 and whose taskType is 2. A
     * usable key either has encryption "none" or has a secret key that is not blank after
     * trimming. Null comes back when no row qualifies or the query fails.
     */
    public static Secretkey getSecretkeyByMd5(String md5) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sign", md5);
            map.put("taskType", 2);
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null || list.size() == 0) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                try {
                    // Parses the row's stored JSON into a Secretkey; a null result or an
                    // IOException moves on to the next row.
                    Secretkey secretkey = JsonUtils.json2pojo(list.get(i).getSecretkey(), Secretkey.class);
                    if (secretkey == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(secretkey.getEncryption())
                            && secretkey.getEncryption().equals("none")) {
                        return secretkey;
                    }
                    if (!TextUtils.isEmpty(secretkey.getSecretKey())
                            && !TextUtils.isEmpty(secretkey.getSecretKey().trim())) {
                        return secretkey;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } 
            }
            return null;
        } catch (SQLException e) {
        }
        return null;
    }

    /**
     * Returns the first row whose sign equals md5 and whose taskType is 2, or null when none
     * matches or the query fails.
     */
    public static TaskRecord queryByMd5(String md5) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sign", md5);
            map.put("taskType", 2);
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }
        return null;

    }

    public static TaskRecord queryByTaskId(String taskId, int taskType) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskId", sqliteEscape(taskId));
            map.put("taskType", taskType);
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }
        return null;

    }

    /**
     * 根据资源id在下载任务表中查询 未下载完成的任务对象集合
     */

    public static List<TaskRecord> queryDownloadTaskByDentryId(String resId) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // An empty resId drops the dentryId filter, so every row with status 2 and taskType 2
            // is returned.
            if (!TextUtils.isEmpty(resId)) {
                map.put("dentryId", resId);
            }
            map.put("status", 2);
            map.put("taskType", 2);
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            return list;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * 在下载任务表中根据远程地址查询正在下载的任务
     */
    public static List<TaskRecord> queryDownloadTaskByRemotePath(String remotePath) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // An empty remotePath drops that filter in the same way, leaving only status 2 and
            // taskType 2.
            if (!TextUtils.isEmpty(remotePath)) {
                map.put("remotePath", remotePath);
            }
            map.put("status", 2);
            map.put("taskType", 2);
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            return list;
        } catch (SQLException e) {
            return null;
        }
    }

    public static List<TaskRecord> queryTasks(String tag) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // An empty tag adds no filter at all, so the query gets an empty map.
            if (!TextUtils.isEmpty(tag)) {
                map.put("tag", tag);
            }
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            return list;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * SQLite 字符转义
     */
    public static String sqliteEscape(String str) {
        // Doubles each single quote, so it's becomes it''s; a null argument throws a
        // NullPointerException.
        return str.replace("'", "''");
    }

    public static boolean updateData(TaskRecord tr) {
        boolean result = false;
        if (tr == null) {
            return false;
        }

        // Updates without looking the row up first; the result is true only when exactly one row
        // changed.
        if (1 == taskOrmDao.update(tr)) {
            result = true;
        }
        return result;
    }

    public static List<TaskRecord> queryTasks(String tag, int status, int taskType) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(tag)) {
                map.put("tag", tag);
            }
            // A status of zero or below adds no status filter; for example, status 0 with taskType
            // -1 and an empty tag passes an empty map.
            if (status > 0) {
                map.put("status", status);
            }
            // -1 means all task types
            if (taskType != -1) {
                map.put("taskType", taskType);
            }
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            return list;
        } catch (SQLException e) {
            return null;
        }
    }

    public static TaskRecord queryByTaskId(String taskId) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // Matches taskId across every task type and returns the first row found.
            map.put("taskId", sqliteEscape(taskId));
            List<TaskRecord> list = taskOrmDao.query(map);
            if (list == null) {
                return null;
            }
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }

        return null;
    }
}
