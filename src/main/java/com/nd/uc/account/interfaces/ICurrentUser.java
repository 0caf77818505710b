package com.nd.uc.account.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ApplicationItem;
import com.nd.uc.account.bean.CurrentUserInfo;
import com.nd.uc.account.bean.Guardian;
import com.nd.uc.account.bean.Invitation;
import com.nd.uc.account.bean.MacToken;
import com.nd.uc.account.bean.NodePath;
import com.nd.uc.account.bean.PersonAccount;
import com.nd.uc.account.bean.RealNameAuthenResult;
import com.nd.uc.account.bean.ThirdAccount;
import com.nd.uc.account.bean.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * 关于当前用户的类信息
 * 包含登录的信息，用户基础操作等
 */
public interface ICurrentUser {

    /**
     * 获取当前账户所属的用户类型
     */
    String getAccountType();

    /**
     * Generate uckey
     */
    String generateUCKey();

    /**
     * MAC Token
     */
    MacToken getMacToken();

    /**
     * Deprecated. Unlike getMacToken, it is declared to throw NdUcSdkException, so callers must
     * handle that.
     */
    @Deprecated
    String getLoginToken() throws NdUcSdkException;

    /**
     * Source-retention StringDef, checked only by lint. These strings are what getAccountType
     * returns and what IAuthenticationManager.getCurrentUserByAccountType and the configuration's
     * withAccountType accept. Comparison is by exact string, so changing a value breaks matching.
     * A new type must be added to this list. ACCOUNT_THIRD_LOGIN belongs to the set despite
     * lacking the TYPE_ prefix.
     */
    @StringDef({
            ACCOUNT_TYPE_NONE,
            ACCOUNT_TYPE_CURRENT_USER,
            ACCOUNT_TYPE_GUEST,
            ACCOUNT_TYPE_ORG,
            ACCOUNT_TYPE_PERSON,
            ACCOUNT_TYPE_BOTH,
            ACCOUNT_THIRD_LOGIN
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface AccountType{}

    /**
     * 无用户状态
     */
    String ACCOUNT_TYPE_NONE = "none";

    /**
     * 当前用户状态
     */
    String ACCOUNT_TYPE_CURRENT_USER = "current_user";

    /**
     * 游客
     */
    String ACCOUNT_TYPE_GUEST = "guest";

    /**
     * 组织账户
     */
    String ACCOUNT_TYPE_ORG = "org";

    /**
     * 个人账户
     */
    String ACCOUNT_TYPE_PERSON = "person";

    /**
     * 个人 + 组织
     */
    String ACCOUNT_TYPE_BOTH = "org_and_person";

    /**
     * 第三方登录账户
     */
    String ACCOUNT_THIRD_LOGIN = "third_login";

    /**
     * Blocking; must run off the main thread. Failures throw NdUcSdkException.
     */
    @WorkerThread
    PersonAccount getPersonAccountWithOrgUser() throws NdUcSdkException;

    /**
     * the current user id
     */
    long getCurrentUserId();

    /**
     * 获取用户看到的头像地址
     *  @param size 头像大小 {@link AvatarSize}
     *
     */
    String getAvatarUrl(int size);

    /**
     * 绑定手机号
     * @param mobile    mobile
     * @param countryCode   国际区号（如中国地区区号：86，多个区号用英文逗号（,）分隔，请注意由于传递的是域名，注意做urlEncode,不要传入‘+’号，如果是传入‘+’号，请写为'%2b'
     * @param code      短信验证码
     *                  <ul>
     *                      <li>虚拟短信接口:48</li>
     *                      <li>银行风险账号激活短信:49</li>
     *                      <li>重置密码:0</li>
     *                  </ul>
     */
    @WorkerThread
    void updateMobile(String mobile, String countryCode, String code, String orderId) throws NdUcSdkException;

    /**
     * 更新密码
     * @param oldPassword   old password
     * @param newPassword   new password
     */
    @WorkerThread
    void updatePassword(String oldPassword, String newPassword) throws NdUcSdkException;

    /**
     * 绑定用户邮箱
     * @param email     电子邮件地址
     * @param code      验证码
     * @param emailType email 邮件类型，普通邮箱（0）/QQ邮箱（1）/VIP邮箱（2）
     * @param params    optional params
     */
    @WorkerThread
    void updateEmail(int emailType, String email, String code, Map<String, Object> params) throws NdUcSdkException;

    /**
     * 解除用户邮箱
     */
    @WorkerThread
    void unbindEmail() throws NdUcSdkException;

    /***
     * 获取当前登录用户信息
     *
     * @param filter vip: void, vip: signature
     */
    @WorkerThread
    @NonNull
    CurrentUserInfo getCurrentUserInfo(Map<String,Object> filter) throws NdUcSdkException;

    /***
     * 获取当前登录用户信息（无异常降级）
     */
    @WorkerThread
    @NonNull
    CurrentUserInfo getCurrentUserInfoDegrade(Map<String,Object> filter) throws NdUcSdkException;

    /***
     * 获取当前登录用户信息
     */
    @WorkerThread
    @NonNull
    CurrentUserInfo getCurrentUserInfo() throws NdUcSdkException;

    /**
     * 绑定第三方账号
     * @param source
     * <ul>
     *     <li>weixin      微信登录</li>
     *     <li>weibo       微博登录</li>
     *     <li>qq          QQ登录</li>
     *     <li>github      github登录</li>
     *     <li>idcard      实名绑定</li>
     *     <li>alipay      支付宝登录</li>
     *     <li>qywx        企业号微信登录(待弃用)</li>
     *     <li>mobile      手机验证码登录</li>
     *     <li>facebook    Facebook登录</li>
     * </ul>
     * @param thirdCode 第三方给予的验证码
     * @param orderId 多次校验时传入
     */
    void bindThirdAccount(String source, String thirdCode, String orderId) throws NdUcSdkException;

    /**
     * Takes the same source values as the three-argument overload and additionally passes
     * bindToken.
     */
    @WorkerThread
    void bindThirdAccount(String source, String thirdCode, String orderId, String bindToken) throws NdUcSdkException;

    /**
     * 解绑定第三方账号
     * @see {@link #bindThirdAccount(String, String, String)}
     */
    @WorkerThread
    void unbindThirdAccount(String source, String thirdCode, String orderId) throws NdUcSdkException;

    /**
     * Blocking. Lists the third-party accounts bound through bindThirdAccount.
     */
    @WorkerThread
    List<ThirdAccount> getBoundThirdAccounts() throws NdUcSdkException;

    /**
     * 发送手机验证短信
     */
    @WorkerThread
    @Deprecated
    void sendSmsCodeToMobile(String mobile) throws NdUcSdkException;

    /**
     * 发送手机验证短信,取代@sendSmsCodeToMobile
     */
    @WorkerThread
    void sendSmsCodeToMobile(String mobile, int version, Map<String, Object> paramsMap) throws NdUcSdkException;

    /**
     * 更新用户手机前的短信验证码校验
     */
    @WorkerThread
    void validMobile(String code, int use_type, Map<String, Object> paramsMap) throws NdUcSdkException;

    /**
     * 更新用户昵称
     */
    @WorkerThread
    void updateNickName(String nickName) throws NdUcSdkException;

    /**
     * 更新用户名
     */
    @WorkerThread
    void updateUserName(String nickName) throws NdUcSdkException;

    /**
     * 检测手机号是否注册
     */
    @Deprecated
    @WorkerThread
    void checkMobile(String name) throws NdUcSdkException;

    /**
     * 所属节点的路径，最顶层的节点的path为0
     */
    @WorkerThread
    @Deprecated
    List<NodePath> getNodePaths() throws NdUcSdkException;

    /**
     * Blocking. Returns the guardian of the current account.
     */
    @WorkerThread
    Guardian getAccountGuardian() throws NdUcSdkException;

    /**
     * guardianType is an int here, while updateGuardian takes it as a String, so callers must
     * convert between the two.
     */
    @WorkerThread
    void unbindGuardian(int guardianType) throws NdUcSdkException;

    /**
     * relation and guardianType are ints. guardianCode_OK is passed separately from guardianCode,
     * and code is the verification code.
     */
    @WorkerThread
    void bindGuardian(int relation, int guardianType, String guardianCode, String guardianCode_OK, String code, Map<String, Object> options) throws NdUcSdkException;

    /**
     * accountId is an int, unlike the long user ids elsewhere, so ids above 2147483647 cannot be
     * passed. guardianType is a String here but an int in bindGuardian and unbindGuardian.
     */
    @WorkerThread
    void updateGuardian(int accountId, int relation, String guardianType, String guardianCode, String code, Map<String, Object> options) throws NdUcSdkException;

    /**
     * guardianId is a long, unlike the int accountId of updateGuardian.
     */
    @WorkerThread
    void copyGuardian(long guardianId) throws NdUcSdkException;

    /**
     * 关联用户列表, 获取关联用户信息
     */
    @WorkerThread
    List<User> getAssociateUsers(int page, int size, Map<String, Object> options) throws NdUcSdkException;

    /**
     * Pages with page and size like getAssociateUsers, but takes no options map.
     */
    @WorkerThread
    List<Guardian> getAssociateUsersGuardian(int page, int size) throws NdUcSdkException;

    /**
     * 判断最新密码是否是由初始密码改变得来
     * @return true 是 false 否
     */
    @WorkerThread
    boolean isInitialPassword() throws NdUcSdkException;

    /**
     * 重置初始密码
     * @param password 密码
     */
    @WorkerThread
    void resetInitialPassword(String password) throws NdUcSdkException;

    /**
     * 获取最新的保证信息状态
     * @return 监护人信息
     */
    @WorkerThread
    Guardian getGuardian() throws NdUcSdkException;

    /**
     * 初始密码登录是否ACK过
     */
    @WorkerThread
    void haveReadRefusedApplications() throws NdUcSdkException;

    /**
     * 废弃当前申请
     * @param invitationId  申请id
     */
    @WorkerThread
    void cancelApplication(String invitationId) throws NdUcSdkException;

    /**
     * get current user applications
     * @param status 状态 待定
     * @param offset offset
     * @param size   size
     * @param params params
     */
    @WorkerThread
    List<ApplicationItem> getApplicationItems(int status, int offset, int size, Map<String, Object> params) throws NdUcSdkException;

    /**
     * Looks items up by relation ids instead of by status, offset and size.
     */
    @WorkerThread
    List<ApplicationItem> getApplicationItems(List<String> relationIdList) throws NdUcSdkException;

    /**
     * 用户真实姓名、手机号绑定操作
     * 监护人注册时，调用此接口可以对用户信息进行验证，需login接口返回值token
     * @param mobile 用户手机
     * @param username 用户真实姓名
     * @param certificationNumber 身份证号
     */
    @WorkerThread
    void authRealNameByMobile(String mobile, String username, String certificationNumber, Map<String, Object> params) throws NdUcSdkException;


    /**
     * cancelInvite is an int flag, not a boolean.
     */
    @WorkerThread
    List<Invitation> getInvitationsList(int cancelInvite, Map<String, Object> params) throws NdUcSdkException;

    /**
     * accept is an int flag. personId and orgId are Strings here, while
     * IAuthenticationManager.joinOrg takes them as longs.
     */
    @WorkerThread
    void acceptOrRejectInvitation(int accept, String personId, String orgId, Map<String, Object> params) throws NdUcSdkException;

    /**
     * 获取用户实名认证信息
     *
     * @param params optional params
     */
    @WorkerThread
    RealNameAuthenResult getRealNameAuthenResult(Map<String, Object> params) throws NdUcSdkException;

    /**
     * 获取最新一次登录时间的时间戳
     */
    long getClientLoginTime();

    /**
     * 获取服务器时间
     *
     * @see {@link System#currentTimeMillis()}
     */
    long getServiceTime();

    /**
     * Check guardian
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void checkGuardian() throws NdUcSdkException;

    /**
     * Bind person account（Association）
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void bindPersonAccount() throws NdUcSdkException;

    /**
     * Unbind person account
     * @throws NdUcSdkException e
     */
    @WorkerThread
    void unbindPersonAccount(Map<String, Object> params) throws NdUcSdkException;

    /**
     * Update user info
     * @param params optional params
     */
    @WorkerThread
    void updateUserInfo(Map<String, Object> params) throws NdUcSdkException;
}
