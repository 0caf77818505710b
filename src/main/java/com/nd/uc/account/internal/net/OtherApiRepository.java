/*
 * Wraps several unrelated REST calls (agreements, areas, cloud-storage tokens, server time and
 * third-party proxy hosts). Each method builds its own ClientResource from a URL template, binds
 * its ${...} placeholders and adds fields, headers or options. It then issues one GET, POST or
 * PUT. Apart from the log tag, the methods share no state, so they can be called in any order.
 * Every caught failure is rethrown as NdUcSdkException through ExceptionUtil, though only some
 * methods log it first. getChildAreas is the one method that goes through GetChildAreasDao instead
 * of building a ClientResource directly.
 */
package com.nd.uc.account.internal.net;

import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Agreement;
import com.nd.uc.account.bean.Area;
import com.nd.uc.account.bean.CsToken;
import com.nd.uc.account.internal.bean.entity.AgreementInternal;
import com.nd.uc.account.internal.bean.entity.AreaInternal;
import com.nd.uc.account.internal.bean.entity.CsTokenInternal;
import com.nd.uc.account.internal.bean.response.auth.ServerTimeResponse;
import com.nd.uc.account.internal.bean.response.auth.ThirdPlatTypeResponse;
import com.nd.uc.account.internal.bean.response.other.ResponseAgreementDetailList;
import com.nd.uc.account.internal.bean.response.other.ResponseAreaList;
import com.nd.uc.account.internal.net.request.other.GetChildAreasDao;
import com.nd.uc.account.internal.util.AuthUtil;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其它服务接口
 */
public class OtherApiRepository {

    private static final String TAG = "OtherApiRepository";

    /**
     * 获取协议内容
     *
     * @param appId    应用id
     * @param language 语言
     * @param agType   协议类型
     * @throws NdUcSdkException
     */
    public AgreementInternal getAgreement(String appId, String language, String agType) throws NdUcSdkException {
        // Only app_id, language and ag_type are bound here. ${AgreementBaseUrl} is left for
        // ClientResource to resolve, and client_type is fixed to a in the query string.
        ClientResource clientResource = new ClientResource("${AgreementBaseUrl}/v2.1/agreement/${app_id}/language/${language}?ag_type=${ag_type}&client_type=a");
        clientResource.bindArgument("app_id", appId);
        clientResource.bindArgument("language", language);
        clientResource.bindArgument("ag_type", agType);

        Map<String, Object> option = new HashMap<>();
        // Puts the _maf_no_authorization option, set to true, on this request. getThirdProxyHost
        // gets its options from AuthUtil.getNoAuthOption() instead.
        option.put("_maf_no_authorization", true);
        clientResource.setOptions(option);

        try {
            // The response is mapped straight to AgreementInternal. Only ResourceException is
            // caught, so other runtime failures propagate unchanged.
            return clientResource.get(AgreementInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }


    /**
     * 批量获取区域信息
     * @param items   区域id列表
     * @param options 预留
     * @throws NdUcSdkException
     */
    public List<? extends Area> getAreaList(List<String> items, Map<String, Object> options) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/areas/actions/batch");

        Map<String, List<String>> params = new HashMap<>();
        // The id list goes into the POST body under the items key. A null or empty list is passed
        // on as is, with no check here.
        params.put("items", items);

        clientResource.addField(params);
        try {
            ResponseAreaList responseAreaList = clientResource.post(ResponseAreaList.class);
            // Returns null when the response maps to null, whereas getChildAreas returns an empty
            // list in that case. Callers must handle both.
            return responseAreaList == null ? null : responseAreaList.getItems();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 获取子区域列表
     *
     * @param parentId       父区域id
     * @param offset         分页
     * @param limit          分页
     * @param options        预留
     * @throws NdUcSdkException
     */
    public List<AreaInternal> getChildAreas(String parentId, int offset, int limit, Map<String, Object> options) throws NdUcSdkException {
        GetChildAreasDao getChildAreasDao = new GetChildAreasDao();
        try {
            // Paging is delegated to the DAO with offset and limit exactly as given. The options
            // map is not read.
            ResponseAreaList responseAreaList = getChildAreasDao.get(parentId, offset, limit);
            // On a null response the result is Collections.emptyList(), which callers cannot add
            // to.
            return responseAreaList == null ? Collections.<AreaInternal>emptyList() : responseAreaList.getItems();
        } catch (DaoException e) {
            e.printStackTrace();
            Logger.w(TAG, e.getMessage());
            // DaoException goes through the same converter as the ResourceException paths, after a
            // stack trace and a warning log.
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 换取云存储token
     *
     * @param tokenType cs_token类型
     * @param path      文件路径
     * @param dentryId  文件dentry_id
     * @param expiresAt token过期时间
     * @param params    params
     * @throws NdUcSdkException
     */
    public CsToken getCsToken(String tokenType, String path, String dentryId, String expiresAt, String params) throws NdUcSdkException {

        ClientResource clientResource = new ClientResource("${BaseUrl}/cs_token");

        // token_type is always sent. path, dentry_id and expires_at are sent only when non-empty,
        // so null and "" behave the same for them.
        clientResource.addField("token_type", tokenType);

        if (!TextUtils.isEmpty(path)) {
            clientResource.addField("path", path);
        }

        if (!TextUtils.isEmpty(dentryId)) {
            clientResource.addField("dentry_id", dentryId);
        }

        if (!TextUtils.isEmpty(expiresAt)) {
            clientResource.addField("expires_at", expiresAt);
        }

        // params is added without the emptiness check used for the fields above, so it is sent
        // whatever its value.
        clientResource.addField("params", params);

        try {
            return clientResource.post(CsTokenInternal.class);
        } catch (ResourceException e) {
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 获取已阅读的协议列表
     *
     * @param agLang 协议语言
     * @param agType 协议类型
     * @throws NdUcSdkException
     */
    public ResponseAgreementDetailList getHaveReadAgreementDetailList(String agLang, String agType) throws NdUcSdkException {
        ClientResource client = new ClientResource("${AgreementBaseUrl}/v2.1/agreement/actions/ag_lang/${ag_lang}/last_read?ag_type=${ag_type}");
        client.bindArgument("ag_lang", agLang);
        client.bindArgument("ag_type", agType);
        // Sets the UCMafAuthenticationTypeKey header to org, the same header
        // setAgreementDetailListHaveRead sends.
        client.addHeader("UCMafAuthenticationTypeKey", "org");
        try {
            return client.get(ResponseAgreementDetailList.class);
        } catch (ResourceException e) {
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 获取服务器时间
     *
     * @throws NdUcSdkException
     */
    public ServerTimeResponse getServerTime() throws NdUcSdkException {
        ClientResource client = new ClientResource("${BaseUrl}/time");

        try {
            return client.get(ServerTimeResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 获取第三方代理host
     *
     * @param thirdPlatType 第三方平台类型
     * @throws NdUcSdkException
     */
    public String getThirdProxyHost(String thirdPlatType) throws NdUcSdkException {
        ClientResource client = new ClientResource("${BaseUrl}/third_plat_type/${third_plat_type}");

        try {
            // Option setup and binding sit inside the try, and the catch takes any Exception. So a
            // failure in setup, the request, or a null response when reading the proxy host all
            // surface as NdUcSdkException.
            client.setOptions(AuthUtil.getNoAuthOption());
            client.bindArgument("third_plat_type", thirdPlatType);
            ThirdPlatTypeResponse response = client.get(ThirdPlatTypeResponse.class);
            return response.getProxyHost();
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 设置协议已阅读
     *
     * @throws NdUcSdkException
     */
    public void setAgreementDetailListHaveRead(
            String agLang,
            List<Agreement.AgreementDetail> detailList) throws NdUcSdkException {
        // client_type is fixed to a in the path, the same value getAgreement puts in its query.
        ClientResource client = new ClientResource("${AgreementBaseUrl}/v2.1/agreement/actions/client_type/a/ag_lang/${ag_lang}/read");
        client.bindArgument("ag_lang", agLang);
        // The response type ResponseAgreementDetailList is reused as the container for the request
        // body's items.
        ResponseAgreementDetailList request = new ResponseAgreementDetailList();
        List<AgreementInternal.AgreementDetailInternal> list = new ArrayList<>(detailList.size());
        client.addHeader("UCMafAuthenticationTypeKey", "org");

        for (Agreement.AgreementDetail detail : detailList) {
            // Every detail must be an AgreementDetailInternal. Any other Agreement.AgreementDetail
            // implementation makes this cast throw ClassCastException, which happens before the
            // try and is not converted.
            list.add((AgreementInternal.AgreementDetailInternal) detail);
        }
        request.setItems(list);
        client.addField(request);

        try {
            // No response body is read, so success means only that no exception was thrown.
            client.put();
        } catch (ResourceException e) {
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }
}
