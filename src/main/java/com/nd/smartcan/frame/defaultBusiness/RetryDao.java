/*
 * DAO over RetryBean rows keyed by String, opened on the separately named file
 * smartcanRetryAfter.db.
 */
package com.nd.smartcan.frame.defaultBusiness;

import android.content.Context;

import com.nd.smartcan.frame.dao.OrmDao;

/**
 * Retry-After 记录：每个 api 的可重试时间，存在单独的 ORM 库文件
 */
public class RetryDao extends OrmDao<RetryBean, String> {
    private static final String DB_NAME = "smartcanRetryAfter.db";

    public RetryDao(Context context) {
        super(context, DB_NAME);
    }
}
