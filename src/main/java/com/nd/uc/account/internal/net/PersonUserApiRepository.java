/*
 * Builds and sends the REST calls for the current person-account user. resource() binds the same
 * id to both the user_id and account_id templates and adds the person authentication-type header.
 * send() attaches the body, dispatches on the method name and turns ResourceException into
 * NdUcSdkException. items() unpacks list answers, while fields() and withExtra() build bodies.
 * Only getCurrentUserInfo goes through a DAO instead of ClientResource. The constructor reads the
 * session manager from NdUcDagger, so that graph must be set up first.
 */
package com.nd.uc.account.internal.net;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.SessionManager;
import com.nd.uc.account.internal.bean.entity.ApplicationItemInternal;
import com.nd.uc.account.internal.bean.entity.GuardianInternal;
import com.nd.uc.account.internal.bean.entity.RealNameAuthenInternal;
import com.nd.uc.account.internal.bean.entity.ThirdAccountInternal;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.bean.response.org.ResponseNodePathList;
import com.nd.uc.account.internal.bean.response.org.ResponseUserList;
import com.nd.uc.account.internal.bean.response.person.PersonAccountInternal;
import com.nd.uc.account.internal.bean.response.person.ResponseInvitationOperationResult;
import com.nd.uc.account.internal.bean.response.person.ResponseInvitationsList;
import com.nd.uc.account.internal.bean.response.person.ThirdAccountsResponse;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.request.person.PersonUserInfoDao;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人账号（person）当前用户的接口：PersonUser 的请求都经过这里。
 * Each request carries the person account type header; the current user id is the account id.
 */
public class PersonUserApiRepository {
    private static final String TAG = PersonUserApiRepository.class.getSimpleName();

    /**
     * Read once at construction. It supplies the session id for the SMS, mobile-check and password
     * calls, and the session key for password encryption.
     */
    private final SessionManager mSessionManager;

    public PersonUserApiRepository() {
        mSessionManager = NdUcDagger.instance.getNdUcCmp().getSessionManager();
    }

    /**
     * Binding user_id and account_id to the same value lets one builder serve both URI shapes. For
     * example, with userId 42, both "/users/${user_id}" and "/person_accounts/${account_id}"
     * resolve to 42.
     */
    private ClientResource resource(String uri, long userId) {
        ClientResource cr = new ClientResource(uri);
        cr.bindArgument("user_id", userId);
        cr.bindArgument("account_id", userId);
        cr.addHeader("UCMafAuthenticationTypeKey", "person");
        return cr;
    }

    /**
     * Sends the request with the given method; a null returnClass discards the body.
     */
    private <T> T send(ClientResource cr, String method, Object fields, Class<T> returnClass) throws NdUcSdkException {
        // A null body adds no fields, which is how every GET and DELETE call here goes out.
        if (fields != null) {
            cr.addField(fields);
        }
        try {
            // The method is picked by exact string match. Any name not listed, including "POST",
            // falls through to the default branch.
            switch (method) {
                case "GET":
                    return cr.get(returnClass);
                case "PUT":
                    // When returnClass is null, the answer body is read and dropped, and the call
                    // returns null. PATCH below follows the same rule.
                    return returnClass == null ? discard(cr.put()) : cr.put(returnClass);
                case "PATCH":
                    return returnClass == null ? discard(cr.patch()) : cr.patch(returnClass);
                case "DELETE":
                    // DELETE always drops the body and returns null, whatever returnClass is.
                    return discard(cr.delete());
                default:
                    return returnClass == null ? discard(cr.post()) : cr.post(returnClass);
            }
        } catch (ResourceException e) {
            // Only ResourceException is logged and converted. Other runtime exceptions from
            // ClientResource reach the caller unchanged.
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Takes the result of the request purely for its side effect and yields null typed as T. This
     * lets the ternaries in send() compile for any return type.
     */
    private static <T> T discard(Object ignored) {
        return null;
    }

    /**
     * Reads the "items" array of a list answer.
     */
    private <T> List<T> items(ClientResource cr, Class<T> itemClass) throws NdUcSdkException {
        // The answer is fetched as raw text. A null or empty body, or a body without an "items"
        // key, gives an empty list, for example {"count":0}. A body {"items":[{...},{...}]} gives
        // two itemClass objects. Malformed JSON surfaces as NdUcSdkException.
        String json = send(cr, "GET", null, String.class);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has("items")) {
                return new ArrayList<>();
            }
            return JsonUtil.json2List(object.getJSONArray("items").toString(), itemClass);
        } catch (JSONException | IOException e) {
            throw new NdUcSdkException(e);
        }
    }

    /**
     * Reads alternating key and value arguments. Pairs whose value is null are skipped, so
     * optional arguments disappear from the body, and a trailing key without a value is ignored.
     * For example, fields("a", 1, "b", null, "c") gives {a=1}. A repeated key keeps the later
     * value, and a non-String key fails the cast.
     */
    private static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * Mutates and returns base. Entries in extra overwrite base entries with the same key, so a
     * caller's extra "org_id" replaces the one built from the arguments.
     */
    private static Map<String, Object> withExtra(Map<String, Object> base, Map<String, Object> extra) {
        if (extra != null) {
            base.putAll(extra);
        }
        return base;
    }

    /**
     * Does not use resource(), so no user or account id is bound. Only relation_id and the person
     * header are set, and the body carries action_type and org_id plus any extra entries.
     */
    public ResponseInvitationOperationResult getInvitationOperationResult(int actionType, String orgId, String relationId,
                                                                         Map<String, Object> extra) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/invitations/${relation_id}");
        cr.bindArgument("relation_id", relationId);
        cr.addHeader("UCMafAuthenticationTypeKey", "person");
        return send(cr, "PUT", withExtra(fields("action_type", actionType, "org_id", orgId), extra),
                ResponseInvitationOperationResult.class);
    }

    /**
     * POSTs the mobile, id card and real name, plus any extra entries, and discards the answer
     * body.
     */
    public void authRealNameByMobile(long userId, String mobile, String idCard, String realName, Map<String, Object> extra)
            throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/actions/real_name_authen_by_mobile", userId), "POST",
                withExtra(fields("mobile", mobile, "id_card", idCard, "real_name", realName), extra), null);
    }

    public void bindGuardian(long userId, int relation, int mode, String guardianName, String guardianMobile,
                             String guardianIdCard) throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/person_account/guardians", userId), "POST",
                fields("relation", relation, "mode", mode, "guardian_name", guardianName,
                        "guardian_mobile", guardianMobile, "guardian_id_card", guardianIdCard), null);
    }

    /**
     * Delegates with a null instanceLink, which fields() then leaves out of the body.
     */
    public void bindThirdAccount(long userId, String openId, String accessToken, String platform) throws NdUcSdkException {
        bindThirdAccount(userId, openId, accessToken, platform, null);
    }

    public void bindThirdAccount(long userId, String openId, String accessToken, String platform, String instanceLink)
            throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/third_accounts", userId), "POST",
                fields("open_id", openId, "third_access_token", accessToken, "third_plat_type", platform,
                        "instance_link", instanceLink), null);
    }

    /**
     * Adds apply_id on top of the ids bound by resource(); the DELETE carries no body.
     */
    public void cancelApplication(long userId, String applyId) throws NdUcSdkException {
        ClientResource cr = resource("${BaseUrl}/person_accounts/${account_id}/applications/${apply_id}", userId);
        cr.bindArgument("apply_id", applyId);
        send(cr, "DELETE", null, null);
    }

    /**
     * The body field "account_id" carries sourceId. It is separate from the URI argument of the
     * same name, which resource() binds to userId.
     */
    public void copyGuardian(long userId, long sourceId) throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/guardians/action/copy", userId), "POST",
                fields("account_id", sourceId), null);
    }

    public List<ApplicationItemInternal> getApplicationItems(long userId, int type, int count, int offset,
                                                             Map<String, Object> extra) throws NdUcSdkException {
        // Binds type as the status filter and count and offset as the page window. For example,
        // count 20 and offset 40 request items 41 to 60, and the answer is unpacked by items().
        ClientResource cr = resource("${BaseUrl}/person_accounts/${account_id}/applications?status=${status}"
                + "&$limit=${limit}&$offset=${offset}", userId);
        cr.bindArgument("status", type);
        cr.bindArgument("limit", count);
        cr.bindArgument("offset", offset);
        return items(cr, ApplicationItemInternal.class);
    }

    public List<ApplicationItemInternal> getApplicationItems(long userId, List<String> status) throws NdUcSdkException {
        ClientResource cr = resource("${BaseUrl}/person_accounts/${account_id}/applications?status=${status}", userId);
        // Several statuses are sent as one comma-joined value, so ["1","2"] becomes status=1,2. A
        // null list sends an empty status.
        cr.bindArgument("status", status == null ? "" : android.text.TextUtils.join(",", status));
        return items(cr, ApplicationItemInternal.class);
    }

    public List<UserInternal> getAssociateUsers(long userId, int count, int offset, Map<String, Object> extra)
            throws NdUcSdkException {
        ClientResource cr = resource("${BaseUrl}/users/actions/bind/person_accounts/${account_id}"
                + "?$limit=${limit}&$offset=${offset}", userId);
        cr.bindArgument("limit", count);
        cr.bindArgument("offset", offset);
        ResponseUserList response = send(cr, "GET", null, ResponseUserList.class);
        // A null answer becomes an empty list rather than null.
        return response == null ? new ArrayList<UserInternal>() : response.getItems();
    }

    public List<GuardianInternal> getPersonUserGuardian(long userId, int count, int offset) throws NdUcSdkException {
        ClientResource cr = resource("${BaseUrl}/users/${user_id}/person_account/guardians"
                + "?$limit=${limit}&$offset=${offset}", userId);
        cr.bindArgument("limit", count);
        cr.bindArgument("offset", offset);
        return items(cr, GuardianInternal.class);
    }

    public List<ThirdAccountInternal> getBoundThirdAccounts(long userId) throws NdUcSdkException {
        ThirdAccountsResponse response = send(resource("${BaseUrl}/users/${user_id}/third_accounts", userId), "GET",
                null, ThirdAccountsResponse.class);
        // A null answer becomes an empty list rather than null.
        return response == null ? new ArrayList<ThirdAccountInternal>() : response.getItems();
    }

    public GuardianInternal getGuardian(long userId) throws NdUcSdkException {
        return send(resource("${BaseUrl}/users/${user_id}/guardians", userId), "GET", null, GuardianInternal.class);
    }

    public ResponseInvitationsList getInvitationList(int status, Map<String, Object> extra) throws NdUcSdkException {
        // This is the only call that takes no userId parameter. The account id comes from
        // CommonCmp's user id binding at the moment of the call.
        ClientResource cr = resource("${BaseUrl}/person_accounts/${account_id}/invitations?status=${status}",
                NdUcDagger.instance.getCommonCmp().getUserId());
        cr.bindArgument("status", status);
        return send(cr, "GET", null, ResponseInvitationsList.class);
    }

    public ResponseNodePathList getNodePaths(long userId) throws NdUcSdkException {
        return send(resource("${BaseUrl}/person_accounts/${account_id}/node_paths", userId), "GET", null,
                ResponseNodePathList.class);
    }

    public RealNameAuthenInternal getRealNameAuthenResult(long userId, Map<String, Object> extra) throws NdUcSdkException {
        return send(resource("${BaseUrl}/users/${user_id}/real_name_authen_info", userId), "GET", null,
                RealNameAuthenInternal.class);
    }

    public void haveReadRefusedApplications(long userId) throws NdUcSdkException {
        // PATCH that sets read_status to 1 on the account's applications; the answer body is
        // discarded.
        send(resource("${BaseUrl}/person_accounts/${account_id}/applications", userId), "PATCH",
                fields("read_status", 1), null);
    }

    public void sendSmsCodeToMobile(long userId, String mobile, int opType) throws NdUcSdkException {
        // The session id of the current session travels with the mobile number and operation type.
        send(resource("${BaseUrl}/users/${user_id}/mobile/actions/send_sms_code", userId), "POST",
                fields("mobile", mobile, "op_type", opType, "session_id", mSessionManager.getSession().getSessionId()),
                null);
    }

    public void unbindEmail(long userId) throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/email", userId), "DELETE", null, null);
    }

    public void unbindGuardian(long userId, int guardianUserId) throws NdUcSdkException {
        // Sends guardian_user_id in a POST to the unbind action; the answer body is dropped.
        send(resource("${BaseUrl}/users/${user_id}/guardians/action/unbind", userId), "POST",
                fields("guardian_user_id", guardianUserId), null);
    }

    public void unbindThirdAccount(long userId, String openId, String accessToken, String clientId)
            throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/actions/unbind", userId), "POST",
                fields("open_id", openId, "third_access_token", accessToken, "client_id", clientId), null);
    }

    public void updateEmail(long userId, int operation, String email, String captcha, Map<String, Object> extra)
            throws NdUcSdkException {
        // PUT of op_type, email and email_code, merged with any extra entries; null arguments are
        // left out.
        send(resource("${BaseUrl}/users/${user_id}/email", userId), "PUT",
                withExtra(fields("op_type", operation, "email", email, "email_code", captcha), extra), null);
    }

    public void updateGuardian(long userId, int guardianUserId, int relation, String mode, String guardianName,
                               String guardianMobile) throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/person_account/guardians", userId), "PUT",
                fields("guardian_user_id", guardianUserId, "relation", relation, "mode", mode,
                        "guardian_name", guardianName, "guardian_mobile", guardianMobile), null);
    }

    public void updateMobile(long userId, String oldMobile, String oldCaptcha, String mobile, String captcha)
            throws NdUcSdkException {
        send(resource("${BaseUrl}/users/${user_id}/mobile", userId), "PUT",
                fields("old_mobile", oldMobile, "old_sms_code", oldCaptcha, "mobile", mobile, "sms_code", captcha),
                null);
    }

    /**
     * Sends the same PATCH as updateUserInfo; the map goes through unchanged.
     */
    public void updateNickName(long userId, Map<String, Object> fields) throws NdUcSdkException {
        updateUserInfo(userId, fields);
    }

    public LoginResponse updatePassword(long userId, String oldPassword, String newPassword) throws NdUcSdkException {
        // Each password is first hashed with SecurityUtil.md5EncryptWithSalt and then
        // DES-encrypted with the current session key. The session id is sent alongside, and the
        // answer is parsed as a LoginResponse.
        String sessionKey = mSessionManager.getSession().getSessionKey();
        return send(resource("${BaseUrl}/users/${user_id}/password/actions/modify", userId), "PUT",
                fields("old_password", SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(oldPassword)),
                        "new_password", SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(newPassword)),
                        "session_id", mSessionManager.getSession().getSessionId()),
                LoginResponse.class);
    }

    public void updateUserInfo(long userId, Map<String, Object> userInfo) throws NdUcSdkException {
        // The caller's map becomes the PATCH body as is; a null map sends no fields.
        send(resource("${BaseUrl}/person_accounts/${account_id}", userId), "PATCH", userInfo, null);
    }

    public PersonAccountInternal getCurrentUserInfo(long userId, boolean isForceNet, boolean isDegrade)
            throws NdUcSdkException {
        try {
            // Goes through PersonUserInfoDao instead of ClientResource, and passes isForceNet on
            // to it. A DaoException is logged and converted to NdUcSdkException.
            return new PersonUserInfoDao().get(userId, isForceNet);
        } catch (DaoException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    public void checkMobile(long userId, String mobile, int opType) throws NdUcSdkException {
        // POSTs the mobile number, operation type and current session id to the validation action;
        // the answer body is dropped.
        send(resource("${BaseUrl}/users/${user_id}/mobile/actions/valid", userId), "POST",
                fields("mobile", mobile, "op_type", opType, "session_id", mSessionManager.getSession().getSessionId()),
                null);
    }
}
