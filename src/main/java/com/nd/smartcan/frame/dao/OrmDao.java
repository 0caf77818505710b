package com.nd.smartcan.frame.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.DatabaseConnection;
import com.nd.smartcan.commons.util.language.ReflectHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.orm.OrmDatabaseHelper;
import com.nd.smartcan.frame.orm.OrmHandler;
import com.nd.smartcan.frame.orm.outInterface.ICustomObject;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * OrmD基类
 * <strong>Example</strong><br/><pre>
 * //定义Demo Doa 类，继承OrmDao按照注解类对应的数据库表
 * public class Demo extends OrmDao<DemoBean, Integer>{}
 * public class DemoBean{}
 * //demo实例
 * Demo demo=new Demo();
 * //查找 操作
 * demo.queryForAll()
 * //排序
 * List<DemoBean> list = demo.queryForAll();
 * ArrayList<DemoBean> showlist = new ArrayList<DemoBean>(list);
 * Comparator<DemoBean> comparator = new Comparator<DemoBean>() {
 *     public int compare(DemoBean l, DemoBean r) {
 *             return new Date(l.getAddDate()).before(new Date(r.getAddDate())) ? 1 : -1;
 *     }
 * };
 * Collections.sort(showlist, comparator);
 * //插入
 *demo.insert(newBean);
 * <pre/>
 *
 * <strong> 基类，提供ormdb相关通用操作 <strong/>
 */
public abstract class OrmDao<T, ID> {
    private static final String TAG = "OrmDao";

    /**
     * This is the number of entities written between commits in the two-argument batch insert.
     */
    private static final int DEFAULT_COMMIT_LINES = 1000;

    // 超类泛型
    private Class<T> getEntityClass(int index) {
        return ReflectHelper.getSuperClassGenericType(this.getClass(), index);
    }

    /**
     * This stays null when no database helper was found. Most methods then return false, 0 or null
     * without touching the database.
     */
    private RuntimeExceptionDao<T, ID> dbTableHandler;

    /**
     * 该构造方法已不再推荐使用
     * @param context 上下文
     * @param path 数据库路径
     * @param baseOnDao 旧的构造方法兼容占位符
     */
    @Deprecated
    public OrmDao(Context context, String path, boolean baseOnDao) {
        initOrmDao(context,path);
    }

    /**
     * OrmDao 带参数的构造方法
     * @param context 上下文
     * @param path 数据库路径
     */
    public OrmDao(Context context, String path) {
        initOrmDao(context, path);
    }

    /**
     * 使用默认数据库句柄的构造方法
     */
    public OrmDao() {
        // Relies on the default helper from OrmHandler. If none is available, the handler stays
        // null and every guarded call returns its empty result.
        Class<T> entityClass = getEntityClass(0);
        OrmDatabaseHelper orm = OrmHandler.getOrmDatabaseHelper();
        if (orm != null)
            dbTableHandler = orm.registerOrmClass(entityClass);
        else
            Logger.e(TAG, "获取数据库句柄为null，可能是没有发现相应的注解类");
    }

    /**
     * OrmDao的初始化方法
     * @param context 上下文
     * @param path 数据库路径
     */
    public void initOrmDao(Context context, String path) {
        // Throws only when context is null and path is also null or blank. Either one on its own
        // passes this check.
        if (context == null && (path == null || path.trim().length() == 0)) {
            throw new IllegalStateException("path必须不为null,不为空串,并且context不能为空");
        }
        Class<T> entityClass = getEntityClass(0);
        // The handler is initialized for this path before the helper for that same path is looked
        // up.
        OrmHandler.initialize(context, path);
        OrmDatabaseHelper orm = OrmHandler.getOrmDatabaseHelper(path);
        if (orm != null)
            dbTableHandler = orm.registerOrmClass(entityClass);
        else
            Logger.e(TAG, "获取数据库句柄为null，可能是没有发现相应的注解类");
    }

    /**
     * 插入一个实体bean,大批量插入数据的情况下，因为会频繁查询一次数据库，而降低效率
     * @param wantAddBean 需要被插入的实体bean
     * @return 返回是否插入成功
     */
    public boolean insert(T wantAddBean) {
        // The IllegalArgumentException for null is caught by the catch below. A null bean, a
        // missing handler and a database error therefore all end in false instead of an exception.
        // The single-call methods below follow the same pattern.
        try {
            if (wantAddBean == null)
                throw new IllegalArgumentException("OrmDao insert 的参数是null");
            if (dbTableHandler != null) {
                // create reports the number of rows created, so 1 means this bean was stored.
                return dbTableHandler.create(wantAddBean) == 1;
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return false;

    }

    /**
     * 根据ID删除一个实体。<br/>
     * @param id 需要被删除的表ID
     * @return 是否删除成功
     */
    public boolean delete(ID id) {
        try {
            if (null == id) {
                throw new IllegalArgumentException("OrmDao delete 的参数是null");
            }
            if (dbTableHandler != null)
                return dbTableHandler.deleteById(id) > 0;
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return false;
    }

    /**
     * 删除 ID List 列表中的项
     * @param ids 需要被删除的idList
     * @return 是否删除成功
     */
    public boolean deletes(List<ID> ids) {
        try {
            if (null == ids) {
                throw new IllegalArgumentException("OrmDao delete 的参数是null");
            }
            if (dbTableHandler != null)
                return dbTableHandler.deleteIds(ids) == ids.size();
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return false;
    }

    /**
     * 修改 实例 实体到数据库
     * @param wantModefyBean 需要被更新的实体bean
     * @return 被修改的记录条数
     */
    public int update(T wantModefyBean) {
        try {
            if (wantModefyBean == null) {
                throw new IllegalArgumentException("OrmDao wantModefyBean 的参数是null");
            }
            if (dbTableHandler != null)
                return dbTableHandler.update(wantModefyBean);
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return 0;

    }

    /**
     * 更新数据库，必须是update语句格式<br/>
     * 例如：[update test1 set name = "7777" ,where ]<br/>
     * before:请保证执行Sql，不可直接从外部参入<br/>
     * @param statement 需要执行的sql语句
     * @param arguments 直接执行的语句，其占位符，默认填充参数数组
     * @return 影响的行数
     */
    public int update(String statement, String... arguments) {
        try {
            // The check trims and lowercases with Locale.ENGLISH, so "UPDATE" passes under any
            // device locale.
            if (TextUtils.isEmpty(statement)
                    || !statement.trim().toLowerCase(Locale.ENGLISH)
                    .startsWith("update")) {
                throw new IllegalArgumentException(
                        "OrmDao update(String statement, String... arguments)"
                                + " statement 的参数是空，或者不是以update 开始");
            }
            if (dbTableHandler != null)
                return dbTableHandler.updateRaw(statement, arguments);
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return 0;

    }

    /**
     * ormdb 特有方法，执行sql 语句，
     * <br/>example:[" drop table JarRefBean"]<br/>
     * before:请保证执行Sql，不可直接从外部参入<br/>
     * @param statement 被执行的sql语句
     * @param strings 语句参数表填充
     * @return 影响的行数
     */
    public int executeRaw(String statement, String... strings) {
        // Runs any statement with no prefix check and no catch, so errors reach the caller.
        return dbTableHandler.executeRaw(statement, strings);
    }

    /**
     * 通过指定的字段名与对应的对象查询对应的实例
     * @param fieldName 数据库字段名
     * @param value 被查询字段的值
     * @return 返回相对应的实例列表
     */
    public List<T> query(String fieldName, Object value) {
        try {
            if (fieldName == null) {
                throw new IllegalArgumentException(
                        "OrmDao query(String fieldName, Object value) 的参数是null");
            }
            if (dbTableHandler != null) {
                return dbTableHandler.queryForEq(fieldName, value);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return null;

    }

	/**
	 * 执行通用查询
     * @param querySql 参数完整的gSql，参考示例。<br/>
     * example:"select * from JarRefBean where JAR_ID=? and JAR_VERSION=
     * ? limit 1, 1"<br/>
     * before:请保证执行Sql，不可直接从外部参入<br/>
	 * @param arguments querysql语句的参数
	 * @return 返回相对应的数据实例列表
	 */
    public List<T> query(String querySql, String... arguments) {
        try {
            // Only queries starting with exactly "select * from" after trimming are accepted.
            // "SELECT * FROM t" passes, but "select  *" with two spaces or "select a from" fails.
            // Rows are mapped to T by the table's raw row mapper.
            if (TextUtils.isEmpty(querySql)
                    || !querySql.trim().toLowerCase(Locale.ENGLISH)
							.startsWith("select * from")) {
                throw new IllegalArgumentException(
                        "OrmDao query(String query, String... arguments)"
                                + " 中 querySql 必须以 select * from  开始 ");
            }
            if (dbTableHandler != null) {
                GenericRawResults<T> results = dbTableHandler.queryRaw(
                        querySql, dbTableHandler.getRawRowMapper(), arguments);

                if (results == null) {
                    return null;
                }

                try {
                    // All rows are read into a list before the finally block closes the results. A
                    // read failure is logged and gives null.
                    return results.getResults();
                } catch (SQLException e) {
                    Logger.w(TAG, "query:" + e.getMessage());
                } finally {
                    try {
                        results.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "query:" + e.getMessage());
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }


    /**
     * 执行通用查询，可以指定任意ICustomObject,其效果同query(String querySql, String... arguments)
     * 只是不包含泛型T简单包装一个实现了原ICustomObject 接口的查询方法。
     * 需要编写者手动对返回值强转。强烈推荐使用{@code query(args)}这样强类型返回值更加方便安全，
     * 此方法只作为ICustomObject 复杂查询一种补充
     * example:"select JAR_VERSION ,count(JAR_ID)  from JarRefBean group by
     * JAR_VERSION"<br/>
     * before:请保证执行Sql，不可直接从外部参入<br/>
     * @param querySql 参数完整的gSql，参考示例。<br/>
     * @param arguments querysql语句的参数
     * @return 返回相对应的数据实例列表,注意，这里返回值需要自己手动强转
     * {@code
     * List<Object> list=formDao.query("select name from form limit 10 offset 0", new ICustomObject(), new String[]{});

     * }
     */
    public List<Object> query(String querySql,ICustomObject iCustomObject, String... arguments) {
        try {
            // Any select is accepted here, because iCustomObject maps each row rather than T.
            if (iCustomObject ==null
                    || TextUtils.isEmpty(querySql)
                    || !querySql.trim().toLowerCase(Locale.ENGLISH)
                    .startsWith("select")) {
                throw new IllegalArgumentException(
                        "OrmDao query(String querySql, ICustomObject customObject, String... arguments)"
                                + " 中，"
                                + " querySql和customObject不能为空 "
                                + "querySql 必须以 select  开始 "
                );
            }
            if (dbTableHandler != null) {
                GenericRawResults<Object> results = dbTableHandler.queryRaw(
                        querySql,iCustomObject, arguments);

                if (results == null) {
                    return null;
                }

                try {
                    return results.getResults();
                } catch (SQLException e) {
                    Logger.w(TAG, "query:" + e.getMessage());
                } finally {
                    try {
                        results.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "query:" + e.getMessage());
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 通过字段名与值的键值表查询实例，返回一个 实例的bean list
     * @param valuesMap 字段名与值的键值表
     * @return 返回一系列被查询实例
     */
    public List<T> query(Map<String, Object> valuesMap) {
        try {
            if (valuesMap == null) {
                throw new IllegalArgumentException(
                        "OrmDao query(String fieldName, Object value) 的参数是null");
            }
            if (dbTableHandler != null) {
                return dbTableHandler.queryForFieldValues(valuesMap);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return null;

    }

    /**
     * 根据ID查询一个实例
     * @param id 查询ID
     * @return 被查询实例
     */
    public T queryForId(ID id) {
        try {
            if (id == null) {
                throw new IllegalArgumentException(
                        "OrmDao queryForId(ID id) 的参数是null");
            }
            if (dbTableHandler != null) {
                return dbTableHandler.queryForId(id);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return null;

    }

    /**
     * 查询数据库中所有的实例
     * @return 所有的实例列表，为空，表无记录
     */
    public List<T> queryForAll() {
        // null means there is no handler or the query failed. An empty list means the table has no
        // rows.
        try {
            if (dbTableHandler != null) {
                return dbTableHandler.queryForAll();
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
        return null;

    }

	/**
	 * And the batch executing is done inside a transaction if the JDBC database supports it. This can result in a
	 * significant performance boost for some databases.
	 *
	 * @param entities list from which to create or update entities in the database
	 * @param dbTableHandler Ormlite dbTableHandler
	 * @param createOrUpdate If true, objects are created or updated, otherwise they are only created if they do not exist
	 * @param batchSize commit the entities in batches with batchSize
	 * @throws SQLException If there are problems inserting items in the database
	 */
	protected void insert(List<T> entities, RuntimeExceptionDao<T, ID> dbTableHandler, boolean createOrUpdate, int batchSize) throws SQLException {
		Logger.d(TAG, "starting batch run using transactions directly");
		long startMillis = System.currentTimeMillis();
		// All writes run on one thread connection with savepoints. The finally block commits the
		// last savepoint and releases the connection even when a write throws, so rows written
		// before the failure are committed.
		DatabaseConnection conn = dbTableHandler.startThreadConnection();
		Savepoint savePoint = null;
		try {
			savePoint = conn.setSavePoint(null);
			for (int i = 0; i < entities.size(); i++) {
				T entity = entities.get(i);
				if (createOrUpdate) {
					dbTableHandler.createOrUpdate(entity);
				} else {
					dbTableHandler.createIfNotExists(entity);
				}
				// Commits after index 0 and then after every batchSize entities. With 1000,
				// commits fall after entities 1, 1001 and 2001, and the rest are committed at the
				// end. batchSize must be above zero, because i % 0 throws ArithmeticException.
				if (i % batchSize == 0) {
					conn.commit(savePoint);
					savePoint = conn.setSavePoint(null);
				}
			}
		} finally {
			try {
				conn.commit(savePoint);
			} finally {
				dbTableHandler.endThreadConnection(conn);
			}
		}
		long millis = System.currentTimeMillis() - startMillis;
		Logger.d(TAG, "bulk transaction run finished after " + millis+ "ms");
	}

	/**
	 * Batch create or update the entities in the list. If commitLine is set to a certain value, then it will commit the entities to the database batch by commitLines.
	 * And the batch executing is done inside a transaction if the JDBC database supports it. This can result in a
	 * significant performance boost for some databases.
	 *
	 * @param entities list from which to create or update entities in the database
	 * @param createOrUpdate If true, objects are created or updated, otherwise they are only created if they do not exist
	 * @param batchSize commit the entities in batches with batchSize
	 * @throws SQLException If there are problems inserting items in the database
	 */
	public void insert(List<T> entities, boolean createOrUpdate, int batchSize) throws SQLException {
		// Uses this instance's handler. If that handler is null, the call throws instead of
		// returning quietly.
		insert(entities, dbTableHandler, createOrUpdate, batchSize);
	}

	/**
	 * Batch create or update the entities in the list with batchSize {@link #DEFAULT_COMMIT_LINES}
	 * And the batch executing is done inside a transaction if the JDBC database supports it. This can result in a
	 * significant performance boost for some databases.
	 *
	 * @param entities list from which to create or update entities in the database
	 * @param createOrUpdate If true, objects are created or updated, otherwise they are only created if they do not exist
	 * @throws SQLException If there are problems inserting items in the database
	 */
	public void insert(List<T> entities, boolean createOrUpdate) throws SQLException {
		// Runs the same batch insert with DEFAULT_COMMIT_LINES, which is 1000 entities per commit.
		insert(entities, createOrUpdate, DEFAULT_COMMIT_LINES);
	}
}
