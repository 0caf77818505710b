/*
 * Provides account-wide helpers: a local password rule check, agreement lookup with a
 * SharedPreferences cache, area queries, server time, customer-service tokens and configured URLs.
 * Server work goes through an OtherApiRepository injected in the constructor.
 * getRequestParamAgTypes turns agreement types into a sorted, comma-joined string. That string is
 * both the request parameter and the suffix of the cache key, which keeps getAgreement and
 * readAgreementListFromCache on the same key.
 */
package com.nd.uc.account.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Agreement;
import com.nd.uc.account.bean.Area;
import com.nd.uc.account.bean.CsToken;
import com.nd.uc.account.bean.PswCheckResult;
import com.nd.uc.account.interfaces.IConverter;
import com.nd.uc.account.interfaces.IOtherManager;
import com.nd.uc.account.internal.bean.entity.AgreementInternal;
import com.nd.uc.account.internal.bean.response.other.ResponseAgreementDetailList;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.di.cmp.DaggerOtherCmp;
import com.nd.uc.account.internal.helper.PasswordRules;
import com.nd.uc.account.internal.net.OtherApiRepository;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;
import com.nd.uc.account.internal.util.RegexUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class OtherManager implements IOtherManager {

    private static final String TAG = OtherManager.class.getSimpleName();

    @Inject
    OtherApiRepository mOtherApiRepository;

    public OtherManager() {
        DaggerOtherCmp.builder().apiRepositoryCmp(NdUcDagger.instance.getApiRepositoryCmp()).build().inject(this);
    }

    @Override
    public int checkPsw(@NonNull String password, @Nullable Map<String, Object> optionsMap) {
        // 每条不通过的规则将对应的错误码按位或到结果中
        int result = PswCheckResult.PASS.getCode();
        // Length must be 8 to 16 inclusive, so an empty password fails here. Example: "a b" sets
        // LENGTH_ERROR and CONTAIN_SPACE_ERROR. It also sets CHAT_RANGER_ERROR if
        // containCharTypes(password, 2) reports false.
        int pwLength = password.length();
        if (pwLength < 8 || pwLength > 16) {
            result |= PswCheckResult.LENGTH_ERROR.getCode();
        }
        if (!PasswordRules.containCharTypes(password, 2)) {
            result |= PswCheckResult.CHAT_RANGER_ERROR.getCode();
        }
        if (RegexUtil.containSpace(password)) {
            result |= PswCheckResult.CONTAIN_SPACE_ERROR.getCode();
        }

        return result;
    }

    @Override
    public Agreement getAgreement(String country, Map<String, Object> optionsMap, int... types) throws NdUcSdkException {
        // Returns null without any request when the AgreementBaseUrl argument is empty or the app
        // id is empty.
        if (TextUtils.isEmpty((String) GlobalHttpConfig.getArgument("AgreementBaseUrl"))) {
            return null;
        }

        NdUcDagger instance = NdUcDagger.instance;

        String appKey = instance.getCommonCmp().getAppId();
        if (TextUtils.isEmpty(appKey)) {
            return null;
        }

        String agreementType = getRequestParamAgTypes(types);
        // force_net defaults to true, so the cache is read only when the caller passes false
        // explicitly.
        boolean forceNet = ParamUtil.getBoolean(optionsMap, "force_net", true);
        if (!forceNet) {
            // 通过读取本地存储读取协议条款
            Agreement agreement = readAgreementListFromCache(agreementType);
            // A cached copy is used only when its language equals the country argument. Otherwise
            // the code falls through to the network request.
            if (agreement != null && TextUtils.equals(agreement.getLanguage(), country)) {
                return agreement;
            }
        }
        AgreementInternal agreement = mOtherApiRepository.getAgreement(appKey, country, agreementType);

        if (agreement == null) {
            return null;
        }

        // 更新本地保存的协议条款
        try {
            // A failed cache write is only logged; the freshly fetched agreement is still
            // returned.
            instance.getCommonCmp().getSharedPreferencesUtil().putString("agreement" + agreementType, JsonUtil
                    .obj2json(agreement));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.w(TAG, e.getMessage());
        }

        return agreement;
    }

    /**
     * Returns null when the key is missing or empty, or when the stored JSON can't be parsed,
     * which makes getAgreement fetch from the server.
     */
    private AgreementInternal readAgreementListFromCache(String agreementType) {
        String value = NdUcDagger.instance.getCommonCmp().getSharedPreferencesUtil().getString("agreement"
                + agreementType);
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            return JsonUtil.json2pojo(value, AgreementInternal.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public List<? extends Area> getAreaList(List<String> types, Map<String, Object> optionsMap) throws NdUcSdkException {
        return mOtherApiRepository.getAreaList(types, optionsMap);
    }

    @Override
    public String getBaseUrl() {
        return NdUcDagger.instance.getCommonCmp().getConfigurationParams().getBaseUrl();
    }

    @Override
    public List<Area> getChildAreas(String areaType, int regionId, int areaId, Map<String, Object> optionsMap) throws
            NdUcSdkException {
        List<? extends Area> result = mOtherApiRepository.getChildAreas(areaType, regionId, areaId, optionsMap);

        return new ArrayList<>(result);
    }

    @Override
    public IConverter getConverter() {
        // Returns a new Converter on every call.
        return new Converter();
    }

    @Override
    public CsToken getCsToken(String appKey, String appSecret, String account, String accountType, String grantType)
            throws
            NdUcSdkException {
        return mOtherApiRepository.getCsToken(appKey, appSecret, account, accountType, grantType);
    }

    @Override
    public String getDefaultAvatarUrl() {
        return NdUcDagger.instance.getCommonCmp().getConfigurationParams().getDefaultAvatarUrl();
    }

    @Override
    public List<? extends Agreement.AgreementDetail> getHaveReadAgreementDetailList(String appKey, int... types) throws
            NdUcSdkException {
        // The types are normalized the same way as in getAgreement before the request is sent.
        ResponseAgreementDetailList agreementDetailList = mOtherApiRepository.getHaveReadAgreementDetailList(appKey, getRequestParamAgTypes(types));
        if (agreementDetailList != null) {
            List<AgreementInternal.AgreementDetailInternal> result = new ArrayList<>();
            for (AgreementInternal.AgreementDetailInternal detailInternal : agreementDetailList.getItems()) {
                // Keeps only details whose client type is "common" or "a". A null response gives
                // null rather than an empty list.
                if ("common".equals(detailInternal.getClientType()) ||
                        "a".equals(detailInternal.getClientType())) {
                    result.add(detailInternal);
                }
            }
            return result;
        }
        return null;
    }

    @Override
    public long getServerTime() throws NdUcSdkException {
        return mOtherApiRepository.getServerTime().getSysTime();
    }

    @Override
    public void setAgreementDetailListHaveRead(List<Agreement.AgreementDetail> detailList) throws NdUcSdkException {
        // Sends no request when CollectionUtils.isEmpty reports the list empty.
        if (CollectionUtils.isEmpty(detailList)) {
            return;
        }
        // The first detail's language is sent for the whole list.
        String agLang = detailList.get(0).getLanguage();
        mOtherApiRepository.setAgreementDetailListHaveRead(agLang, detailList);
    }

    /**
     * 将参数'agTypes'值升序排列，并由","拼接
     *
     * @return 字符串'agTypes'参数值
     */
    private String getRequestParamAgTypes(int[] types) {
        // Sorts the caller's array in place, so a varargs array passed in comes back reordered. No
        // types gives "", and one type gives just its number.
        if (types == null || types.length == 0) {
            return "";
        } else if (types.length == 1) {
            return String.valueOf(types[0]);
        }
        // Exchange sort: pass i swaps any later smaller value into slot i, then appends it with a
        // comma. The last slot is appended without one. Trace for {3,1,2}: at i=0, 3 and 1 swap,
        // giving {1,3,2} and "1,"; at i=1, 3 and 2 swap, giving {1,2,3} and "2,"; finally "3" is
        // appended, for "1,2,3".
        int tmp;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < types.length - 1; i++) {
            for (int j = i + 1; j < types.length; j++) {
                if (types[i] > types[j]) {
                    tmp = types[i];
                    types[i] = types[j];
                    types[j] = tmp;
                }
            }
            result.append(types[i]).append(",");
        }
        result.append(types[types.length - 1]);
        return result.toString();
    }
}
