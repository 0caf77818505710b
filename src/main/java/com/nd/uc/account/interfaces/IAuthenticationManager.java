package com.nd.uc.account.interfaces;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ApplicationItem;
import com.nd.uc.account.listener.OnInvalidTokenListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * 和认证有关的方法都在这里
 */
public interface IAuthenticationManager {
    /**
     * 尝试清除之前的登录状态并操作容器退出
     * （包括：个人/组织登录退出和游客登录身份的清除，登录Token的清理）
     */
    void logout() throws NdUcSdkException;

    /**
     * 尝试清除之前的登录状态并操作容器退出
     * （包括：个人/组织登录退出和游客登录身份的清除，登录Token的清理）
     */
    void logout(List<String> accountTypeList, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 游客登录
     */
    @WorkerThread
    void guestLogin() throws NdUcSdkException;

    /**
     * 短信验证码登录
     *
     * @param mobile      手机号
     * @param code        短信验证码
     * @param options     null或者新的使用方式使用{@link LoginOptions#PARAM_OPTIONS_OVERRIDE_CURRENT_USER}共享登录方案
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void smsLogin(@NonNull String mobile, @NonNull String code, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 邮箱验证码登录
     *
     * @param email   邮箱
     * @param code    短信验证码
     * @param options null或者新的使用方式使用{@link LoginOptions#PARAM_OPTIONS_OVERRIDE_CURRENT_USER}共享登录方案
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void emailCodeLogin(@NonNull String email, @NonNull String code, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 通过token登录
     *
     * @param token hex对称加密算法加密
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void tokenLogin(String token) throws NdUcSdkException;

    /**
     * 登录
     *
     * @param loginCredential 验证密码，可为空
     * @param loginMode       登录方式
     * @param loginName       国际区号（如中国地区区号：86，多个区号用英文逗号（,）分隔，请注意由于传递的是域名，注意做urlEncode,不要传入‘+’号，
     *                        如果是传入‘+’号，请写为'%2b'
     * @param options         新的使用方式使用{@link LoginOptions#PARAM_OPTIONS_OVERRIDE_CURRENT_USER}进行登录的共享
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void login(@NonNull String loginCredential,
               @NonNull String loginMode,
               String loginName,
               Map<String, Object> options) throws NdUcSdkException;

    /**
     * 通过UcKey登录
     *
     * @param ucKey ucKey
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void loginWithUcKey(@NonNull String ucKey) throws NdUcSdkException;

    /**
     * 获取服务器时间戳
     *
     * @param serviceTime Server time
     * @see {@link System#currentTimeMillis()}
     */
    @WorkerThread
    void updateServerTime(@NonNull String serviceTime) throws NdUcSdkException;

    /**
     * 获取服务器时间
     *
     * @see {@link System#currentTimeMillis()}
     */
    long getServiceTime();

    /**
     * 刷新Token的接口
     *
     * @param refreshToken 操作刷新Token的接口
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void refreshToken(String refreshToken) throws NdUcSdkException;

    /**
     * 获取当前登录的用户
     * @return current user
     */
    @Nullable
    ICurrentUser getCurrentUser();

    /**
     * 获取当前用户
     * @return current user
     */
    @Nullable
    ICurrentUser getCurrentUserByAccountType(String accountType);

    /**
     * 获取当前个人登录的用户
     * @return current user
     */
    @Nullable
    ICurrentUser getPersonUser();

    /**
     * 获取当前个组织录的用户
     * @return current user
     */
    @Nullable
    ICurrentUser getOrgUser();

    /**
     * 获取当前游客登录的用户
     * @return current user
     */
    @Nullable
    ICurrentUser getGuestUser();

    /**
     * 通过第三方登录
     *
     * @param type              第三方类型 如:weixin,weibo,qq等
     *                          <ul>
     *                          <li>weixin      Wei Xin</li>
     *                          <li>weibo       Sina Weibo</li>
     *                          </ul>
     * @param openId            第三方OpenId
     * @param authCode 第三方AuthCode
     * @throws NdUcSdkException
     */
    @WorkerThread
    void thirdLogin(String type, String openId, String authCode, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 通过第三方登录
     *
     * @param type    第三方类型 如:weixin,weibo,qq等
     * @param openId  第三方OpenId
     * @param authKey 第三方AuthCode
     * @throws NdUcSdkException
     */
    @WorkerThread
    void thirdLogin(String type, String openId, String authKey, String nickname, Map<String, Object> options) throws NdUcSdkException;

    /**
     * 获取本地保存的UcKey
     * @return UcKey
     */
    String generateUCKey();

    /**
     * Token访问接口
     * @return Token Adapter
     */
    ITokenAdapter getTokenAdapter();

    /**
     * 绑定组织账号，先试用帐号密码，如果有二次校验再收到重定向的code后用code进行检验（待处理问题后的完善）
     * @param account       组织账号
     * @param password      密码
     * @param resetUrl      用户不存在，当前业务下直接取重置密码的url
     * @param redirectUrl   用户存在，但组织未加入，则获取该地址的code实现二次检验，这里鉴于二次检验流程未固定，所以这一步请自行处理跳转
     */
    @WorkerThread
    void boundByOrgAccount(String account,
                           String password,
                           String resetUrl,
                           String redirectUrl) throws NdUcSdkException;

    /**
     * 邀请加入组织（注意参数key）
     * @param orgId orgId
     */
    @WorkerThread
    void joinOrg(long orgId, long personId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * 修改申请加入的信息
     * @param orgId         orgId
     * @param applicationId applicationId
     * @param params        optional params
     */
    @WorkerThread
    ApplicationItem modifyApplyingInfo(long orgId, long applicationId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * 第一次修改密码
     *
     * @param mobile    手机号，不带区号
     * @param code      手机验证码
     * @param password  新密码
     * @param options   人脸识别后附带的ticket和signature
     * @throws NdUcSdkException
     */
    @WorkerThread
    void modifyPswOnTime(@NonNull String mobile, @NonNull String code, @NonNull String password,
                                String options, String signature, Map<String, Object> params) throws NdUcSdkException;

    /**
     * token兑换
     * @param type 1:平台token兑换平台组织token
                   2:平台token兑换平台用户token
                   3:平台组织token兑换平台字符串token(如果用兑换成字符串类型的目标token，将不能用于校验。仅用于容器免登)
     */
    @WorkerThread
    void exchangeToken(@ExchangeType int type, long exchangeSourceOrgId, String exchangeSourceAppId,
                              long exchangeTargetOrgId, String exchangeTargetAppId) throws NdUcSdkException;


    /**
     * 校验token
     * @param loginToken    登录成功后获取的token
     * @param name          容器名
     * @param accountType   用户类型（ACCOUNT_TYPE_PERSON，ACCOUNT_TYPE_ORG，ACCOUNT_TYPE_GUEST）
     * @param timeStamp     当前时间戳
     * @param signature     签名
     */
    @WorkerThread
    void validToken(String loginToken, String name, String accountType, String timeStamp, String signature, String version) throws NdUcSdkException;

    /**
     * 通过token校验登录
     * @param loginToken    登录成功后获取的token
     * @param name          容器名
     * @param accountType   用户类型（ACCOUNT_TYPE_PERSON，ACCOUNT_TYPE_ORG，ACCOUNT_TYPE_GUEST）
     * @param timeStamp     当前时间戳
     * @param signature     签名
     * @throws NdUcSdkException
     */
    @WorkerThread
    void tokenLoginWithValidToken(String loginToken, String name, String accountType, String timeStamp, String signature, String version) throws NdUcSdkException;

    /**
     * 注册监听Token失效，并去重新登录
     */
    void registerInvalidTokenListener(OnInvalidTokenListener listener);


    /**
     * 反注册监听Token失效，并去重新登录
     */
    void unregisterInvalidTokenListener();

    /**
     * Use mobile to register
     * @param mobile      mobile
     * @param code        code
     * @param password    password
     * @param params      optional params
     * @throws NdUcSdkException
     */
    @WorkerThread
    void registerByMobile(@NonNull String mobile, @NonNull String code, @NonNull String password, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Use email to register
     * @param email       email
     * @param code        code
     * @param password    password
     * @param params      optional params
     * @throws NdUcSdkException
     */
    @WorkerThread
    void registerByEmail(@NonNull String email, @NonNull String code, @NonNull String password, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Source retention keeps this annotation out of the class files. It only lets lint check call
     * sites, and any String is accepted at run time. A new login name type must be listed here as
     * well as declared below, or lint flags its use. The values are plain strings compared
     * exactly, so changing one changes what is sent.
     */
    @StringDef({LOGIN_NAME_TYPE_ORG_USER_CODE, LOGIN_NAME_TYPE_MOBILE, LOGIN_NAME_TYPE_EMAIL, LOGIN_NAME_TYPE_USER_NAME, LOGIN_NAME_TYPE_ACCOUNT_101})
    @Retention(RetentionPolicy.SOURCE)
    @interface LoginNameType {}

    /**
     * orgUserCode login name
     */
    String LOGIN_NAME_TYPE_ORG_USER_CODE = "org_user_code";

    /**
     * mobile login name
     */
    String LOGIN_NAME_TYPE_MOBILE = "mobile";

    /**
     * email login name
     */
    String LOGIN_NAME_TYPE_EMAIL = "email";

    /**
     * user name login name
     */
    String LOGIN_NAME_TYPE_USER_NAME = "user_name";

    /**
     * login name
     */
    String LOGIN_NAME_TYPE_ACCOUNT_101 = "101_login_name";

    /**
     * Constrains exchangeToken's type argument. Source retention means lint alone enforces it, and
     * any int still compiles through a cast. exchangeToken's own docs describe behaviour by the
     * numbers 1, 2 and 3, so these values must not be renumbered. Per those docs, type 3 yields a
     * string token that cannot be used for validation.
     */
    @IntDef({EXCHANGE_TYPE_PERSON_TO_ORG, EXCHANGE_TYPE_ORG_TO_PERSON, EXCHANGE_TYPE_ORG_TO_ORG})
    @Retention(RetentionPolicy.SOURCE)
    @interface ExchangeType {}

    /**
     * Value 1. exchangeToken documents it as a platform token exchanged for a platform
     * organisation token.
     */
    int EXCHANGE_TYPE_PERSON_TO_ORG = 1;

    /**
     * Value 2. exchangeToken documents it as a platform token exchanged for a platform user token.
     */
    int EXCHANGE_TYPE_ORG_TO_PERSON = 2;

    /**
     * Value 3. exchangeToken documents it as an organisation token exchanged for a string token,
     * usable only for container sign-in and not for validation.
     */
    int EXCHANGE_TYPE_ORG_TO_ORG    = 3;
}
