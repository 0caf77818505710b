package com.nd.uc.account.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.AccountPublicInfo;
import com.nd.uc.account.bean.AccountRelation;
import com.nd.uc.account.bean.GuardianStatusInfo;
import com.nd.uc.account.bean.User;

import java.util.List;
import java.util.Map;

public interface IAccountManager {

    /**
     * checkType value for checkOrgUserCodeMatchMobileOrEmail when account is a mobile number. Keep
     * it at 1; the mobile/email guardian checks use 0 for mobile instead.
     */
    int ORG_USER_CODE_CHECK_TYPE_MOBILE = 1;

    /**
     * checkType value for checkOrgUserCodeMatchMobileOrEmail when account is an email address. It
     * is 2, while the guardian checks use 1 for email.
     */
    int ORG_USER_CODE_CHECK_TYPE_EMAIL  = 2;

    /**
     * Get user by country code and mobile
     * @param loginCredential uid or e-mail or country code(+86) and mobile (e.g. 全球通（+86-15500000000）)
     * @return user
     * @throws NdUcSdkException e
     */
    @WorkerThread
    User getAccountPublicInfo(String loginCredential, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Get all accounts by code and mobile（The parameter supports up to 50 accounts）
     * @param loginCredentials uid or e-mail or country code(+86) and mobile (e.g. 全球通（+86-15500000000）)
     * @return user info list
     * @throws NdUcSdkException e
     */
    @WorkerThread
    @Deprecated
    List<AccountPublicInfo> getAccountPublicInfosByLoginCredentials(List<String> loginCredentials) throws NdUcSdkException;

    /**
     * Get account public info by code and mobile
     * @param loginCredential       uid or e-mail or country code(+86) and mobile (e.g. 全球通（+86-15500000000）)
     * @param params                optional parameters
     * @return user info
     * @throws NdUcSdkException e
     */
    @WorkerThread
    AccountPublicInfo getAccountPublicInfoByLoginCredential(String loginCredential, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Check consistency of mobile/email and orgUserCode.
     * @param account       mobile/email
     * @param orgUserCode   orgUserCode
     * @param checkType     check type   @see {@link #ORG_USER_CODE_CHECK_TYPE_MOBILE} or {@link #ORG_USER_CODE_CHECK_TYPE_EMAIL}
     * @param params        optional parameters
     * @return              has same consistency or not
     * @throws NdUcSdkException e
     */
    @WorkerThread
    boolean checkOrgUserCodeMatchMobileOrEmail(String orgUserCode, String account, int checkType, String orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Get account list which has relation with the user
     * @param accountId account id
     * @param offset    offset
     * @param limit     limit
     * @param params    optional parameters
     * @return          account relation list
     * @throws NdUcSdkException e
     */
    @WorkerThread
    List<? extends AccountRelation> getAccountRelationList(long accountId, int offset, int limit, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Get time of account suspended
     * @param accountId Account id
     * @return          suspended time
     * @throws NdUcSdkException e
     */
    @WorkerThread
    long getAccountSuspendedTime(String accountId) throws NdUcSdkException;

    /**
     * Reset password by mobile
     * @param mobile            mobile
     * @param newPassword       new password
     * @param code              authentication code
     * @param params            optional params
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void resetPasswordByMobile(@NonNull String mobile, @NonNull String code, @NonNull String newPassword, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Reset password by email
     * @param email         email
     * @param code          authentication code
     * @param newPassword   new password
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void resetPasswordByEmail(@NonNull String email, @NonNull String code, @NonNull String newPassword) throws NdUcSdkException;


    /**
     * Send reset e-mail to user
     * @param email         e-mail address
     * @param emailType     e-mail type
     *                      <ul>
     *                          <li>0      普通邮箱</li>
     *                          <li>1      QQ邮箱</li>
     *                          <li>2      VIP邮箱</li>
     *                      </ul>
     * @param params        optional param
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void sendResetEmail(@NonNull String email, int emailType, Map<String, Object> params) throws NdUcSdkException;

    /**
     * check a guardian's mobile(or email) if can bind org account and set up a new password
     * @param emailOrMobile 手机或者邮箱
     * @param type          mobile(0), email(1)
     * @param password      设置的密码
     * @param orgId         bind org's id
     * @param params        optional param
     * @throws NdUcSdkException e
     */
    void checkGuardianOrgBindRelation(String emailOrMobile, int type, String password, String orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * check a guardian's mobile(or email) if can bind person account and set up a new password
     * @param emailOrMobile 手机或者邮箱
     * @param type          mobile(0), email(1)
     * @param password      设置的密码
     * @param orgId         org id
     * @param params        optional params
     * @throws NdUcSdkException e
     */
    void checkGuardianPersonBindRelation(String emailOrMobile, int type, String password, String orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * reset org account password by email
     * @param guardianType  guardian type
     * @param guardianCode  guardian code
     * @param code          reset code
     * @param password      reset password
     * @param orgCode       reset user orgCode
     * @param params        optional params
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void resetOrgAccountPasswordByEmail(String guardianType, String guardianCode, String code, String password, String orgCode, Map<String, Object> params) throws NdUcSdkException;

    /**
     * reset org account password by mobile
     * @param guardianType  guardian type
     * @param guardianCode  guardian code
     * @param code          reset code
     * @param password      reset password
     * @param nationCode    reset user nationCode
     * @param params        optional params
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void resetOrgAccountPasswordByMobile(String guardianType, String guardianCode, String code, String password, String nationCode, Map<String, Object> params) throws NdUcSdkException;
    
    /**
     * 重置组织用户的密码（监护人电话-可通过设置中获取监护人电话）
     * @param orgCode       orgCode
     * @param guardianCode  监护人电话
     * @param smsCode       短信验证码
     * @param newPassword   新密码
     * @param params        参数体
     */
    void resetOrgPswByGuardianSmsCode(@NonNull String orgCode, @NonNull String guardianCode, @NonNull String smsCode, @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException;

    /**
     * 重置组织用户的密码（监护人邮箱-可通过设置中获取监护人信息）
     * @param orgCode       orgCode
     * @param guardianCode  监护人邮箱
     * @param emailCode     邮箱验证码
     * @param newPassword   新密码
     * @param params        参数体
     */
    void resetOrgPswByGuardianEmailCode(@NonNull String orgCode, @NonNull String guardianCode, @NonNull String emailCode, @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException;

    /**
     * 重置个人账号的密码（监护人电话-可通过设置中获取监护人电话）
     * @param guardianCode  监护人电话
     * @param mobile        个人账号手机
     * @param smsCode       短信验证码
     * @param newPassword   新密码
     * @param params        参数体
     */
    void resetPersonPswByGuardianSmsCode(@NonNull String guardianCode, @NonNull String mobile, @NonNull String smsCode, @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException;

    /**
     * 重置个人账号的密码（监护人邮箱-可通过设置中获取监护人信息）
     * @param guardianCode  监护人邮箱
     * @param mobile        个人账号手机
     * @param emailCode     邮箱验证码
     * @param newPassword   新密码
     * @param params        参数体
     */
    void resetPersonPswByGuardianEmailCode(@NonNull String guardianCode, @NonNull String mobile, @NonNull String emailCode, @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException;

    /**
     * 获取组织用户的监护人信息
     * @param orgCode   orgCode
     * @param orgId     orgId
     * @param params    optional params
     */
    @WorkerThread
    GuardianStatusInfo getOrgUserGuardianStatusInfo(@NonNull String orgCode, @Nullable String orgId, @Nullable Map<String, Object> params) throws NdUcSdkException;
}
