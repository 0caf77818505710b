/*
 * Builds REST requests for a content service and turns the replies into Dentry objects, lists or
 * download links. getById, getByPath, deleteById, deleteByPath and copyByUrl pass either an id or
 * a path into shared private helpers. Each helper builds its URL from the HostUtils host, attaches
 * credentials and sends the request through CsRequest. Each helper asks IGetToken first and uses
 * IGetSession only when no token provider is given; with neither, the request carries no
 * credentials. Static state is the singleton and the sdp app id, whose header is registered
 * globally on CsRequest next to the sdk-version header that initialize adds.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.security.Base64;
import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.content.obj.utils.CensorWordUtil;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.content.obj.utils.UrlUtils;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public final class CSObjectManager {

	private static final String TAG = "CSObjectManager";
	private static volatile CSObjectManager instance;

	/**
	 * Last value given to setSdpAppId, kept in a field so getSdpAppId can report it apart from the
	 * registered header.
	 */
	private static String SSdpAppId;

	public static String getSdpAppId() {
		return SSdpAppId;
	}

	/**
	 * Stores the id and, only when it is non-empty, registers it as a global sdp-app-id header on
	 * CsRequest; an empty or null id just updates the field.
	 */
	public static void setSdpAppId(String sdpAppId) {
		SSdpAppId = sdpAppId;
		if (!TextUtils.isEmpty(sdpAppId)) {
			Header headerx = new BasicHeader("sdp-app-id", sdpAppId);
			CsRequest.addRequestGlobalHeader(headerx);
		}
	}

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner one stops two threads that both saw null from creating two instances.
	 */
	protected static CSObjectManager getInstance() {
		// 加入volatile关键字来保证此静态实例的多线程读写顺序性
		if (instance == null) {
			synchronized (CSObjectManager.class) {
				if (instance == null) {
					instance = new CSObjectManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Initializes CsBaseManager with a null argument, then registers Const.SDK_VERSION as a global
	 * sdk-version request header.
	 */
	public static void initialize() {
		CsBaseManager.initialize(null);
		CsRequest.addRequestGlobalHeader(new BasicHeader("sdk-version", Const.SDK_VERSION));
	}

	public static void onDestroy() {
		CsBaseManager.onDestroy();
	}

	/**
	 * Delegates to copy, with serviceName used as the destination service; its result and
	 * exceptions are those of copy.
	 */
	protected Dentry copyByUrl(String serviceName, String dstPath, int scope, IGetToken getToken, IGetSession getSession,
			String srcUrl) throws Exception {
		return copy(serviceName, dstPath, scope, getToken, getSession, srcUrl);
	}

	/**
	 * Passes a null path, so delete builds the dentries/{id} URL and asks for a DELETE_ID token.
	 */
	protected void deleteById(String serviceName, String dentryId, IGetToken getToken, IGetSession getSession) throws Exception {
		delete(serviceName, null, dentryId, getToken, getSession);
	}

	/**
	 * Passes a null id, so delete targets static{path} and asks for a DELETE_PATH token.
	 */
	protected void deleteByPath(String serviceName, String path, IGetToken getToken, IGetSession getSession) throws Exception {
		delete(serviceName, path, null, getToken, getSession);
	}

	/**
	 * Passes a null path, so get uses dentries/{id} and a READ_ID token.
	 */
	protected Dentry getById(String serviceName, String dentryId, IGetToken getToken, IGetSession getSession) throws Exception {
		return get(serviceName, null, dentryId, getToken, getSession);
	}

	/**
	 * Passes a null id, so get uses dentries/actions/get with the encoded path and a READ_PATH
	 * token.
	 */
	protected Dentry getByPath(String serviceName, String path, IGetToken getToken, IGetSession getSession) throws Exception {
		return get(serviceName, path, null, getToken, getSession);
	}

    /**
     * 根据cs下载地址获取直接下载地址
     *
     * @param serviceName
     * @param csUrl
     * @return url
     * @throws Exception
     */
    protected String getDirectUrlByCsUrl(String serviceName, String csUrl) throws Exception {
        // serviceName is appended before any rewriting, so it stays in the download form but is
        // cut off in the static form, which keeps only the text up to the first '?'.
        csUrl += "&serviceName=" + serviceName;
        String directUrl = null;
        int downLoadIndex = csUrl.indexOf("/download");
        // Download form: every '/download' becomes '/download/actions/direct' and the rest of the
        // query is kept.
        if (downLoadIndex > 0) {
            directUrl = csUrl.replaceAll("/download", "/download/actions/direct");
        }
        if (csUrl.indexOf("/static/") > 0) {
            int versionIndex = csUrl.indexOf("v0.1");
            int staticIndex = csUrl.indexOf("/static/");
            String start = csUrl.substring(0, versionIndex);
            // 跳过"v0.1/"，取到"/static/"之前的部分作为session
            String ssid = csUrl.substring((versionIndex + 5), staticIndex);
            // 保留路径开头的"/"
            String end = csUrl.substring((staticIndex + 7), csUrl.indexOf("?"));
            directUrl = start + "v0.1/download/actions/direct" + "?path=" + end + "&session=" + ssid;
        }
        // Null when csUrl has neither '/download' nor '/static/' past its first character.
        return directUrl;
    }

	/**
	 * 将srcUrl对应的资源复制到dstPath
	 * @return 参见{@link Dentry}
	 * @throws Exception
	 */
	private static Dentry copy(String dstServiceName, String dstPath, int scope, IGetToken getToken,
			IGetSession getSession, String srcUrl) throws Exception {
		// These checks run before any network call: an empty service, an empty path, a path with
		// sensitive words or an empty source URL each end the call with an Exception.
		if (TextUtils.isEmpty(dstServiceName)) {
			throw new Exception("dstServiceName is not be null");
		}

		if (TextUtils.isEmpty(dstPath)) {
			throw new Exception("dstPath is not be null");
		}

		if (CensorWordUtil.isPathContainSensitive(dstPath)) {
			throw new Exception("name contains sensitive words");
		}

		if (TextUtils.isEmpty(srcUrl)) {
			throw new Exception("srcUrl is not be null");
		}

		// The source URL travels Base64-encoded. tokenParams uses this encoded form as is, while
		// the request URL URL-encodes it once more.
		srcUrl = Base64.encode(srcUrl);
		String mode = "rename";
		// tokenParams leaves out the destination path, which getToken receives as its own
		// argument.
		String tokenParams = Const.KEY_SERVICE_NAME + "=" + dstServiceName + "&" + Const.KEY_SCOPE + "=" + scope + "&srcUrl=" + srcUrl + "&mode=" + mode;
		String requestUrl = HostUtils.getApiHost(dstServiceName, "${ContentBaseUrl}") +
				"dentries/actions/copy?" + Const.KEY_PATH + "=" + Utils.urlEncode(dstPath) + "&" + Const.KEY_SERVICE_NAME + "=" + dstServiceName +
			"&"+ Const.KEY_SCOPE +"="+ scope + "&srcUrl=" + Utils.urlEncode(srcUrl) + "&mode=" + mode;

		// A token provider takes precedence over a session. Token, policy and dateTime must all be
		// non-empty or the copy fails before sending, and only dateTime is URL-encoded in the
		// query.
		if (getToken != null) {
			TokenInfo tokenInfo = getToken.getToken(IGetToken.TokenType.COPY, dstPath, null, tokenParams);
			if (tokenInfo == null) {
				throw new Exception("tokenInfo must not be null");
			}

			if (tokenInfo.token == null || tokenInfo.token.equals("")) {
				throw new Exception("token must not be null");
			}

			if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
				throw new Exception("policy must not be null");
			}

			if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
				throw new Exception("date_time must not be null");
			}

			requestUrl += "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime);
		} else if (getSession != null) {
			requestUrl += "&session=" + getSession.getSession();
		}

		CsRequest request = new CsRequest(requestUrl);
		final String result = request.request(1);

		JSONObject resultJson = null;
		// A reply that is not JSON is only logged and yields null, not an exception.
		try {
			resultJson = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (resultJson == null) {
			return null;
		}

		// A reply carrying dentry_id is mapped to a Dentry; a mapping IOException is only logged
		// and falls through to null.
		if (resultJson.has("dentry_id")) {
			try {
				return JsonUtils.json2pojo(result, Dentry.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (resultJson.has("code")) {
			try {
				throw new Exception(resultJson.get("code").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached for replies with neither field, or when mapping failed.
		return null;
	}

	private final void delete(String serviceName, String path, String dentryId, IGetToken getToken,
                              IGetSession getSession) throws Exception {
		// At least one of id and path is needed. When both are given the id wins, both for the URL
		// and for the token type.
		if (TextUtils.isEmpty(dentryId) && TextUtils.isEmpty(path)) {
			throw new Exception("dentryId、 path must not all be null");
		}

		// Only the service name goes into the token parameters; the id or path is passed to
		// getToken separately.
		String tokenParams = Const.KEY_SERVICE_NAME + "=" + serviceName;
		String requestUrl = null;
		if (!TextUtils.isEmpty(dentryId)) {
			requestUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") +
					"dentries/" + dentryId + "?" + Const.KEY_SERVICE_NAME + "=" + serviceName;
		} else if (!TextUtils.isEmpty(path)) {
			// The path is appended right after 'static' without URL encoding, so '/a/b.txt' yields
			// 'static/a/b.txt'.
			requestUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") +
					"static" + path + "?" + Const.KEY_SERVICE_NAME + "=" + serviceName;
		}

		// Same credential rules as copy: a token provider takes precedence and its three fields
		// are all required; otherwise the session is used if present.
		if (getToken != null) {
			TokenInfo tokenInfo = null;
			if (!TextUtils.isEmpty(dentryId)) {
				tokenInfo = getToken.getToken(IGetToken.TokenType.DELETE_ID, null, dentryId, tokenParams);
			} else if (!TextUtils.isEmpty(path)) {
				tokenInfo = getToken.getToken(IGetToken.TokenType.DELETE_PATH, path, null, tokenParams);
			}

			if (tokenInfo == null) {
				throw new Exception("tokenInfo must not be null");
			}

			if (tokenInfo.token == null || tokenInfo.token.equals("")) {
				throw new Exception("token must not be null");
			}

			if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
				throw new Exception("policy must not be null");
			}

			if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
				throw new Exception("date_time must not be null");
			}

			requestUrl += "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime);
		} else if (getSession != null) {
			requestUrl += "&session=" + getSession.getSession();
		}

		CsRequest request = new CsRequest(requestUrl);
		// The reply body is ignored, so the method returns normally unless a check above or the
		// request itself throws.
		request.request(3);
	}

    /**
     * 供 getById和getByPath调用
     */
	private final Dentry get(String serviceName, String path, String dentryId, IGetToken getToken,
                              IGetSession getSession) throws Exception {
		// Unlike delete, the path form calls dentries/actions/get and URL-encodes the path as a
		// query parameter.
		if (TextUtils.isEmpty(dentryId) && TextUtils.isEmpty(path)) {
			throw new Exception("dentryId、 path must not all be null");
		}

		String requestUrl = null;
		if (!TextUtils.isEmpty(dentryId)) {
			requestUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") +
					"dentries/" + dentryId + "?" + Const.KEY_SERVICE_NAME + "=" + serviceName;
		} else if (!TextUtils.isEmpty(path)) {
			requestUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") +
					"dentries/actions/get?" + Const.KEY_PATH + "=" + Utils.urlEncode(path) + "&" + "serviceName=" + serviceName;
		}

		// Token parameters hold only serviceName; the id or path goes to getToken under READ_ID or
		// READ_PATH.
		if (getToken != null) {
			TokenInfo tokenInfo = null;
			if (!TextUtils.isEmpty(dentryId)) {
				tokenInfo = getToken.getToken(IGetToken.TokenType.READ_ID, null, dentryId, Const.KEY_SERVICE_NAME + "=" + serviceName);
			} else if (!TextUtils.isEmpty(path)) {
				tokenInfo = getToken.getToken(IGetToken.TokenType.READ_PATH, path, null, Const.KEY_SERVICE_NAME + "=" + serviceName);
			}

			if (tokenInfo == null) {
				throw new Exception("tokenInfo must not be null");
			}

			if (tokenInfo.token == null || tokenInfo.token.equals("")) {
				throw new Exception("token must not be null");
			}

			if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
				throw new Exception("policy must not be null");
			}

			if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
				throw new Exception("date_time must not be null");
			}

			requestUrl += "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime);
		} else if (getSession != null) {
			requestUrl += "&session=" + getSession.getSession();
		}

		CsRequest request = new CsRequest(requestUrl);
		final String result = request.request(0);

		JSONObject json;
		try {
			// Unlike copy, a non-JSON reply is an error, and the raw body becomes the exception
			// message.
			json = new JSONObject(result);
		} catch (JSONException e1) {
			throw new Exception("result=" + result);
		}

		// A dentry whose name contains sensitive words is refused with an Exception. Only
		// IOException is caught here, so that Exception reaches the caller, while a mapping
		// IOException is logged and gives null.
		if (json.has("dentry_id")) {
			try {
				Dentry dentry = JsonUtils.json2pojo(result, Dentry.class);
				if(dentry != null && CensorWordUtil.isContainSensitive(dentry.getName())){
					throw new Exception("dentry contains sensitive words!");
				}
				return dentry;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (json.has("code")) {
			try {
				throw new Exception(json.get("code").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Delegates to getList with the same arguments.
	 */
	protected List<Dentry> list(String serviceName, String path, String filter, String orderby, Integer limit,
          IGetToken getToken, IGetSession getSession) throws Exception {
		return getList(serviceName, path, filter, orderby, limit, getToken, getSession);
	}

	/**
	 * 列出path下的目录项
	 * @return 参见{@link Dentry}
	 * @throws Exception
	 */
	private final List<Dentry> getList(String serviceName, String path, String filter, String orderby, Integer limit,
									   IGetToken getToken, IGetSession getSession) throws Exception {
		// Only the path is required; serviceName is used as given.
		if (TextUtils.isEmpty(path)) {
			throw new Exception("path must not be null");
		}

		String requestUrl = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries?" + Const.KEY_PATH + "=" + Utils.urlEncode(path) +
				"&"+ Const.KEY_SERVICE_NAME  + "=" + serviceName;
		// tokenParams mirrors each optional query parameter without URL encoding, so the token is
		// requested for the raw filter, orderby and limit values.
		String tokenParams = Const.KEY_SERVICE_NAME + "=" + serviceName;

		if (!TextUtils.isEmpty(filter)) {
			requestUrl += "&$filter=" + Utils.urlEncode(filter);
			tokenParams += "&$filter=" + filter;
		}
		if (!TextUtils.isEmpty(orderby)) {
			requestUrl += "&$orderby=" + Utils.urlEncode(orderby);
			tokenParams += "&$orderby=" + orderby;
		}
		// A null, zero or negative limit sends no $limit parameter.
		if (limit != null && limit > 0) {
			requestUrl += "&$limit=" + limit;
			tokenParams += "&$limit=" + limit;
		}
		// Token checks are as in the other requests, using LIST_PATH and the tokenParams built
		// above.
		if (getToken != null) {
			TokenInfo tokenInfo = getToken.getToken(IGetToken.TokenType.LIST_PATH, path, null, tokenParams);
			if (tokenInfo == null) {
				throw new Exception("tokenInfo must not be null");
			}

			if (tokenInfo.token == null || tokenInfo.token.equals("")) {
				throw new Exception("token must not be null");
			}

			if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
				throw new Exception("policy must not be null");
			}

			if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
				throw new Exception("date_time must not be null");
			}

			requestUrl += "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime);
		} else if (getSession != null) {
			requestUrl += "&session=" + getSession.getSession();
		}

		CsRequest request = new CsRequest(requestUrl);
		final String result = request.request(0);

		// The items array of the reply is mapped to Dentry objects. Any item whose name has
		// sensitive words makes the whole call fail with an Exception, which is not caught here.
		try {
			JSONObject jsonObj = new JSONObject(result);
			List<Dentry> items = JsonUtils.json2list(jsonObj.get("items").toString(), Dentry.class);
			if(!CollectionUtils.isEmpty(items)){
			  for(Dentry dentry: items){
			  	if(dentry != null && CensorWordUtil.isContainSensitive(dentry.getName())){
						throw new Exception("dentry name contains sensitive words!");
					}
				}
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
    * 根据dentryId获取下载链接
    *
    * @param serviceName  服务别名
    * @param dentryId dentry的ID
    * @param size 下载图片大小（指定下载为缩略图）
    * @param ext 图片格式
    * @param domain 静态资源域名
    * @param useHttps 是否使用HTTPS
    * @param tokenInfo token
    * @param session session
    * @throws Exception
    * @return 资源路径
    */
    protected String getDownloadUrlByDentryId(String serviceName, String dentryId, int size, String ext, String domain,
                                              boolean useHttps, IGetToken tokenInfo, IGetSession session) throws Exception {
        // Only serviceName and dentryId are checked; the id goes into the URL without encoding.
        if(TextUtils.isEmpty(serviceName)){
            throw new Exception("serviceName must not be null");
        }
        if(dentryId == null || TextUtils.isEmpty(dentryId.toString())){
            throw new Exception("dentryId must not be null");
        }
        // Example: size 120 and ext 'jpg' give call '&size=120&ext=jpg', while a size of 0 or less
        // and an empty ext add nothing. The same string is also appended to the token parameters.
        String call = "";
        if ((size > 0)) {
            call += "&size=" + size;
        }
        if (!TextUtils.isEmpty(ext)) {
            call += "&ext=" + ext;
        }
        String url = "?dentryId=" + dentryId + "&serviceName=" + serviceName + call;

        boolean hasToken = false;
        //是否存在token或session
        if(tokenInfo != null){
            UploadRestDAO clsCallApiDao = new UploadRestDAO();
            if (clsCallApiDao.getServiceConfig(serviceName) == null) {
                throw new Exception("serviceConfig must not be null");
            }

            TokenInfo token_data = tokenInfo.getToken(IGetToken.TokenType.DOWNLOAD_ID, null, dentryId, Const.KEY_SERVICE_NAME + "=" + serviceName + call);
            if (token_data != null && !TextUtils.isEmpty(token_data.token)) {
                // Download links carry policy and expireAt, not the date parameter used by the
                // other requests.
                url = "?dentryId=" + dentryId + "&serviceName=" + serviceName + call + "&token=" + token_data.token + "&policy=" + token_data.policy + "&expireAt=" + token_data.expireAt;
                hasToken = true;
            }
        }
        else if(session != null){
            UUID ssid = session.getSession();
            if(ssid != null && !TextUtils.isEmpty(ssid.toString())){
                url = "?dentryId=" + dentryId + "&serviceName=" + serviceName + call + "&session=" + ssid.toString();
                hasToken = true;
            }
        }

        // hasToken, domain and useHttps go to UrlUtils to build the host part, which is placed
        // before the query built above.
        return UrlUtils.getHostAndUrl(serviceName, hasToken, domain, useHttps) + (url);
    }

    /**
     * 根据文件路径获取下载链接
     *
     * @param serviceName  服务别名
     * @param path 文件路径
     * @param size 下载图片大小（指定下载为缩略图）
     * @param ext 图片格式
     * @param domain 静态资源域名
     * @param useHttps 是否使用HTTPS
     * @param tokenInfo token
     * @param session session
     * @throws Exception
     * @return 资源路径
     */
    protected String getDownloadUrlByPath(String serviceName, String path, int size, String ext, String domain, boolean useHttps,  IGetToken tokenInfo, IGetSession session) throws Exception {
        // Same flow as getDownloadUrlByDentryId, but keyed by path; the size and ext rules are the
        // same.
        if(TextUtils.isEmpty(serviceName)){
            throw new Exception("serviceName must not be null");
        }

        if(TextUtils.isEmpty(path)){
            throw new Exception("path must not be null");
        }

        String call = "";
        if (size > 0) {
            call += "&size=" + size;
        }
        if (!TextUtils.isEmpty(ext)) {
            call += "&ext=" + ext;
        }
        // Encoded once here and reused in every variant of the URL below.
        String encodedPath = Utils.urlEncode(path);
        String url = "?path=" + encodedPath + "&serviceName=" + serviceName + call;

        boolean hasToken = false;
        //是否存在token或session
        if(tokenInfo != null){
            UploadRestDAO clsCallApiDao = new UploadRestDAO();
            if (clsCallApiDao.getServiceConfig(serviceName) == null) {
                throw new Exception("serviceConfig must not be null");
            }

            // Same rules as getDownloadUrlByDentryId, using DOWNLOAD_PATH and the path in place of
            // the id. The token is asked for the plain path; the URL carries it encoded.
            TokenInfo token_data = tokenInfo.getToken(IGetToken.TokenType.DOWNLOAD_PATH, path, null, Const.KEY_SERVICE_NAME + "=" + serviceName + call);
            if (token_data != null && !TextUtils.isEmpty(token_data.token)) {
                url = "?path=" + encodedPath + "&serviceName=" + serviceName + call + "&token=" + token_data.token + "&policy=" + token_data.policy + "&expireAt=" + token_data.expireAt;
                hasToken = true;
            }
        }else if(session != null){
            UUID ssid = session.getSession();
            if(ssid != null && !TextUtils.isEmpty(ssid.toString())){
                url = "?path=" + encodedPath + "&serviceName=" + serviceName + call + "&session=" + ssid.toString();
                hasToken = true;
            }
        }

        return UrlUtils.getHostAndUrl(serviceName, hasToken, domain, useHttps) + (url);
    }
}
