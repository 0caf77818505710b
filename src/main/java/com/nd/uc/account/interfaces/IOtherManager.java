/*
 * Declares miscellaneous account services: a customer service token, server time, area lookups,
 * password strength rating, agreement fetching and read tracking, and access to base URLs and a
 * converter. Network-style calls are marked @WorkerThread.
 */
package com.nd.uc.account.interfaces;

import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Agreement;
import com.nd.uc.account.bean.Area;
import com.nd.uc.account.bean.CsToken;

import java.util.List;
import java.util.Map;

public interface IOtherManager {

    /**
     * 获取畅联客服Token
     *
     * @param city 只能是英文
     */
    @WorkerThread
    CsToken getCsToken(String organization, String categoryKey, String nickname, String province, String city) throws NdUcSdkException;

    /**
     * Server time is returned as a long and may throw, so it needs a background thread.
     */
    @WorkerThread
    long getServerTime() throws NdUcSdkException;

    /**
     * Lists child areas of areaCode, paged by offset and limit.
     */
    @WorkerThread
    List<Area> getChildAreas(String areaCode, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;

    @WorkerThread
    List<? extends Area> getAreaList(List<String> areaCodes, Map<String, Object> params)
            throws NdUcSdkException;

    //1-强密码，2-弱密码，3-纯数字，4-重复字符，5-字母+数字，6-字母+符号，7-数字+符号
    int checkPsw(String psw, Map<String, Object> params);

    /**
     * @param mark 业务标识
     * @param params key visitor
     */
    @WorkerThread
    Agreement getAgreement(String mark, Map<String, Object> params, int... agreementIds)
            throws NdUcSdkException;

    /**
     * Varargs agreement ids let callers pass zero, one or many ids.
     */
    @WorkerThread
    List<? extends Agreement.AgreementDetail> getHaveReadAgreementDetailList(String mark, int... agreementId)
            throws NdUcSdkException;


    /**
     *
     * @param detailList   注意：AgreementDetail hasRead字段必须为true
     */
    void setAgreementDetailListHaveRead(List<Agreement.AgreementDetail> detailList) throws NdUcSdkException;

    /**
     * This and the next two accessors declare no exception and no thread requirement.
     */
    String getDefaultAvatarUrl();

    String getBaseUrl();


    /**
     * Returns the IConverter shared through this manager.
     */
    IConverter getConverter();

}
