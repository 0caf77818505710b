/*
 * Declares session handling: reading and refreshing the session, image identify codes, SMS and
 * email verification codes, and a begin/end transaction pair. The operation-type constants tag
 * each code request with its purpose. Mobile and email constants reuse the same numbers, so the
 * @OpTypeMobile and @OpTypeEmail annotations are what keep them apart at compile time.
 */
package com.nd.uc.account.interfaces;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ISession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface ISessionManager {

    /**
     * SOURCE retention means only lint enforces this set, and the mobile values skip 4 and 7.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            MOBILE_REGISTER,                 // 0、验证绑定新手机时，向新手机发送验证码触发
            MOBILE_RESET_PASSWORD,           // 1、短信重置密码
            MOBILE_UPDATE,                   // 2、更新手机
            MOBILE_LOGIN,                    // 3、验证码登陆触发
            MOBILE_VALID_OLD,                // 5、修改绑定手机时，向旧手机发送验证码触发
            MOBILE_RESET_PASSWORD_ORG,
            MOBILE_GUARDIAN,                 //8：监护人手机绑定关系，9：设置成年时的重置密码
            MOBILE_GUARDIAN_RESET_PSW,
            MOBILE_REAL_NAME_AUTHEN          //10：实名认证时 获取验证码

    })
    @interface OpTypeMobile {
    }

    /**
     * Numerically equal to EMAIL_REGISTER, so swapping channels would still compile without the
     * annotation check.
     */
    int MOBILE_REGISTER = 0;

    int MOBILE_RESET_PASSWORD = 1;

    int MOBILE_UPDATE = 2;

    int MOBILE_LOGIN = 3;

    int MOBILE_VALID_OLD = 5;

    /**
     * Unlike its neighbours, this constant has no purpose comment in the IntDef list.
     */
    int MOBILE_RESET_PASSWORD_ORG = 6;

    int MOBILE_GUARDIAN = 8;

    int MOBILE_GUARDIAN_RESET_PSW = 9;

    int MOBILE_REAL_NAME_AUTHEN = 10;

    /**
     * The email set skips 7 and 8 before EMAIL_GUARDIAN_RESET_PSW.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            EMAIL_REGISTER,                 //0、验证码-注册，激活邮箱(email)
            EMAIL_RESET_PASSWORD,           //1、验证码-重置密码(email)
            EMAIL_BINGING,                  //2、验证码-绑定邮箱(email)
            EMAIL_RESET_PASSWORD_ORG,       //3、(guardian)重置密码code
            EMAIL_LOGOUT,                   //4、注销绑定
            EMAIL_LOGIN,                    //5、邮箱登录
            EMAIL_GUARDIAN,                 //6、替代监护人身份的operateType
            EMAIL_GUARDIAN_RESET_PSW        //9、设置成年时的重置密码
    })
    @interface OpTypeEmail {
    }


    int EMAIL_REGISTER = 0;

    int EMAIL_RESET_PASSWORD = 1;

    int EMAIL_BINGING = 2;

    int EMAIL_RESET_PASSWORD_ORG = 3;

    int EMAIL_LOGOUT = 4;

    int EMAIL_LOGIN = 5;

    int EMAIL_GUARDIAN = 6;

    /**
     * Shares the value 9 with MOBILE_GUARDIAN_RESET_PSW.
     */
    int EMAIL_GUARDIAN_RESET_PSW = 9;


    /**
     * 如果持有的token过期, 返回null, 需要重新登陆
     */
    @WorkerThread
    ISession getSession() throws NdUcSdkException;

    /**
     * Unlike getSession, this has no documented null-on-expiry behaviour.
     */
    @WorkerThread
    ISession refreshSession() throws NdUcSdkException;

    @WorkerThread
    String getIdentifyCodeUri() throws NdUcSdkException;

    /**
     * The tempToken must be non-null. The nullable tempToken in sendSmsCode and sendEmailCode
     * accepts the same kind of value.
     */
    @WorkerThread
    void validIdentifyCode(@NonNull String tempToken) throws NdUcSdkException;

    @WorkerThread
    void sendSmsCode(@OpTypeMobile int opType, @NonNull String mobile, @Nullable String tempToken, Map<String, Object> params)
            throws NdUcSdkException;

    @WorkerThread
    void checkSmsCode(@NonNull String mobile, @NonNull String code, @OpTypeMobile int opType, Map<String, Object> params) throws
            NdUcSdkException;

    /**
     * Unlike sendSmsCode, this takes no params map.
     */
    @WorkerThread
    void sendEmailCode(@OpTypeEmail int opType, @NonNull String email, @Nullable String tempToken) throws NdUcSdkException;

    @WorkerThread
    void checkEmailCode(@NonNull String email, @NonNull String code, @OpTypeEmail int opType, Map<String, Object> params) throws NdUcSdkException;

    void beginTransaction(Map<String, Object> params);

    void endTransaction(Map<String, Object> params);
}
