/*
 * Implements IAccountManager by delegating each call to an account API repository obtained from
 * the NdUcDagger singleton. Password reset calls take the LoginResponse the repository returns and
 * hand it to the authentication manager so the held token is replaced. Other calls return the
 * repository result directly, except the batch public-info lookup, which copies its result or
 * returns null.
 */
package com.nd.uc.account.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.AccountPublicInfo;
import com.nd.uc.account.bean.AccountRelation;
import com.nd.uc.account.bean.GuardianStatusInfo;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.IAccountManager;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.AccountApiRepository;
import com.nd.uc.account.internal.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountManager implements IAccountManager {

    /**
     * Resolved once when the object is built, so NdUcDagger.instance and its repository component
     * must be ready before construction.
     */
    private AccountApiRepository mAccountApiRepository = NdUcDagger.instance.getApiRepositoryCmp()
            .getAccountApiRepository();

    /**
     * Fetches the authentication manager on each call instead of caching it.
     */
    private void updateTokenByLoginResponse(LoginResponse loginResponse) throws NdUcSdkException {
        NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public GuardianStatusInfo getOrgUserGuardianStatusInfo(@NonNull String orgUserCode,
                                                           @Nullable String orgCode, @Nullable Map<String, Object> params) throws NdUcSdkException {
        // Passes the nullable orgCode and params through unchanged.
        return mAccountApiRepository.getOrgUserGuardianStatusInfo(orgUserCode, orgCode, params);
    }

    @Override
    public void sendResetEmail(@NonNull String email, @NonNull int resetType, Map<String, Object> params) throws NdUcSdkException {
        // A straight pass-through with no token update.
        mAccountApiRepository.sendResetEmail(email, resetType, params);
    }

    @Override
    public void resetPasswordByMobile(@NonNull String mobile, @NonNull String smsCode, @NonNull String newPassword, Map<String, Object> params)
            throws NdUcSdkException {
        // If the repository throws, the next line never runs and the held token stays as it was.
        LoginResponse loginResponse = mAccountApiRepository.resetPasswordByMobile(mobile, smsCode, newPassword, params);
        // Runs only after a successful reset, so the login the server returns replaces the current
        // token.
        updateTokenByLoginResponse(loginResponse);
    }


    @Override
    public void resetPasswordByEmail(@NonNull String email, @NonNull String emailCode, @NonNull String newPassword)
            throws NdUcSdkException {
        // Unlike the mobile variant, no params map is forwarded.
        LoginResponse loginResponse = mAccountApiRepository.resetPasswordByEmail(email, emailCode, newPassword);
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public void resetOrgPswByGuardianSmsCode(@NonNull String mobile, @NonNull String code,
                                             @NonNull String newPassword, @NonNull String orgCode, @Nullable Map<String, Object> params)
            throws NdUcSdkException {
        // Same two-step pattern as the other resets: call the repository, then install the
        // returned login.
        LoginResponse loginResponse = mAccountApiRepository.resetOrgPswByGuardianSmsCode(mobile, code,
                newPassword, orgCode, params);
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public void resetOrgPswByGuardianEmailCode(@NonNull String email, @NonNull String code,
                                               @NonNull String newPassword, @NonNull String orgCode, @Nullable Map<String, Object> params)
            throws NdUcSdkException {
        // The repository method name differs from this method's (rest rather than reset), so
        // search for it under that name.
        LoginResponse loginResponse = mAccountApiRepository.restOrgPswByGuardianEmailCode(email, code,
                newPassword, orgCode, params);
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public void resetPersonPswByGuardianSmsCode(@NonNull String mobile, @NonNull String code,
                                                @NonNull String newPassword, @NonNull String orgCode, @Nullable Map<String, Object> params)
            throws NdUcSdkException {
        // Forwards orgCode even though this is the person reset.
        LoginResponse loginResponse = mAccountApiRepository.restPersonPswByGuardianSmsCode(mobile, code,
                newPassword, orgCode, params);
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public void resetPersonPswByGuardianEmailCode(@NonNull String email, @NonNull String code, @NonNull String newPassword,
                                                  @NonNull String orgCode, @Nullable Map<String, Object> params)
            throws NdUcSdkException {
        // Pairs with the method above but for the email channel.
        LoginResponse loginResponse = mAccountApiRepository.restPersonPswByGuardianEmailCode(email, code,
                newPassword, orgCode, params);
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public boolean checkOrgUserCodeMatchMobileOrEmail(String email, String mobile, int opType, String captchaCode, Map<String, Object> params)
            throws NdUcSdkException {
        // Forwards both email and mobile to a repository method named only for mobile.
        return mAccountApiRepository.checkOrgUserCodeMatchMobile(email, mobile, opType, captchaCode, params);
    }

    @Override
    public void checkGuardianPersonBindRelation(String loginName, int credentialType, String guardianEmail, String guardianMobile,
                                                Map<String, Object> params) throws NdUcSdkException {
        // Returns nothing, so any failure can reach the caller only as a thrown exception.
        mAccountApiRepository.checkGuardianPersonBindRelation(loginName, credentialType, guardianEmail, guardianMobile, params);
    }

    @Override
    public void checkGuardianOrgBindRelation(String orgUserCode, int credentialType, String guardianEmail, String guardianMobile,
                                             Map<String, Object> params) throws NdUcSdkException {
        // Same as the person check but keyed by orgUserCode.
        mAccountApiRepository.checkGuardianOrgBindRelation(orgUserCode, credentialType, guardianEmail, guardianMobile, params);
    }

    @Override
    public void resetOrgAccountPasswordByMobile(String mobile, String orgUserCode, String newPassword, String code, String orgCode, Map<String, Object> params)
            throws NdUcSdkException {
        // Argument order here is mobile, orgUserCode, newPassword, then code, which differs from
        // the guardian resets.
        LoginResponse loginResponse = mAccountApiRepository.resetOrgAccountPasswordByMobile(mobile, orgUserCode, newPassword, code, orgCode, params);
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public void resetOrgAccountPasswordByEmail(String email, String orgUserCode, String newPassword, String code, String orgCode, Map<String, Object> params) throws
            NdUcSdkException {
        LoginResponse loginResponse = mAccountApiRepository.resetOrgAccountPasswordByEmail(email, orgUserCode, newPassword, code, orgCode, params);
        // The token is replaced only if the repository call returned normally.
        updateTokenByLoginResponse(loginResponse);
    }

    @Override
    public User getAccountPublicInfo(String account, Map<String, Object> params) throws NdUcSdkException {
        // The public info comes back as a User and is returned as is.
        return mAccountApiRepository.getAccountPublicInfo(account, params);
    }

    @Override
    public AccountPublicInfo getAccountPublicInfoByLoginCredential(String loginCredential, Map<String, Object> params) throws NdUcSdkException {
        return mAccountApiRepository.getAccountPublicInfoByLoginCredential(loginCredential, params);
    }

    @Override
    public List<AccountPublicInfo> getAccountPublicInfosByLoginCredentials(List<String> loginCredentials) throws NdUcSdkException {
        // The repository returns a wildcard list, which cannot be returned as
        // List<AccountPublicInfo> without a copy.
        List<? extends AccountPublicInfo> accountPublicInfoList = mAccountApiRepository.getAccountPublicInfosByLoginCredentials(loginCredentials);
        // When CollectionsUtil reports the result empty, callers get null rather than an empty
        // list. Otherwise, for example, a two-element result becomes a new two-element ArrayList.
        return CollectionsUtil.isEmpty(accountPublicInfoList)
                ? null : new ArrayList<AccountPublicInfo>(accountPublicInfoList);
    }

    @Override
    public List<? extends AccountRelation> getAccountRelationList(long accountUid, int offset, int limit, Map<String, Object> params)
            throws NdUcSdkException {
        // offset and limit are forwarded unchanged.
        return mAccountApiRepository.getAccountRelationList(accountUid, offset, limit, params);
    }

    @Override
    public long getAccountSuspendedTime(String account) throws NdUcSdkException {
        // The value comes straight from the repository, with no conversion.
        return mAccountApiRepository.getAccountSuspendedTime(account);
    }
}
