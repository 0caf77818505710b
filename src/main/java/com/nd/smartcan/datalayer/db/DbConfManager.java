/*
 * Tracks and upgrades per-table versions of the local database through a DbDict bound to one
 * ISQLiteDb. updateDB reads an incremental stream fully into a UTF-8 string and passes it, as
 * JSON, to updateTable, which hands it to the dictionary. getVersion reads a table's version back
 * from the same dictionary. Callers get an instance either from newInstance for a given database
 * or from shareInstance, which lazily builds one shared instance over DbManager's database.
 */
package com.nd.smartcan.datalayer.db;

import com.nd.smartcan.commons.util.database.DbDict;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于本地db的版本管理
 *
 */

public class DbConfManager {

    private static final int READ_BUFFER = 1024;

    /**
     * db的操作类
     */
    private DbDict mDict;
    /**
     * 本类对象
     */
    private static volatile DbConfManager manager;


    /**
     * 本类初始化
     * @param db  db对象
     */
    private DbConfManager(ISQLiteDb db) {
        mDict = DbDict.getInstance(db);
    }


    /**
     * 实例化本类
     * @param db  db对象
     * @return 本类的对象
     */
    public static DbConfManager newInstance(ISQLiteDb db) {

        // Each call builds a separate instance that is not stored in the shared field, so
        // shareInstance is unaffected by it.
        return new DbConfManager(db);
    }


    /**
     * 读取增量db文件的内容
     *
     * @param inputStream 流
     * @return 文件内容，读取失败时为null
     */
    private String readFile(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[READ_BUFFER];
        int len;
        try {
            // Copies up to READ_BUFFER bytes per read until read returns -1, so the whole stream
            // is collected before it is decoded.
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            inputStream.close();

            return new String(baos.toByteArray(), "UTF-8");
        } catch (IOException ex) {
            // On a read error the stream is still closed and null is returned, which updateDB logs
            // as a failed update.
            Logger.w(getClass(), "" + ex.getMessage());
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.w(getClass(), "" + e.getMessage());
            }
        }
        return null;
    }


    /**
     * 共享的本类
     * @return 本类的对象
     */
    public static DbConfManager shareInstance() {
        // The field is checked once without the lock and again inside it, so concurrent first
        // callers create only one instance, and the field is volatile so other threads see it
        // fully built.
        if (manager == null) {
            synchronized (DbConfManager.class) {
                if (manager == null) {
                    manager = new DbConfManager(DbManager.instance().getDb());
                }
            }
        }
        return manager;
    }


    /**
     * 获取表的版本
     * @param tableName  表的名称
     * @return 表的版本
     */
    public int getVersion(String tableName){
        return mDict.getVersion(tableName);
    }


    /**
     * 根据增量db的文件进行升级操作
     * @param dbFile 增量的db文件
     */
    public void updateDB(InputStream dbFile){
        if (null ==dbFile) {
            throw new NullPointerException() ;
        }

        String json = readFile(dbFile);

        if (json != null) {
            updateTable(json);
        } else {
            Logger.e(this.getClass(), "movie table init failed!!!");
        }
    }


    /**
     *  更新表
     * @param json 表的内容，json格式
     */
    public void updateTable(String json) {
        mDict.updateTableDict(json);
    }
}
