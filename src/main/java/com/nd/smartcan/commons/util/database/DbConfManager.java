/*
 * Reads a schema configuration stream on a background thread and passes the decoded UTF-8 text to
 * DbDict, which creates or migrates the described tables and indexes. It also reports the table
 * version recorded in the dictionary. Each manager wraps the DbDict returned by DbDict.getInstance
 * for its database, so managers built for the same database object work on the same shared
 * dictionary while it remains the current singleton.
 */
package com.nd.smartcan.commons.util.database;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.thread.MafThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * 数据库表、索引管理器
 *
 */
public class DbConfManager {
    /**
     * Obtained once at construction; every version read and schema update goes through this
     * dictionary.
     */
    private DbDict mDict;
    private static final int READ_BUFFER = 1024;

    private DbConfManager(ISQLiteDb pDB) {
        // getInstance replaces the shared singleton when pDB differs from the database it
        // currently holds, and each new instance creates the dictionary tables if they are
        // missing.
        mDict = DbDict.getInstance(pDB);
    }

    /**
     * 创建数据库操作配置管理对象
     *
     * @param pDB 数据库操作对象
     * @return 数据库操作配置管理对象
     */
    public static DbConfManager newInstance(ISQLiteDb pDB) {
        return new DbConfManager(pDB);
    }

    /**
     * Drains the whole stream in 1024-byte chunks, decodes it as UTF-8 and closes it; an
     * IOException is logged and leaves the result null, so callers must check for null.
     */
    private String readFile(InputStream pFis) {
        ByteArrayOutputStream _BaoStream = new ByteArrayOutputStream();
        byte[] _buffer = new byte[READ_BUFFER];
        int _length = 0;
        String _result = null;
        try {
            while ((_length = pFis.read(_buffer, 0, _buffer.length)) != -1) {
                _BaoStream.write(_buffer, 0, _length);
            }
            pFis.close();
            _result = new String(_BaoStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Logger.w(getClass(), "" + e.getMessage());
        } finally {
            try {
                pFis.close();
            } catch (IOException e) {
                Logger.w(getClass(), "" + e.getMessage());
            }
        }

        return _result;
    }

    private void updateTable(String pSchemaJson) {
        mDict.updateTableDict(pSchemaJson);
    }

    /**
     * 获取指定表的版本号
     *
     * @param pTable 表名称
     * @return 表版本号
     */
    public int getVersion(String pTable) {
        return mDict.getVersion(pTable);
    }

    /**
     * 更新数据库
     *
     * @param pFileInputStream 数据库配置信息的文件流
     */
    public void updateDB(final InputStream pFileInputStream) {
        Objects.requireNonNull(pFileInputStream);
        // Reading and the schema update run on a MafThreadManager worker, so updateDB returns
        // before the database changes and a getVersion call made right after may still see the old
        // version.
        MafThreadManager.instance().submit(
                new Runnable() {

                    @Override
                    public void run() {
                        String _SchemaFile = readFile(pFileInputStream);
                        // Null here means readFile already hit and logged an IOException, so no
                        // table update is attempted.
                        if (null != _SchemaFile) {
                            updateTable(_SchemaFile);
                        } else {
                            Logger.e(getClass(), "movie table init failed!!!");
                        }
                    }
                });
    }
}
