/*
 * Redirects account operations of the inherited UC proxy to the current virtual organization's
 * endpoints. Most methods build a ClientResource under
 * ${UCVORGBaseUrl}virtual_organizations/<id>/, add fields and send it, while setCurrentUser uses
 * ${UCBaseUrl}. Some values are DES-encrypted under a session key taken from the caller or from
 * getSession. Passwords first pass through the inherited encrypt, or through UCUtil's salted MD5
 * in resetPassword. Most methods declaring ResourceException convert a DaoException through
 * getResExp, the others rethrow failures as AccountException.
 */
package com.nd.android.smartcan.vorg.proxy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.accountclient.model.UserCheckResponse;
import com.nd.smartcan.accountclient.proxy.UCSessionType;
import com.nd.smartcan.accountclient.proxy.impl.UCManagerProxyImpl;
import com.nd.smartcan.accountclient.utils.DesUtil;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 虚拟组织UC代理
 */
public class VorgAccountProxy extends UCManagerProxyImpl {

    @NonNull
    private ResourceException getResExp(DaoException e) {
        Logger.w("UCManagerProxyImpl", "getResourceException:" + e.getMessage());
        ResourceException resExp = new ResourceException(e.getStatus());
        resExp.setExtraErrorInfo(e.getExtraErrorInfo());
        return resExp;
    }

    @NonNull
    private String getVorgBaseUrl() {
        // The id is read at each call and concatenated in, so an id of 12 yields
        // ${UCVORGBaseUrl}virtual_organizations/12/ with the base part left as a placeholder.
        return "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/";
    }

    @Override
    public void activeEmail(@NonNull String email, @NonNull String activeCode, @NonNull String type) throws ResourceException {
        try {
            ClientResource mClientResource = new ClientResource(getVorgBaseUrl() + "email/actions/active?active_code=${active_code}&op_type=${op_type}&email=${email}");
            mClientResource.bindArgument("email", email);
            mClientResource.bindArgument("active_code", activeCode);
            mClientResource.bindArgument("op_type", type);
            mClientResource.get();
        } catch (DaoException e) {
            ResourceException resExp = getResExp(e);
            throw resExp;
        }
    }

    @Override
    public User registerUser(Map<String, Object> userParams) {
        String params;
        try {
            params = JsonUtils.map2jsonStr(userParams);
        } catch (IOException e) {
            Logger.w("UCManagerProxyImpl", "registerUser:" + e.getMessage());
            throw new IllegalArgumentException(e);
        }
        try {
            // Built inline rather than with getVorgBaseUrl, but yields the same prefix followed by
            // users.
            String baseUrl = "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/users";
            ClientResource resource = new ClientResource(baseUrl);
            resource.addField(params);
            return resource.post(User.class);
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", "" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", "" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public void registerUserByEmail(@NonNull String email, @NonNull String password, String orgId, @NonNull String sessionId, @NonNull String sessionKey, String identifyCode) throws ResourceException {
        try {
            ClientResource mClientResource = new ClientResource(getVorgBaseUrl() + "email/actions/register");
            mClientResource.addField("email", DesUtil.encrypt(sessionKey, email));
            mClientResource.addField("password", DesUtil.encrypt(sessionKey, encrypt(password)));
            mClientResource.addField("session_id", sessionId);
            mClientResource.addField("org_name", orgId);
            if (!TextUtils.isEmpty(identifyCode)) {
                mClientResource.addField("identify_code", identifyCode);
            }
            mClientResource.post();
        } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException | NoSuchPaddingException e) {
            Logger.e("UCManagerProxyImpl", "registerUserByEmail:" + e.getMessage());
            throw new IllegalArgumentException(e);
        } catch (DaoException e) {
            ResourceException resExp = getResExp(e);
            throw resExp;
        }
    }

    @Override
    public boolean resetPassword(String mobile, String password, String identifyCode, String orgName) {
        if (mobile == null || password == null || identifyCode == null) {
            throw new IllegalArgumentException();
        }
        try {
            String baseUrl = "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/users/password/actions/reset";
            ClientResource resource = new ClientResource(baseUrl);
            resource.addField("mobile", mobile);
            resource.addField("mobile_code", identifyCode);
            // Unlike the email flows, the password here is hashed with UCUtil's salted MD5 and not
            // DES-encrypted.
            resource.addField("new_password", UCUtil.encryptMD5WithSalt(password));
            if (!TextUtils.isEmpty(orgName)) {
                resource.addField("org_name", orgName);
            }
            resource.put();
            return true;
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public void resetPasswordByEmail(@NonNull String email, @NonNull String password, @NonNull String activeCode, @NonNull String sessionId, @NonNull String sessionKey) throws ResourceException {
        try {
            ClientResource mClientResource = new ClientResource(getVorgBaseUrl() + "email/password/actions/reset");
            mClientResource.addField("email", email);
            mClientResource.addField("new_password", DesUtil.encrypt(sessionKey, encrypt(password)));
            mClientResource.addField("active_code", activeCode);
            mClientResource.addField("session_id", sessionId);
            mClientResource.put();
        } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException | NoSuchPaddingException e) {
            Logger.e("UCManagerProxyImpl", "registerUserByEmail:" + e.getMessage());
            throw new IllegalArgumentException(e);
        } catch (DaoException e) {
            ResourceException resExp = getResExp(e);
            throw resExp;
        }
    }

    @Override
    public void sendEmailByUserId(long userId, String sessionId, String appType) throws ResourceException {
        try {
            ClientResource mClientResource = new ClientResource(getVorgBaseUrl() + "users/${user_id}/email/actions/send");
            mClientResource.bindArgument("user_id", userId);
            mClientResource.addField("session_id", sessionId);
            mClientResource.addField("op_type", "1");
            mClientResource.addField("app_uri", appType);
            mClientResource.addField("device_type", "1");
            mClientResource.post();
        } catch (DaoException e) {
            ResourceException resExp = getResExp(e);
            throw resExp;
        }
    }

    @Override
    public boolean sendSMSCodeToUser(String mobile, String orgName, SMSOpType type, String countryCode) {
        if (mobile == null) {
            throw new IllegalArgumentException("mobile can not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type can not be null");
        }
        try {
            String baseUrl = "${UCVORGBaseUrl}virtual_organizations/" + VORGManager.getInstance().getVOrganizationId() + "/smses";
            ClientResource resource = new ClientResource(baseUrl);
            resource.addField("mobile", mobile);
            if (!TextUtils.isEmpty(orgName)) {
                resource.addField("org_name", orgName);
            }
            if (!TextUtils.isEmpty(countryCode)) {
                resource.addField("country_code", countryCode);
            }
            resource.addField("op_type", String.valueOf(type.id));
            resource.post();
            return true;
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public LoginResult setCurrentUser(long respUid) throws ResourceException {
        Logger.d("UCManagerProxyImpl", "切换当前用户, uid=" + respUid + ",虚拟组织=" + VORGManager.getInstance().getVORGName());
        ClientResource mClientResource = new ClientResource("${UCBaseUrl}users/${user_id}/tokens");
        // org_name is added only when the virtual organization has a non-empty name.
        if (!TextUtils.isEmpty(VORGManager.getInstance().getVORGName())) {
            mClientResource.addField("org_name", VORGManager.getInstance().getVORGName());
        }
        mClientResource.bindArgument("user_id", String.valueOf(respUid));
        return mClientResource.post(LoginResult.class);
    }

    @Override
    public void updateMobile(long userId, String newMobile, String mobileCode, String countryCode) {
        if (newMobile == null || mobileCode == null) {
            throw new IllegalArgumentException();
        }
        try {
            String baseUrl = getVorgBaseUrl() + "users/" + userId + "/mobile";
            ClientResource resource = new ClientResource(baseUrl);
            resource.addField("new_mobile", newMobile);
            resource.addField("mobile_code", mobileCode);
            if (!TextUtils.isEmpty(countryCode)) {
                resource.addField("country_code", countryCode);
            }
            resource.put();
        } catch (ResourceException e) {
            Logger.w("UCManagerProxyImpl", "updateMobile:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        } catch (DaoException e) {
            Logger.w("UCManagerProxyImpl", "updateMobile:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public UserCheckResponse userCheck(@NonNull String loginName, String orgName) throws ResourceException {
        SessionResult result = getSession(UCSessionType.REGISTER);
        UserCheckResponse response = null;
        if (result != null) {
            try {
                ClientResource mClientResource = new ClientResource(getVorgBaseUrl() + "users/actions/check");
                // The login name is DES-encrypted with the session key and sent together with the
                // session id.
                mClientResource.addField("login_name", DesUtil.encrypt(result.getSessionKey(), loginName));
                if (!TextUtils.isEmpty(orgName)) {
                    mClientResource.addField("org_name", orgName);
                }
                mClientResource.addField("session_id", result.getSessionId());
                response = mClientResource.post(UserCheckResponse.class);
                // The returned user id is decrypted with the same session key; a null response or
                // an empty id is passed back as is.
                if (response != null && !TextUtils.isEmpty(response.getUserId())) {
                    response.setUserId(DesUtil.decrypt(result.getSessionKey(), response.getUserId()));
                }
            } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException | NoSuchPaddingException e) {
                Logger.e("UCManagerProxyImpl", "registerUserByEmail:" + e.getMessage());
                // A crypto failure, whether while encrypting the login name or decrypting the id,
                // is logged and null is returned instead of throwing.
                response = null;
            } catch (DaoException e) {
                ResourceException resExp = getResExp(e);
                throw resExp;
            }
        }
        return response;
    }


}
