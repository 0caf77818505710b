/*
 * Describes one immutable data-access request (URL, HTTP method, optional JSON body, headers,
 * query parameters, names to encrypt, extra settings kept in extendInfo, cache expiry, sampling
 * flag and tracing ids) and the Builder that assembles it. Callers create a Builder with a
 * context, name, namespace and key field, chain setters, then call build(). build() validates the
 * required values, fills in defaults and turns each DaoHeader.Builder into a finished DaoHeader.
 * newBuilder() goes the other way, seeding a Builder from an existing request so that a variant
 * can be built from it. build() writes its defaults back into the Builder's own fields before
 * creating the request.
 */
package com.nd.smartcan.frame.smtDao;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datalayer.tools.MemberWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Instances come only from Builder.build(), since the constructor is private, so every request has
 * passed build()'s checks.
 */
public final class DaoRequest   {

    private final String method;
    private final String name;
    private final DaoHeader headers;
    private final DaoHeader params;
    private final DaoHeader encrypt;
    private final DaoHeader extendInfo;
    private final boolean languageSensitive;
    private final String mUrl;
    private final Context mContext;
    private final int expireSecond;
    /**
     * After build() this always holds the paging keys __lastseq, __page and __start, plus any
     * names given to addNotCalculate.
     */
    private final List<String> notCalculationUniquenessKeys;
    private final String ns;
    private final JSONObject body;
    private final boolean network;
    private final boolean sampled;
    private final String traceId;
    private final String spanId;
    private final String cacheMode;

    public JSONObject body() {
        return body;
    }



    public String cacheMode() {
        return cacheMode;
    }

    public Context context() {
        return mContext;
    }

    public DaoHeader encrypt() {
        return encrypt;
    }

    public int expireSecond() {
        return expireSecond;
    }

    public DaoHeader extendInfo() {
        return extendInfo;
    }

    public DaoHeader headers() {
        return headers;
    }

    public boolean languageSensitive() {
        return languageSensitive;
    }

    public String method() {
        return method;
    }

    public String name() {
        return name;
    }

    public boolean network() {
        return network;
    }

    /**
     * The uniqueness key list is copied into a new ArrayList in the Builder, so adding keys there
     * leaves this request's list as it is.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<String> notCalculationUniquenessKeys() {
        return notCalculationUniquenessKeys;
    }


    public String ns() {
        return ns;
    }

    public DaoHeader params() {
        return params;
    }

    public boolean sampled() {
        return sampled;
    }

    public String spanId() {
        return spanId;
    }

    public String traceId() {
        return traceId;
    }

    public String url() {
        return mUrl;
    }

    /**
     * Each DaoHeader.Builder becomes a DaoHeader here, and the key list is wrapped with
     * Collections.unmodifiableList, so callers of notCalculationUniquenessKeys() get an exception
     * if they try to add to it.
     */
    private DaoRequest(Builder builder) {
        this.mContext = builder.mContext;
        this.mUrl = builder.mUrl;
        this.ns = builder.ns;
        this.method = builder.method;
        this.headers = builder.headers.build();
        this.name = builder.name;
        this.languageSensitive = builder.languageSensitive;
        this.extendInfo = builder.extendInfo.build();
        this.body = builder.body;
        this.encrypt = builder.encrypt.build();
        this.notCalculationUniquenessKeys = Collections.unmodifiableList(builder.notCalculationUniquenessKeys);
        this.expireSecond = builder.expireSecond;
        this.params = builder.params.build();
        this.network = builder.network;
        this.sampled = builder.sampled;
        this.traceId = builder.traceId;
        this.spanId = builder.spanId;
        this.cacheMode = builder.cacheMode;
    }


    public static final class Builder {

        private String method;
        private String name;
        private DaoHeader.Builder headers;
        private DaoHeader.Builder params;
        private DaoHeader.Builder encrypt;
        private DaoHeader.Builder extendInfo;
        private boolean languageSensitive;
        private Context mContext;
        private String mUrl;
        private int expireSecond;
        private String ns;
        private JSONObject body;
        private final List<String> notCalculationUniquenessKeys;
        private boolean network;
        private boolean sampled;
        private String traceId;
        private String spanId;
        private String cacheMode;

        /**
         * Package-private and reached through DaoRequest.newBuilder(). Because name and ns were
         * already dot-replaced by the earlier build(), building again leaves them the same.
         */
        Builder(DaoRequest request) {
            this.mUrl = request.mUrl;
            this.method = request.method;
            this.mContext = request.mContext;
            this.ns = request.ns;
            this.headers = request.headers.newBuilder();
            this.name = request.name;
            this.languageSensitive = request.languageSensitive;
            this.extendInfo = request.extendInfo.newBuilder();
            this.body = request.body;
            this.encrypt = request.encrypt.newBuilder();
            notCalculationUniquenessKeys = new ArrayList<>();
            notCalculationUniquenessKeys.addAll(request.notCalculationUniquenessKeys);
            this.expireSecond = request.expireSecond;
            this.params = request.params.newBuilder();
            this.network = request.network;
            this.sampled = request.sampled;
            this.traceId = request.traceId;
            this.spanId = request.spanId;
            this.cacheMode = request.cacheMode;
        }
        /**
         * Starts a GET request with empty headers, params, encrypt and extendInfo, and with
         * sampling on. _keyword becomes the keyField entry only when it has non-blank text;
         * otherwise build() throws unless keyField(...) is called later. No URL is set here, so
         * url(...) must be called before build().
         */
        public Builder(Context _c, String _name, String _ns, String _keyword) {
            this.mContext = _c;
            this.method = "GET";
            this.headers = new DaoHeader.Builder();
            this.extendInfo = new DaoHeader.Builder();
            this.encrypt = new DaoHeader.Builder();
            notCalculationUniquenessKeys = new ArrayList<>();
            this.name = _name;
            this.ns = _ns;
            if (_keyword!=null && _keyword.trim().length() > 0) {
                this.addExtendInfo("keyField", _keyword);
            }
            this.params = new DaoHeader.Builder();
            this.sampled = true;
        }
        /**
         * Same defaults as the four-argument constructor. uniqKey is stored only when keyField is
         * non-blank and uniqKey is non-empty; for example, keyField "id" with uniqKey "" stores
         * just keyField.
         */
        public Builder(Context context, String name, String ns, String keyField, String uniqKey) {
            this.mContext = context;
            this.method = "GET";
            this.headers = new DaoHeader.Builder();
            this.extendInfo = new DaoHeader.Builder();
            this.encrypt = new DaoHeader.Builder();
            notCalculationUniquenessKeys = new ArrayList<>();
            this.name = name;
            this.ns = ns;
            if (keyField!=null && keyField.trim().length() > 0) {
                this.addExtendInfo("keyField", keyField);
                if(!TextUtils.isEmpty(uniqKey) && keyField.trim().length() > 0){
                    addExtendInfo("uniqKey",uniqKey);
                }
            }
            this.params = new DaoHeader.Builder();
            this.sampled = true;
        }


        /**
         * Public constructors start this flag at true.
         */
        public Builder X_B3_Sampled(boolean sampled) {
            this.sampled = sampled;
            return this;
        }

        /**
         * Cookies are written into the header builder through DaoUtils; a null name or value is
         * ignored without any error.
         */
        public Builder addCookie(String name,String value) {
            if( name != null && value != null ) {
                DaoUtils.addNewCookie(headers,name,value);
            }
            return this;
        }

        /**
         * The name is used as both key and value; for example, addEncrypt("pwd") stores pwd=pwd.
         */
        public Builder addEncrypt(String name) {
            this.encrypt.add(name,name);
            return this;
        }


        public Builder addExtendInfo(String key,String value) {
            this.extendInfo.add(key,value);
            return this;
        }

        public Builder addHeader(String name,String value) {
            this.headers.add(name,value);
            return this;
        }

        /**
         * 添加参数
         */
        public Builder addParam(String name,String value) {
            this.params.add(name,value);
            return this;
        }

        /**
         * Stored in extendInfo under _maf_user_agent, not as an HTTP header.
         */
        public Builder addUserAgent(String userAgent) {
            return addExtendInfo("_maf_user_agent",userAgent);
        }


        /**
         * Validation comes first: a missing URL, context or keyField throws IllegalStateException
         * before any default is written. The defaults that follow are written into this Builder's
         * fields, so a second build() call starts from them.
         */
        public DaoRequest build() {
            if (mUrl == null) {
                throw new IllegalStateException("mUrl == null");
            }

            if (this.mContext == null) {
                throw new IllegalStateException("构造函数传入的上下文句柄不能为空");
            }

            if (this.extendInfo.get("keyField") == null) {
                throw new IllegalStateException("构造函数传入的keyField不能为空");
            }


            // Each paging key is added at most once; the contains checks stop a repeated build()
            // from adding it twice.
            if (!notCalculationUniquenessKeys.contains("__lastseq")) {
                notCalculationUniquenessKeys.add("__lastseq");
            }
            if (!notCalculationUniquenessKeys.contains("__page")) {
                notCalculationUniquenessKeys.add("__page");
            }
            if (!notCalculationUniquenessKeys.contains("__start")) {
                notCalculationUniquenessKeys.add("__start");
            }

            // _pageSize is added only when extendInfo holds exactly the string "true" under
            // incrementMode. TextUtils.equals handles null, so a missing entry just skips this
            // step.
            if (extendInfo != null && TextUtils.equals(extendInfo.get("incrementMode"),  "true") && !notCalculationUniquenessKeys.contains("_pageSize")) {
                notCalculationUniquenessKeys.add("_pageSize");
            }

            // Zero or negative expiry falls back to 600; for example, expireSecond(-5) builds a
            // request with 600.
            if (expireSecond <= 0) {
                expireSecond = 600;
            }

            // 增加默认的开启优化DNS解析
            if (extendInfo == null) {
                extendInfo = new DaoHeader.Builder();
                extendInfo.add("open_optimizedns", "true");
            } else if (extendInfo.get("open_optimizedns") == null) {
                extendInfo.add("open_optimizedns", "true");
            }

            // Dots become underscores; for example, "org.user" becomes "org_user". Null values
            // stay null.
            if (ns != null) {
                ns = ns.replace(".", "_");
            }
            if (name != null) {
                name = name.replace(".", "_");
            }

            // When the URL holds the ${__page} or ${__count} placeholder, the matching param value
            // is copied into extendInfo as page or pageSize, unless extendInfo already has a
            // non-empty value there. For example, a URL ending "?p=${__page}" with param __page=3
            // and no page entry yields extendInfo page=3.
            if(params!=null && params.namesAndValues.size()>0){
                if (mUrl.contains("${__page}")) {
                    String pageValue=params.get("__page");
                    if(!TextUtils.isEmpty(pageValue) && TextUtils.isEmpty(extendInfo.get("page")) ){
                        extendInfo =extendInfo.add("page", pageValue);
                    }
                }
                if (mUrl.contains("${__count}")) {
                    String pageSizeValue=params.get("__count");
                    if(!TextUtils.isEmpty(pageSizeValue) && TextUtils.isEmpty(extendInfo.get("pageSize") )){
                        extendInfo =extendInfo.add("pageSize", pageSizeValue);
				    }
                }
            }

            // 如果尚未增加Pinpoint的相关请求，则增加之
            {
                // Ids are generated only when no traceId is set, so a Builder from newBuilder()
                // keeps the ids of the request it came from and does not rewrite the Pinpoint
                // headers.
                if (TextUtils.isEmpty(traceId)) {
                    traceId = ClientResourceUtils.getPinpoint_TraceID();
                    spanId = ClientResourceUtils.getPinpoint_SpanID();

                    headers.set("Pinpoint-TraceID", traceId);
                    headers.set("Pinpoint-SpanID", spanId);

                    final String pinpoint_proxy_app = ClientResourceUtils.getPinpoint_ProxyApp(ClientResource.getAppName());
                    headers.set("Pinpoint-ProxyApp", pinpoint_proxy_app);
                }
            }
            // 未指定用户id时，使用当前用户的id
            if (extendInfo.get("member_id") == null) {
                addExtendInfo("member_id", MemberWrapper.instance().getId());
            }

            return new DaoRequest(this);
        }

        public Builder cacheMode(String cacheMode) {
            this.cacheMode = cacheMode;
            return this;
        }

        /**
         * Stores the application context of the one passed, not the context itself; null leaves
         * the current value in place.
         */
        public Builder context(Context context) {
            if (context != null) {
                this.mContext = context.getApplicationContext();
            }
            return this;
        }

        /**
         * Passes an empty JSONObject rather than null, so method() throws if DaoUtils does not
         * permit a body for DELETE.
         */
        public Builder delete() {
            return delete(new JSONObject());
        }

        public Builder delete(@Nullable JSONObject body) {
            return method("DELETE",body);
        }

        /**
         * Replaces the whole encrypt set with a builder made from the given DaoHeader; names added
         * earlier through addEncrypt are dropped.
         */
        public Builder encrypt(DaoHeader encrypt) {
            this.encrypt = encrypt.newBuilder();
            return this;
        }

        public Builder expireSecond(int expireSecond) {
            this.expireSecond = expireSecond;
            return this;
        }

        public Builder extendInfo(String key,String value) {
            this.extendInfo.set(key,value);
            return this;
        }

        /**
         * Replaces all of extendInfo, including the keyField and uniqKey set by the constructor,
         * so build() then throws unless the new DaoHeader has keyField.
         */
        public Builder extendInfo(DaoHeader extendInfo) {
            this.extendInfo = extendInfo.newBuilder();
            return this;
        }

        public Builder get() {
            return method("GET",null);
        }

        public Builder head() {
            return method("HEAD",null);
        }

        public Builder header(String name,String value) {
            this.headers.set(name,value);
            return this;
        }

        /**
         * Replaces the header builder, which drops any headers and cookies added earlier.
         */
        public Builder headers(DaoHeader headers) {
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder keyField(String keyField) {
            return addExtendInfo("keyField",keyField);
        }

        public Builder lastSeq(String lastSeq) {
            return addExtendInfo("lastSeq",lastSeq);
        }

        /**
         * The int is turned into its decimal string; for example, 42 becomes "42".
         */
        @Deprecated
        public Builder memberId(int id) {
            return addExtendInfo("member_id",id + "");
        }

        public Builder memberId(String id) {
            return addExtendInfo("member_id",id);
        }

        /**
         * Checks run in order: a null method throws NullPointerException, an empty one throws
         * IllegalArgumentException, then the body is checked against the DaoUtils rules for that
         * method. get() and head() pass a null body, so they throw only if DaoUtils requires one.
         */
        public Builder method(String method,@Nullable JSONObject body) {
            Objects.requireNonNull(method, "method == null");
            if (method.length() == 0) {
                throw new IllegalArgumentException("method.length() == 0");
            }
            if (body != null && !DaoUtils.permitsRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && DaoUtils.requiresRequestBody(method)) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder openOptimizeDns(boolean open){
            return addExtendInfo("open_optimizedns", open + "");
        }
        public Builder param(String name,String value) {
            this.params.set(name,value);
            return this;
        }

        /**
         * Replaces the params builder, dropping params added earlier, which also affects the page
         * and pageSize copying in build().
         */
        public Builder params(DaoHeader params) {
            this.params = params.newBuilder();
            return this;
        }

        public Builder patch(JSONObject body) {
            return method("PATCH",body);
        }

        public Builder post(JSONObject body) {
            return method("POST",body);
        }

        public Builder put(JSONObject body) {
            return method("PUT",body);
        }

        public Builder removeHeader(String name){
            this.headers.removeAll(name);
            return this;
        }

        public Builder removeParam(String name){
            this.params.removeAll(name);
            return this;
        }

        /**
         * Sets the body without the checks that method(...) applies, and leaves the method
         * unchanged.
         */
        public Builder setBody(JSONObject body) {
            this.body = body;
            return this;
        }

        /**
         * Stored as "true" or "false" under _maf_no_authorization in extendInfo.
         */
        public Builder setCleanAuth(boolean clean) {
            return addExtendInfo("_maf_no_authorization",clean + "");
        }

        public Builder setLanguageSensitive(boolean languageSensitive) {
            this.languageSensitive = languageSensitive;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNetwork(boolean network) {
            this.network = network;
            return this;
        }

        public Builder setNs(String ns) {
            this.ns = ns;
            return this;
        }

        public Builder setSelfDbName(String _dbName) {
            return addExtendInfo("dbName",_dbName);
        }

        public Builder sortField(String sortField) {
            return addExtendInfo("sortField",sortField);
        }

        public Builder uniqKeyField(String keyField) {
            return addExtendInfo("uniqKey",keyField);
        }

        public Builder url(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder incrementMode(boolean incrementMode) {
            return this;
        }




        /**
         * Null keys are ignored. Duplicates are not checked here, unlike the paging keys that
         * build() adds.
         */
        public Builder addNotCalculate(String key) {
            if(key!=null) {
                notCalculationUniquenessKeys.add(key);
            }
            return this;
        }
    }
}
