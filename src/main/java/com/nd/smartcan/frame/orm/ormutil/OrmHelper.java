/*
 * Static ORM helper; e.g. a name of "  " counts as absent because it is trimmed first.
 */
package com.nd.smartcan.frame.orm.ormutil;

public final class OrmHelper {
    private OrmHelper() {
    }

    /** 未给库名（null 或空白）时使用默认数据库 */
    public static boolean checkIsUseDefaultDbName(String dbName) {
        return dbName == null || dbName.trim().length() == 0;
    }
}
