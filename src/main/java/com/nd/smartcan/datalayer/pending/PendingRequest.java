/*
 * Queues HTTP requests that cannot be sent now into two SQLite tables and replays them later on a
 * worker thread. A request is queued when login is required but missing, or when sending it fails.
 * The master table has one row per api namespace, api name and member id, with a needLogin flag
 * and a related cache api. Each detail row points at its master seq through pendingType and holds
 * the key, reference, url, method, post fields and options JSON. sendRequest either sends directly
 * and then expires the related cache, or calls savePendingRequest, which writes the master and
 * detail rows and then starts the "sendPendingJob" worker that runs sendPendingJob. Most queries
 * read mPendingApi, so it must be set first, and they are scoped to MemberWrapper's current id.
 */
package com.nd.smartcan.datalayer.pending;

import android.database.Cursor;
import android.os.Message;

import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.HttpClientInterfaceImpl;
import com.nd.smartcan.core.restful.IHttpClientInterface;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.ActionCallBack;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.datalayer.tools.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PendingRequest {
	private Api mPendingApi = null;
	private Api mRelateCacheApi = null;
	/**
	 * Stored in the master row as needLogin 1 or 0. While it is true and nobody is logged in,
	 * sendRequest queues the request instead of sending it.
	 */
	private boolean mNeedLogin = false;
	/**
	 * The default ref filter for listing and total, and the default reference that sendRequest
	 * saves.
	 */
	private String mReferenceType = null;

	private static final String kMasterTable = "pendingRequest_mstr";
	private static final String kDetailTable = "pendingRequest_det";

	/**
	 * The instance returned by daemonInstance has no api set, so only its methods that do not read
	 * mPendingApi can be used until setApi is called.
	 */
	private static volatile PendingRequest mDaemonInstance = null;
	private static final String TAG = "PendingRequest";
	private ISQLiteDb mDb = null;

	/**
	 * Static, so the login listener is added only once even though every constructor runs this
	 * check.
	 */
	private static MemberWrapper.LoginListener sLoginListener = null;

	public PendingRequest() {
		if (null == sLoginListener) {
			sLoginListener = new MemberWrapper.LoginListener() {

				@Override
				public void doAction() {
					//用户登录后，通知工作线程应用回到前台
					WorkerThread.appToForeground();
				}
			};
			MemberWrapper.instance().addLoginListener(sLoginListener);
		}
	}

	/**
	 * Fetched lazily and then cached for this instance. getPendingJob is the only method that
	 * calls DbManager directly instead.
	 */
	private ISQLiteDb getDb() {
		if (null == mDb) {
			mDb = DbManager.instance().getDb();
		}
		return mDb;
	}
	//返回主id号类型
	private int getPendingType() {
		// Returns the master seq for the current api, or 0 when no row matches or the query fails.
		// Only the current member's row is matched.
		StringBuffer sql = new StringBuffer();
		// Text values go through escapeSql, while the member id is inserted as a bare number.
		sql.append("select seq from " + kMasterTable
				+ " where api_ns='" + escapeSql(mPendingApi.ns) + "'"
				+ " and api_name='" + escapeSql(mPendingApi.name) + "'"
				+ " and member_id=" + MemberWrapper.instance().getId());
		int ret = 0;
		try{
			Cursor c = getDb().rawQuery(sql.toString(),null);
			if(null != c){
				if(c.moveToFirst()){
					ret = c.getInt(0);//得到seq
				}
				c.close();
			}
		}catch(Exception e){
			Logger.w(TAG,"APF"+e.getMessage());
		}
		return ret;
	}

	/**
	 * Lazily created singleton. Instances made by initWithApi are separate objects that share only
	 * the database tables and the static login listener.
	 */
	public static PendingRequest daemonInstance() {
		if (null == mDaemonInstance) {
			synchronized (PendingRequest.class) {
				if (null == mDaemonInstance) {
					mDaemonInstance = new PendingRequest();
				}
			}
		}
		return mDaemonInstance;
	}
	/**
	 * @return the mApi
	 */
	public Api getApi() {
		return mPendingApi;
	}
	/**
	 * @param api
	 *            the mApi to set
	 */
	public void setApi(Api api) {
		this.mPendingApi = api;

	}

	/**
	 * Resets ref, needLogin and the related cache api to their defaults. Callers set needLogin or
	 * the cache api afterwards if they need them.
	 */
	public static PendingRequest initWithApi(Api pendingApi) {
		PendingRequest pr = new PendingRequest();
		pr.setApi(pendingApi);
		pr.setReferenceType(null);
		pr.setNeedLogin(false);
		pr.setRelateCacheApi(null);
		return pr;
	}
	public static PendingRequest initWithApi(Api pendingApi, String referenceType) {
		PendingRequest pr = new PendingRequest();
		pr.setApi(pendingApi);
		pr.setReferenceType(referenceType);
		pr.setNeedLogin(false);
		pr.setRelateCacheApi(null);
		return pr;
	}

	/**
	 * Joins master and detail rows for this api and member, newest detail first. A non-null
	 * referenceType is also stored as the default ref. An empty ref means no ref filter. Paging is
	 * zero-based: currentPage 2 with pageNo 10 gives "limit 10 offset 20", and pageNo 0 or less
	 * returns every row.
	 */
	private List<Map<String, Object>> listPendingJob(String referenceType, int currentPage, int pageNo){//查询需要提交的请求
		if (null != referenceType) {
			setReferenceType(referenceType);//设置引用
		}
		String refSql = "";
		String pageSql = "";

		if(!StringUtils.isEmpty(referenceType)){
			refSql = " and ref='" + escapeSql(referenceType) + "' ";
		}
		if(pageNo > 0){//开始分页处理
			pageSql = " limit " + pageNo + " offset  " + currentPage * pageNo;
			
		}
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		String sql = "select * from pendingRequest_mstr,pendingRequest_det where pendingType=pendingRequest_mstr.seq and api_ns='" + escapeSql(mPendingApi.ns) + "' " +
				"and api_name='" + escapeSql(mPendingApi.name) + "' and member_id=" + MemberWrapper.instance().getId() + refSql + " order by pendingRequest_det.seq desc " + pageSql; //查询所有数据
		Cursor c = null;
		try{
			c = getDb().rawQuery(sql,null);
			if(null != c){
				if(c.moveToFirst()){
					do{
						// Only the stored post fields are returned, parsed from JSON, not the url
						// or method. A parse or query error is logged, and the rows read before it
						// are still returned.
						Json2Std json2std = new Json2Std(c.getString(c.getColumnIndex("fields")));
						Map<String, Object> mp = json2std.getResultMap();//获取数据
						ls.add(mp);//添加到集合中
					}while(c.moveToNext());
				}
			}
		}catch(Exception e){
			Logger.w(TAG,"APF"+e.getMessage());
		}finally{
			if(null != c){
				c.close();
			}
		}
		return ls;
	}

	public List<Map<String, Object>> listPendingJobPage(int currentPage, int pageNo){
		
		return listPendingJob(getReferenceType(), currentPage, pageNo);
	}
	/**
	 * @return the referenceType
	 */
	public String getReferenceType() {
		return mReferenceType;
	}

	/**
	 * @param referenceType
	 *            the referenceType to set
	 */
	public void setReferenceType(String referenceType) {
		this.mReferenceType = referenceType;
	}


	/**
	 * Returns every row with no paging. A non-null referenceType also becomes the stored default
	 * ref.
	 */
	public List<Map<String, Object>> allPendingJob(String referenceType){
		
		return listPendingJob(referenceType, 0, 0);
	}
	public List<Map<String, Object>> allPendingJob(){
		
		return listPendingJob(getReferenceType(), 0, 0);
	}

	/**
	 * Returns the parsed fields of the detail row with this key under the current api's master
	 * seq, or null when there is no match or an error occurs.
	 */
	public Map<String,Object> getPendingJob(String key){
		
		Map<String,Object> mp = null;
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("select *  from " + kDetailTable
				+ " where pendingType=" + getPendingType());
		sqlBuild.append(" and key='" + escapeSql(key) + "'");
		String sql = sqlBuild.toString();
		Cursor c = null;
		try{
			c = DbManager.instance().getDb().rawQuery(sql,null);
			if(null != c && c.moveToFirst()){
				Json2Std json2std = new Json2Std(c.getString(c
						.getColumnIndex("fields")));
				mp = json2std.getResultMap();
			}
		}catch(Exception e){
			Logger.w(getClass(),"catch Exception: " + e.getMessage());
		}finally{
			if(null != c){
				c.close();
			}
		}
		return mp;
	}

	/**
	 * Only rows under the current api's master seq are deleted. SQL errors are not caught here and
	 * reach the caller.
	 */
	public void deletePendingByKey(String key) {
		
		int pendingId = getPendingType();
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("delete from " + kDetailTable
				+ " where pendingType=" + pendingId);
		sqlBuild.append(" and key='" + escapeSql(key) + "'");
		getDb().execSQL(sqlBuild.toString());

	}

	public void deletePendingByReference(String reference) {
		
		int pendingId = getPendingType();
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("delete from " + kDetailTable
				+ " where pendingType=" + pendingId);
		sqlBuild.append(" and ref='" + escapeSql(reference) + "'");
		getDb().execSQL(sqlBuild.toString());
	}

	/**
	 * Deletes by detail seq alone, whatever the api or member.
	 */
	public void deletePendingByInnerSeq(int seq) {
		
		StringBuilder sqlBuild = new StringBuilder();
		sqlBuild.append("delete from " + kDetailTable + " where seq=" + seq);
		getDb().execSQL(sqlBuild.toString());
	}
	/**
	 * @param needLogin
	 *            the needLogin to set
	 */
	public void setNeedLogin(boolean needLogin) {
		this.mNeedLogin = needLogin;
	}
	/**
	 * @return the needLogin
	 */
	public boolean isNeedLogin() {
		return mNeedLogin;
	}
	/**
	 * @param relateCacheApi the mRelateCacheApi to set
	 */
	public void setRelateCacheApi(Api relateCacheApi) {
		this.mRelateCacheApi = relateCacheApi;
	}
	/**
	 * @return the mRelateCacheApi
	 */
	public Api getRelateCacheApi() {
		return mRelateCacheApi;
	}

	/**
	 * 是否存在挂起的key值
	 * @param key
	 * @return
	 */
	public boolean existPendingRequestKey(String key) {
		
		int pendingId = getPendingType();
		if (pendingId > 0) {
			StringBuffer sql = new StringBuffer();
			sql.append("select count(*) from "
					+ kDetailTable + " where pendingType = " + pendingId);
			sql.append(" and key='" + escapeSql(key) + "'");
			try{
				Cursor c = getDb().rawQuery(sql.toString(),null);
				if(null != c){
					if(c.moveToFirst()){
						//说明已经存在这样的request
						if(c.getInt(0) > 0){
							c.close();
							return true;
						}
					}
					c.close();
				}
			}catch(Exception e){
				Logger.w(TAG,"APF"+e.getMessage());
			}
		}

		return false;
	}
	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return null == value ? null : value.replace("'", "''");
	}
	/**
	 * 保存挂起的请求
	 * @param client
	 * @param key
	 * @param referenceStr
	 */
	public void savePendingRequest(IHttpClientInterface client,
			String key, String referenceStr) {
		// The master row must exist before the existence check, because that check looks up the
		// same master seq. An existing key is overwritten rather than added as a second row.
		int pendingId = 0;
		pendingId = createPendingTypeIfNotExist(client);

		boolean isExisted = existPendingRequestKey(key);

		String method = client.getMethodString();
		String postFields = client.getPostFields();
		String url = client.getFinalUrl();
		// The client must be an HttpClientInterfaceImpl, or this cast throws ClassCastException.
		Map<String, Object> headers = ((HttpClientInterfaceImpl)client).getOptions();
		String strOptions = "";
		try{
			// If the options cannot be turned into JSON, an empty string is stored as the options.
			strOptions = JsonUtils.map2jsonStr(headers);
		}catch(IOException e){
			e.printStackTrace();
		}

		StringBuilder sqlBuilder = new StringBuilder();
		if (isExisted) {
			sqlBuilder.append("update "
					+ kDetailTable + " set ");
			sqlBuilder.append("fields='" + escapeSql(postFields) + "'");
			sqlBuilder.append(",ref='" + escapeSql(referenceStr) + "'");
			sqlBuilder.append(",method='" + escapeSql(method) + "'");
			sqlBuilder.append(",url='" + escapeSql(url) + "'");
			sqlBuilder.append(",options='" + escapeSql(strOptions) + "'");
			sqlBuilder.append(" where pendingType=" + pendingId);
			sqlBuilder.append(" and key='" + escapeSql(key) + "'");
		} else {
			sqlBuilder.append("insert into "
					+ kDetailTable
					+ "(pendingType,key,ref,url,method,fields,options) values (");
			sqlBuilder.append(pendingId);
			sqlBuilder.append(",'" + escapeSql(key) + "'");
			sqlBuilder.append(",'" + escapeSql(referenceStr) + "'");
			sqlBuilder.append(",'" + escapeSql(url) + "'");
			sqlBuilder.append(",'" + escapeSql(method) + "'");
			sqlBuilder.append(",'" + escapeSql(postFields) + "'");
			sqlBuilder.append(",'" + escapeSql(strOptions) + "'");
			sqlBuilder.append(")");
		}
		// Not wrapped in a try, so SQL errors reach the caller and notifyJob is skipped.
		getDb().execSQL(sqlBuilder.toString());

		notifyJob();
	}

	/**
	 * Finds this api and member's master row and refreshes its needLogin and cache api columns, or
	 * inserts a new row. Returns that row's seq, or 0 if the lookup fails.
	 */
	private int createPendingTypeIfNotExist(IHttpClientInterface client) {
		int pendingType = 0;
		
		int loginFlag = 0;
		if (this.isNeedLogin()) {
			loginFlag = 1;
		}
		if (null != client) {
			client.getFinalUrl();
		}
		Api cacheProxy = getRelateCacheApi();
		if (null == cacheProxy) {
			cacheProxy = new Api();
		}

		boolean isExisted = false;
		StringBuffer sql = new StringBuffer();
		sql.append("select seq from " + kMasterTable
				+ " where api_ns='" + escapeSql(mPendingApi.ns) + "'");
		sql.append(" and api_name='" + escapeSql(mPendingApi.name) + "'");
		sql.append(" and member_id=" + MemberWrapper.instance().getId());
		
		//检查是否已经存在
		try{
			Cursor c = getDb().rawQuery(sql.toString(),null);
			if(null != c){
				if(c.moveToFirst()){
					isExisted = true;
					pendingType = c.getInt(0);
					c.close();
					
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("update "
							+ kMasterTable + " set ");
					sqlBuilder.append("needLogin=" + loginFlag);
					sqlBuilder.append(",cp_api_ns='" + escapeSql(cacheProxy.ns)
							+ "'");
					sqlBuilder.append(",cp_api_name='" + escapeSql(cacheProxy.name)
							+ "'");
					sqlBuilder.append(" where seq=" + pendingType);
					getDb().execSQL(sqlBuilder.toString());
					
				}
			}

			if (!isExisted) {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append("insert into "
						+ kMasterTable
						+ "(api_ns,api_name,cp_api_ns,cp_api_name,needLogin,member_id) values (");
				sqlBuilder.append("'" + escapeSql(mPendingApi.ns) + "'");
				sqlBuilder.append(",'" + escapeSql(mPendingApi.name) + "'");
				sqlBuilder.append(",'" + escapeSql(cacheProxy.ns) + "'");
				sqlBuilder.append(",'" + escapeSql(cacheProxy.name) + "'");
				sqlBuilder.append("," + loginFlag);
				sqlBuilder.append("," + MemberWrapper.instance().getId());
				sqlBuilder.append(")");
				getDb().execSQL(sqlBuilder.toString());

				Cursor cc = null;
				try{
					// The new row's seq is read back as the largest seq in the whole master table,
					// across all apis and members.
					cc = getDb().rawQuery("select max(seq) from " + kMasterTable,null);
					if(null != cc){
						if(cc.moveToFirst()){
							pendingType = cc.getInt(0);
						}
						cc.close();
					}
				}catch(Exception ee){
					Logger.w(TAG,"APF"+ee.getMessage());
				}
			}
			
		}catch(Exception e){
			Logger.w(TAG,"APF"+e.getMessage());
		}

		return pendingType;
	}

	public int total() {

		// Counts the current member's detail rows for this api, filtered by the stored reference
		// type when it is non-empty. The filter is built first and appended after the base query.
		String sql = "";
		if (null != getReferenceType()) {
			if (!getReferenceType().equals("")) {
				sql += " and ref='" + escapeSql(getReferenceType()) + "' ";
			}
		}
		// For example, with ref "a" and member 7 the query ends "member_id=7 and ref='a' ".
		sql = "select count(*) from pendingRequest_mstr,pendingRequest_det where pendingType=pendingRequest_mstr.seq and api_ns='" + escapeSql(mPendingApi.ns) + "' " +
				"and api_name='" + escapeSql(mPendingApi.name) + "' and member_id=" + MemberWrapper.instance().getId() + sql; //查询所有数据

		int ret = 0;
		try{
			Cursor c = getDb().rawQuery(sql,null);
			if(null != c){
				if(c.moveToFirst()){
					ret = c.getInt(0);
				}
				c.close();
			}
		}catch(Exception e){
			Logger.w(TAG,"APF"+e.getMessage());
		}
		return ret;
	}

	// 通知挂起应用事务
	public void notifyJob() {
		Map<String, Object> dft = new HashMap<String, Object>();
		WorkerThread wt = WorkerThread.workerWithName("sendPendingJob");

		wt.setJobEntry(new ActionCallBack(new ICallbackable() {

			@Override
			public Object handleCallBack(Message req, Message ans) {
				Map<String, Object> map = (Map<String, Object>) ans.obj;//获取异步参数
				sendPendingJob(map);
				return null;
			}
		}, null));
		wt.setNeedNetwork(true);
		wt.setQuitOnFinished(true);
		wt.setTimeInterval(10 * 60);
		wt.setTimeIntervalBackground(10 * 60);
		wt.setRetry(5);
		wt.setDefaultParam(dft);//设置异步参数
		wt.startThread();
	}

	// 发送挂起的请求
	public boolean sendPendingJob(Map<String, Object> mp) {

		String sql = "";
		if (MemberWrapper.instance().isLogin()) {

			sql = "select * from " + kMasterTable
					+ " where needLogin in (" + 0 + ","
					+ 1 + ")";
		} else {
			sql = "select * from " + kMasterTable
					+ " where needLogin in (" + 0 + ")";
		}
		sql += " and member_id=" + MemberWrapper.instance().getId();

		try{
			Cursor c = getDb().rawQuery(sql,null);
			if(null != c){
				// One Api object is reused for every master row, with its ns and name overwritten
				// on each pass.
				Api cp = new Api();
				if(c.moveToFirst()){
					do{
						String master_api_name = "";
						int pendingType = 0;
						
						master_api_name = c.getString(c
								.getColumnIndex("api_name"));
						pendingType = c.getInt(c.getColumnIndex("seq"));
						cp.ns = c.getString(c
								.getColumnIndex("cp_api_ns"));
						cp.name = c
								.getString(c.getColumnIndex("cp_api_name"));
						
						StringBuilder sbd = new StringBuilder();
						sbd.append("select * from " + kDetailTable
								+ " where pendingType=" + pendingType);

						Cursor d = null;
						try{
							d = getDb().rawQuery(sbd.toString(),null);
							if(null != d){
								if(d.moveToFirst()){
									do{
										// Each detail row has its own try, so one failing row is
										// logged and the remaining rows are still sent.
										try{
										int seq = 0;
										seq = d.getInt(d.getColumnIndex("seq"));
										String postFields = d.getString(d
												.getColumnIndex("fields"));
										String method = d.getString(d
												.getColumnIndex("method"));
										String url = d.getString(d.getColumnIndex("url"));
										String strOptions = d.getString(d.getColumnIndex("options"));
										Map<String, Object> options = JsonUtils.json2map(strOptions);
								
										HttpWrapper wr = new HttpWrapper(url);
										
										wr.setMethod(method);
										wr.addPostJsonMap(postFields);
										wr.setOptions(options);
								
										wr.sendRequest();
										// A failed send leaves the row unflagged, so it stays
										// queued for the next run.
										if (!wr.isError()) {
											//标记为已发送，稍后统一删除
											getDb().execSQL("update " + kDetailTable
													+ " set deleted=1 where seq=" + seq);
											setCacheProxyExpire(cp);//请求成功后，将相关缓存设置成过期
										}
										}catch(Exception e){
											Logger.w(TAG,"APF"+e.getMessage());
										}
									}while(d.moveToNext());
								}else{
									sbd = new StringBuilder();
									sbd.append("delete from "
											+ kMasterTable + " where seq="
											+ pendingType);
									getDb().execSQL(sbd.toString());
									
								}
							}
						}catch(Exception e){
							Logger.w(TAG,"APF"+e.getMessage());
						}finally{
							if(null != d){
								d.close();
							}
						}
					}while(c.moveToNext());
				}
				c.close();
			}
		}catch(Exception e){
			Logger.w(TAG,"APF"+e.getMessage());
		}
		// This purge sits outside any try, so an SQL error here propagates to the caller.
		getDb().execSQL("delete from " + kDetailTable
				+ " where deleted=1");//删除已经被标记为1的数据
		try{
			Cursor c = getDb().rawQuery("select count(*) from "
					+ kDetailTable + " where deleted=1",null);
			if(null != c){
				if(c.moveToFirst()){
					if(c.getInt(0) == 0){
						c.close();
						return true;
					}
				}
				c.close();
			}
		}catch(Exception e){
			Logger.w(TAG,"APF"+e.getMessage());
		}
		return false;
	}

	// 将相关缓存设置成过期
	public void setCacheProxyExpire() {
		
		setCacheProxyExpire(getRelateCacheApi());
	}
	public void setCacheProxyExpire(Api cacheProxyApi) {//根据Api对象将缓存设置成过期
		
		CacheProxyDb.instance().setExpireForApi(cacheProxyApi);
	}

	public String sendRequest(IHttpClientInterface client) {
		
		return sendRequest(client, getReferenceType());
	}
	/**
	 * A fresh UUID becomes the detail key. The method returns null after a successful send, or
	 * that key when the request was queued, either because login is required and missing or
	 * because the send reported an error.
	 */
	public String sendRequest(IHttpClientInterface client,
			String referenceStr) {
		String key = UUID.randomUUID().toString();
		if (isNeedLogin() && !MemberWrapper.instance().isLogin()) {//需要登录但尚未登录时挂起
			savePendingRequest(client, key, referenceStr);
			return key;
		}
		client.sendRequest();
		if(client.isError()){
			savePendingRequest(client, key, referenceStr);//挂起请求
			return key;
		}

		// Only reached on success. It expires the related cache api that was set on this instance.
		setCacheProxyExpire();//将相关缓存设置成过期
		return null;
	}

	public interface HttpComplete {
		void completion(HttpWrapper wrapper);
	}
}
