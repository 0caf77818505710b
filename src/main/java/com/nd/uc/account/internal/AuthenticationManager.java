/*
 * Keeps the signed-in person, org and guest users in memory, backs each with a stored login record
 * per account type, and passes org token changes to a TokenAdapter. Each login, registration,
 * exchange or refresh call goes to AuthenticationApiRepository and then through
 * convertAndSaveLoginResponse. That method stamps the client time, builds the typed user with its
 * MAC token, saves the response and notifies the adapter. The current user is whichever typed user
 * matches the account type set in the common component. initCurrentUser restores all three types
 * from storage, and the logout calls start server-side token logout on a background thread while
 * local state is wiped.
 */
package com.nd.uc.account.internal;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ApplicationItem;
import com.nd.uc.account.interfaces.IAuthenticationManager;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.internal.bean.entity.MacTokenInternal;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.database.handler.LoginAccountDbDao;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.di.cmp.DaggerAuthenticationCmp;
import com.nd.uc.account.internal.net.AuthenticationApiRepository;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;
import com.nd.uc.account.internal.util.SecurityUtil;
import com.nd.uc.account.listener.OnInvalidTokenListener;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.inject.Inject;

public class AuthenticationManager implements IAuthenticationManager
{

    private static final String TAG = AuthenticationManager.class.getSimpleName();

    /**
     * Created once in the constructor and handed out by getTokenAdapter; it hears of org token
     * changes, resets and server-time updates.
     */
    private TokenAdapter mTokenAdapter;
    @Inject
    AuthenticationApiRepository mAuthenticationApiRepository;
    @Inject
    LoginAccountDbDao mLoginAccountDao;
    /**
     * Refers to one of the three typed users below, or is null. It is set only when a response's
     * account type equals the configured account type, and it is dropped when that type is logged
     * out or everything is cleared.
     */
    private CurrentUser mCurrentUser;
    private CurrentUser mPersonCurrentUser;
    private CurrentUser mOrgCurrentUser;
    private CurrentUser mGuestCurrentUser;
    /**
     * Set and cleared by registerInvalidTokenListener and unregisterInvalidTokenListener;
     * doInvalidToken calls it only while it is non-null.
     */
    private OnInvalidTokenListener mOnInvalidTokenListener;

    public AuthenticationManager()
    {
        // Injection has to finish here, because every flow reads mAuthenticationApiRepository or
        // mLoginAccountDao.
        DaggerAuthenticationCmp.builder()
                .apiRepositoryCmp(NdUcDagger.instance.getApiRepositoryCmp())
                .build()
                .inject(this);
        mTokenAdapter = new TokenAdapter();
    }

    @Override
    public String generateUCKey()
    {
        return "";
    }

    /**
     * The register flows use this to force the account type to "person" before generateCurrentUser
     * branches on it. A null response fails here with the same error that
     * convertAndSaveLoginResponse would raise.
     */
    private void addAccountTypeToLoginResponse(LoginResponse loginResponse, String accountType) throws NdUcSdkException
    {
        if (null == loginResponse)
        {
            throw new NdUcSdkException("NDUC/RESPONSE_NULL_ERROR");
        }
        loginResponse.setAccountType(accountType);
    }

    /**
     * Unlike clearLoginInfoByAccountTypes, this deletes the stored guest record even when no guest
     * is in memory, and it leaves mCurrentUser as it is.
     */
    private void clearGuest() throws NdUcSdkException
    {
        mGuestCurrentUser = null;
        mLoginAccountDao.deleteByType("guest");
    }

    /**
     * A type's in-memory user and stored record are removed only while that user is non-null, and
     * unknown types match no branch. Only removing the org user notifies the adapter, with null.
     * mCurrentUser is dropped whenever its type is listed. For example, [person, guest] with a
     * current org user leaves mCurrentUser set.
     */
    private void clearLoginInfoByAccountTypes(List<String> accountTypeList) throws NdUcSdkException
    {
        if (CollectionUtils.isEmpty(accountTypeList))
        {
            return;
        }
        for (String accountType : accountTypeList)
        {
            if (TextUtils.equals(accountType, "person") && mPersonCurrentUser != null)
            {
                mPersonCurrentUser = null;
                mLoginAccountDao.deleteByType("person");
            } else if (TextUtils.equals(accountType, "org") && mOrgCurrentUser != null)
            {
                mOrgCurrentUser = null;
                mLoginAccountDao.deleteByType("org");
                notifyTokenChanged(null);
            } else if (TextUtils.equals(accountType, "guest") && mGuestCurrentUser != null)
            {
                mGuestCurrentUser = null;
                mLoginAccountDao.deleteByType("guest");
            }
            if (mCurrentUser != null && TextUtils.equals(mCurrentUser.getAccountType(), accountType))
            {
                mCurrentUser = null;
            }
        }
    }

    // 收集保存登录信息
    private void convertAndSaveLoginResponse(LoginResponse loginResponse) throws NdUcSdkException
    {
        // Order matters here. The client time is set before generateCurrentUser copies it into the
        // user. The user is built, and may throw on a bad type or id, before anything is saved.
        // Listeners hear of the change only after the record is stored.
        if (null == loginResponse)
        {
            throw new NdUcSdkException("NDUC/RESPONSE_NULL_ERROR");
        }
        // Elapsed time since boot is monotonic, so it does not change when the device's wall clock
        // is changed.
        loginResponse.setClientLoginTime(SystemClock.elapsedRealtime());
        generateCurrentUser(loginResponse);
        mLoginAccountDao.saveInfo(loginResponse);
        notifyTokenChanged(loginResponse);
    }

    /**
     * Builds one typed user and replaces any earlier user of that type. Person and guest ids come
     * from accountId, org ids from uid. An empty id or any other account type throws before a
     * field is touched, and a non-numeric id makes Long.valueOf throw NumberFormatException.
     */
    private void generateCurrentUser(LoginResponse loginResponse) throws NdUcSdkException
    {
        String accountType = loginResponse.getAccountType();
        CurrentUser currentUser;
        if (TextUtils.equals(accountType, "person"))
        {
            String idStr = loginResponse.getAccountId();
            if (TextUtils.isEmpty(idStr))
            {
                Logger.e(TAG, "accountId is null!!!");
                throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
            }
            currentUser = new PersonUser(Long.valueOf(idStr));
            mPersonCurrentUser = currentUser;
            Logger.w(TAG, "生成mPersonCurrentUser！");
        } else if (TextUtils.equals(accountType, "org"))
        {

            String idStr = loginResponse.getUid();
            if (TextUtils.isEmpty(idStr))
            {
                Logger.e(TAG, "uid is null!!!");
                throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
            }

            currentUser = new OrgUser(Long.valueOf(idStr));
            mOrgCurrentUser = currentUser;
            Logger.w(TAG, "生成mOrgCurrentUser！");
        } else if (TextUtils.equals(accountType, "guest"))
        {

            String idStr = loginResponse.getAccountId();
            if (TextUtils.isEmpty(idStr))
            {
                Logger.e(TAG, "accountId is null!!!");
                throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
            }
            currentUser = new GuestUser(Long.valueOf(idStr));
            mGuestCurrentUser = currentUser;
            Logger.w(TAG, "生成mGuestCurrentUser！");
        } else
        {
            throw new NdUcSdkException("NDUC/ACCOUNT_TYPE_ERROR");
        }
        // The user takes its token and its login time from the same response, so the client time
        // stamped in convertAndSaveLoginResponse stays paired with that response's server time.
        MacTokenInternal token = this.generateMacToken(loginResponse);
        currentUser.setMacToken(token);
        currentUser.setClientLoginTime(loginResponse.getClientLoginTime());
        // The new user becomes mCurrentUser only when its type equals the configured type. For
        // example, with "org" configured, a person login sets mPersonCurrentUser but leaves
        // mCurrentUser unchanged.
        String tempAccountType = NdUcDagger.instance.getCommonCmp().getAccountType();
        if (tempAccountType.equals(accountType))
        {
            mCurrentUser = currentUser;
        }
    }

    /**
     * Copies the response's token fields into a new MacTokenInternal; the mac key is passed
     * together with its encrypt type.
     */
    private MacTokenInternal generateMacToken(LoginResponse loginResponse)
    {
        MacTokenInternal macToken = new MacTokenInternal();
        macToken.setAccessToken(loginResponse.getAccessToken());
        macToken.setRefreshToken(loginResponse.getRefreshToken());
        macToken.setExpireAt(loginResponse.getExpireAt());
        macToken.setMacKey(loginResponse.getMacKey(), loginResponse.getEncryptType());
        macToken.setMacAlgorithm(loginResponse.getMacAlgorithm());
        macToken.setServiceTime(loginResponse.getServerTime());
        macToken.setSourceTokenAccountType(loginResponse.getSourceTokenAccountType());
        macToken.setPswChangeRegularlyClaim(loginResponse.getPswChangeRegularlyClaim());
        macToken.setIsWeakPsw(loginResponse.isWeakPsw());
        return macToken;
    }

    /**
     * Throws when no user of that type is signed in or the user has no token. An unrecognised type
     * makes getCurrentUserByAccountType throw IllegalArgumentException instead.
     */
    private String getAccessTokenByAccountType(String accountType) throws NdUcSdkException
    {
        CurrentUser currentUser = getCurrentUserByAccountType(accountType);
        if (currentUser == null || currentUser.getMacToken() == null)
        {
            throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
        }
        return currentUser.getMacToken().getAccessToken();
    }

    /**
     * Uses the same lookup and failure rules as getAccessTokenByAccountType, and supplies the
     * refresh token that refreshToken sends.
     */
    private String getRefreshTokenByAccountType(String accountType) throws NdUcSdkException
    {
        CurrentUser currentUser = getCurrentUserByAccountType(accountType);
        if (currentUser == null || currentUser.getMacToken() == null)
        {

            throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
        }

        return currentUser.getMacToken().getRefreshToken();
    }

    /**
     * Collects the access tokens of the listed types that are signed in, in list order. A type
     * listed twice adds its token twice, and unknown types add nothing.
     */
    private List<String> getTokensByAccountType(@NonNull List<String> accountTypeList)
    {
        List<String> tokens = new ArrayList<>();
        for (String accountType : accountTypeList)
        {
            if (TextUtils.equals(accountType, "person"))
            {
                if (mPersonCurrentUser != null)
                {
                    tokens.add(mPersonCurrentUser.getMacToken().getAccessToken());
                }
            }
            if (TextUtils.equals(accountType, "org"))
            {
                if (mOrgCurrentUser != null)
                {
                    tokens.add(mOrgCurrentUser.getMacToken().getAccessToken());
                }
            }
            if (TextUtils.equals(accountType, "guest"))
            {
                if (mGuestCurrentUser != null)
                {
                    tokens.add(mGuestCurrentUser.getMacToken().getAccessToken());
                }
            }
        }
        return tokens;
    }

    /**
     * Returns at once on a null or empty list. Otherwise the server logout runs on a new thread,
     * so callers go on to clear local state without waiting. A failure for one token is only
     * logged, so the remaining tokens are still sent.
     */
    private void logoutTokens(List<String> tokens)
    {
        if (CollectionUtils.isEmpty(tokens))
        {
            return;
        }
        // 同步调用接口 放到子线程
        if (!CollectionUtils.isEmpty(tokens))
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (String accessToken : tokens)
                    {
                        try
                        {
                            mAuthenticationApiRepository.logout(accessToken);
                        } catch (NdUcSdkException e)
                        {
                            Logger.w(TAG, e.getMessage());
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Only org responses reach the adapter, and null is forwarded as a reset when the org user is
     * removed or everything is cleared. Person and guest responses are ignored here.
     */
    private void notifyTokenChanged(@Nullable LoginResponse macTokenInfoWithType)
    {
        if (macTokenInfoWithType == null)
        {
            mTokenAdapter.notifyTokenChanged(null);
        } else if (TextUtils.equals(macTokenInfoWithType.getAccountType(), "org"))
        {
            mTokenAdapter.notifyTokenChanged(macTokenInfoWithType);
        }
    }

    /**
     * Package-level entry to the same convert, save and notify path that the public login calls
     * use.
     */
    void updateTokenByLoginResponse(LoginResponse loginResponse) throws NdUcSdkException
    {
        convertAndSaveLoginResponse(loginResponse);
    }

    private void notifyTokenTimeChanged(String accountType, long serverTime, long localTime)
    {
        mTokenAdapter.notifyTokenTimeChanged(accountType, serverTime, localTime);
    }

    /**
     * The stored time is rewritten before the in-memory lookup, so a missing user still has its
     * record updated before the exception. The same localTime goes to storage, to the user and to
     * the adapter, which keeps the server/local pair consistent.
     */
    private void updateTimestamp(long serverTime, String accountType) throws NdUcSdkException
    {
        long localTime = SystemClock.elapsedRealtime();
        mLoginAccountDao.updateLoginAccountTime(accountType, serverTime, localTime);

        CurrentUser currentUser = getCurrentUserByAccountType(accountType);
        if (currentUser == null)
        {
            throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
        }
        currentUser.setClientLoginTime(localTime);
        currentUser.getMacToken().setServiceTime(serverTime);
        notifyTokenTimeChanged(accountType, serverTime, localTime);
    }

    /**
     * Needs a signed-in person user, whose id is sent to the server. The returned response is then
     * stored as whatever account type it carries.
     */
    @Override
    public void boundByOrgAccount(@NonNull String jwt, @NonNull String password, @NonNull String orgCode, @Nullable String idCardNo) throws NdUcSdkException
    {
        if (getPersonUser() == null)
        {
            throw new NdUcSdkException("个人帐户为空！");
        }
        LoginResponse loginResponse = mAuthenticationApiRepository.boundByOrgAccount(getPersonUser().getCurrentUserId(), jwt, password, orgCode, idCardNo);
        convertAndSaveLoginResponse(loginResponse);
    }

    /**
     * Resets memory first, then notifies the adapter with null, then deletes every stored record.
     * It never contacts the server.
     */
    void clear() throws NdUcSdkException
    {
        Logger.w(TAG, "清空信息，mCurrentUser = " + mCurrentUser + "， mPersonCurrentUser = " + mPersonCurrentUser + ", " +
                "mOrgCurrentUser = " + mOrgCurrentUser + ", mGuestCurrentUser = " + mGuestCurrentUser);
        mCurrentUser = null;
        mPersonCurrentUser = null;
        mOrgCurrentUser = null;
        mGuestCurrentUser = null;
        notifyTokenChanged(null);
        mLoginAccountDao.deleteAll();
    }

    public void doInvalidToken()
    {
        if (mOnInvalidTokenListener != null)
        {
            mOnInvalidTokenListener.onInvalidToken();
        }
    }

    @Override
    public void emailCodeLogin(@NonNull String email, @NonNull String verifyCode, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.emailCodeLogin(email, verifyCode, jsonParams);
        convertAndSaveLoginResponse(loginResponse);
    }

    /**
     * Picks the access token of the source account: person when exchangeType is
     * EXCHANGE_TYPE_PERSON_TO_ORG, org otherwise. A missing source user throws before any network
     * call is made.
     */
    @Override
    public void exchangeToken(int exchangeType, long relateAccountId, String jwt, long expireTimestamp, String macToken) throws NdUcSdkException
    {
        String accessToken;
        // 1 表示个人帐户，其余按组织帐户处理
        if (exchangeType == EXCHANGE_TYPE_PERSON_TO_ORG)
        {
            accessToken = this.getAccessTokenByAccountType("person");
        } else
        {
            accessToken = this.getAccessTokenByAccountType("org");
        }
        LoginResponse loginResponse = mAuthenticationApiRepository.exchangeToken(accessToken, exchangeType, relateAccountId, jwt, expireTimestamp, macToken);
        convertAndSaveLoginResponse(loginResponse);
    }

    @Override
    public ICurrentUser getCurrentUser()
    {
        return mCurrentUser;
    }

    @Override
    public ICurrentUser getGuestUser()
    {
        return mGuestCurrentUser;
    }

    @Override
    public ICurrentUser getOrgUser()
    {
        return mOrgCurrentUser;
    }

    @Override
    public ICurrentUser getPersonUser()
    {
        return mPersonCurrentUser;
    }

    /**
     * Falls back in the order current, org, person, guest. Only when no user is signed in does it
     * return the common component's fixed time.
     */
    @Override
    public long getServiceTime()
    {
        if (mCurrentUser != null)
        {
            return mCurrentUser.getServiceTime();
        } else if (mOrgCurrentUser != null)
        {
            return mOrgCurrentUser.getServiceTime();
        } else if (mPersonCurrentUser != null)
        {
            return mPersonCurrentUser.getServiceTime();
        } else if (mGuestCurrentUser != null)
        {
            return mGuestCurrentUser.getServiceTime();
        } else
        {
            return NdUcDagger.instance.getCommonCmp().getFixedTime();
        }
    }

    @Override
    public void guestLogin() throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.guestLogin();
        convertAndSaveLoginResponse(loginResponse);
    }

    /**
     * Restores users from storage in person, org, guest order, and also pushes a restored org user
     * to the adapter. A stored record with a bad type or an empty id becomes a RuntimeException,
     * which stops the restore at that record.
     */
    void initCurrentUser()
    {
        try
        {
            LoginResponse personInfo = mLoginAccountDao.queryByType("person");
            if (personInfo != null)
            {
                generateCurrentUser(personInfo);
            }
            LoginResponse orgInfo = mLoginAccountDao.queryByType("org");
            if (orgInfo != null)
            {
                generateCurrentUser(orgInfo);
                notifyTokenChanged(orgInfo);
            }
            LoginResponse guestInfo = mLoginAccountDao.queryByType("guest");
            if (guestInfo != null)
            {
                generateCurrentUser(guestInfo);
            }
        } catch (NdUcSdkException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Needs a signed-in person user, whose id identifies the joiner. The response usually produces
     * or replaces a user of the type it carries.
     */
    @Override
    public void joinOrg(long orgId, long inviteId, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        if (getPersonUser() == null)
        {
            throw new NdUcSdkException("个人帐户为空！");
        }
        LoginResponse loginResponse = mAuthenticationApiRepository.joinOrg(getPersonUser().getCurrentUserId(), orgId, inviteId, jsonParams);
        convertAndSaveLoginResponse(loginResponse);
    }

    @Override
    public void login(@NonNull String userPswText, @NonNull String password, String verifyCodeKey, Map<String, Object> jsonParams) throws
            NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.login(userPswText, password, verifyCodeKey, jsonParams);
        convertAndSaveLoginResponse(loginResponse);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void loginWithUcKey(@NonNull String ucKey) throws NdUcSdkException
    {
        // Base64.decode throws IllegalArgumentException on malformed input, before any pattern
        // matching is attempted.
        String decodeStr = new String(Base64.decode(ucKey, Base64.NO_WRAP), StandardCharsets.US_ASCII);
        // Expects a MAC Authorization header with five quoted fields: id, nonce, mac, request_uri
        // and host. Each field may be empty but may not contain a double quote.
        String regex = "Authorization: MAC id=\"([^\"]*)\",nonce=\"([^\"]*)\",mac=\"([^\"]*)\",request_uri=\"([^\"]*)\",host=\"([^\"]*)\"";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(decodeStr);
        // find, not matches, so text before or after the header is accepted, and a key without the
        // header throws.
        if (!matcher.find())
        {
            throw new NdUcSdkException("UcKey error!");
        }

        String tokenId = matcher.group(1);
        String nonce = matcher.group(2);
        String mac = matcher.group(3);
        String requestUri = matcher.group(4);
        String host = matcher.group(5);
        final String method = "GET";
        // The five captured values and a fixed GET method are handed to tokenLoginWithValidToken,
        // which stores the server's response like a login.
        tokenLoginWithValidToken(mac, nonce, tokenId, host, requestUri, method);
    }

    @Override
    public void logout() throws NdUcSdkException
    {
        // The token list must be built before clear(), because clear nulls the users the tokens
        // are read from.
        List<String> accountTypes = new ArrayList<>();
        accountTypes.add("person");
        accountTypes.add("org");
        accountTypes.add("guest");
        logoutTokens(getTokensByAccountType(accountTypes));
        clear();
    }

    /**
     * Needs the person user, and returns the server's item without changing any stored login.
     */
    @Override
    public ApplicationItem modifyApplyingInfo(long applicationId, long status, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        if (getPersonUser() == null)
        {
            throw new NdUcSdkException("个人帐户为空！");
        }
        return mAuthenticationApiRepository.modifyApplyingInfo(getPersonUser().getCurrentUserId(), applicationId, status, jsonParams);
    }

    @Override
    public void modifyPswOnTime(@NonNull String userPswText, @NonNull String oldPassword, @NonNull String newPassword, String op, String verifyCodeKey, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.modifyPswOnTime(userPswText, oldPassword, newPassword, op, verifyCodeKey, jsonParams);
        convertAndSaveLoginResponse(loginResponse);
    }

    /**
     * accountType only selects which refresh token is sent. The new response replaces the user of
     * whatever type it carries.
     */
    @Override
    public void refreshToken(@NonNull String accountType) throws NdUcSdkException
    {
        String refreshToken = getRefreshTokenByAccountType(accountType);
        LoginResponse loginResponse = mAuthenticationApiRepository.refreshToken(refreshToken);
        convertAndSaveLoginResponse(loginResponse);
    }

    @Override
    public void registerByEmail(@NonNull String email, @NonNull String verifyCode, @NonNull String password, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.registerByEmail(email, verifyCode, password, jsonParams);
        addAccountTypeToLoginResponse(loginResponse, "person");
        convertAndSaveLoginResponse(loginResponse);

        // The guest is removed only after the new person login is saved, so a failed registration
        // leaves the guest signed in.
        if (ParamUtil.getBoolean(jsonParams, "use_guest_token", false))
        {
            clearGuest();
        }
    }

    @Override
    public void registerByMobile(@NonNull String mobile, @NonNull String verifyCode, @NonNull String password, Map<String, Object> jsonParams) throws
            NdUcSdkException
    {
        // Same flow as registerByEmail, but registers by mobile number instead of email.
        LoginResponse response = mAuthenticationApiRepository.registerByMobile(mobile, verifyCode, password, jsonParams);
        addAccountTypeToLoginResponse(response, "person");
        convertAndSaveLoginResponse(response);

        if (ParamUtil.getBoolean(jsonParams, "use_guest_token", false))
        {
            clearGuest();
        }
    }

    @Override
    public void registerInvalidTokenListener(OnInvalidTokenListener onInvalidTokenListener)
    {
        this.mOnInvalidTokenListener = onInvalidTokenListener;
    }

    @Override
    public void smsLogin(@NonNull String mobile, @NonNull String verifyCode, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.smsLogin(mobile, verifyCode, jsonParams);
        convertAndSaveLoginResponse(loginResponse);
    }

    /**
     * Unlike the register calls, the response keeps the account type the server gave it. The guest
     * is removed afterwards under the same use_guest_token flag.
     */
    @Override
    public void thirdLogin(String type, String accessToken, String oauthCode, String state, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.thirdLogin(type, accessToken, oauthCode, state, jsonParams);
        convertAndSaveLoginResponse(loginResponse);

        if (ParamUtil.getBoolean(jsonParams, "use_guest_token", false))
        {
            clearGuest();
        }
    }

    @Override
    @WorkerThread
    public void thirdLogin(String type, String accessToken, String refreshToken, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.thirdLogin(type, accessToken, refreshToken, jsonParams);
        convertAndSaveLoginResponse(loginResponse);

        if (ParamUtil.getBoolean(jsonParams, "use_guest_token", false))
        {
            clearGuest();
        }
    }

    @Override
    public void tokenLogin(String desJwt) throws NdUcSdkException
    {
        // Any cipher failure during decryption is rethrown as NdUcSdkException before the network
        // is touched. The clone-token response is then stored like a login.
        String jwt = null;
        try
        {
            jwt = SecurityUtil.desDecrypt(desJwt);
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e)
        {
            throw new NdUcSdkException(e);
        }
        LoginResponse loginResponse = mAuthenticationApiRepository.cloneToken(jwt);
        convertAndSaveLoginResponse(loginResponse);
    }

    @Override
    public void tokenLoginWithValidToken(String loginToken, String accessToken, String base64Jwt, String op, String jwt, String type) throws
            NdUcSdkException
    {
        LoginResponse loginResponse = mAuthenticationApiRepository.validToken(loginToken, accessToken, base64Jwt, op, jwt, type);
        convertAndSaveLoginResponse(loginResponse);
    }

    @Override
    public void unregisterInvalidTokenListener()
    {
        this.mOnInvalidTokenListener = null;
    }

    void updateCurrentUser(LoginResponse loginResponse) throws NdUcSdkException
    {
        this.convertAndSaveLoginResponse(loginResponse);
    }

    /**
     * Requires some current user. The server time is taken from getOtherManager().getServerTime(),
     * and updateTimestamp then stores it with the local boot time for accountType.
     */
    @Override
    public void updateServerTime(@NonNull String accountType) throws NdUcSdkException
    {
        if (mCurrentUser == null)
        {
            throw new NdUcSdkException("NDUC/RESPONSE_PARAM_ERROR");
        }

        long serverTime = NdUcDagger.instance.getNdUcCmp().getOtherManager().getServerTime();
        updateTimestamp(serverTime, accountType);
    }

    /**
     * Only asks the server to check the token; unlike tokenLoginWithValidToken, nothing is stored.
     */
    @Override
    public void validToken(String loginToken, String accessToken, String base64Jwt, String op, String jwt, String type) throws NdUcSdkException
    {
        mAuthenticationApiRepository.validToken(loginToken, accessToken, base64Jwt, op, jwt, type);
    }

    /**
     * The three types map straight to their fields. "current_user" falls back from mCurrentUser to
     * org, person and guest, and returns null when none exists. Any other string, including null,
     * throws IllegalArgumentException.
     */
    @Override
    public CurrentUser getCurrentUserByAccountType(String accountType)
    {
        if (TextUtils.equals("org", accountType))
        {
            return mOrgCurrentUser;
        } else if (TextUtils.equals("person", accountType))
        {
            return mPersonCurrentUser;
        } else if (TextUtils.equals("guest", accountType))
        {
            return mGuestCurrentUser;
        } else if (TextUtils.equals("current_user", accountType))
        {
            if (mCurrentUser != null)
            {
                return mCurrentUser;
            } else if (mOrgCurrentUser != null)
            {
                return mOrgCurrentUser;
            } else if (mPersonCurrentUser != null)
            {
                return mPersonCurrentUser;
            } else if (mGuestCurrentUser != null)
            {
                return mGuestCurrentUser;
            } else
            {
                return null;
            }
        } else
        {
            throw new IllegalArgumentException("NDUC/ACCOUNT_TYPE_ERROR");
        }
    }

    @Override
    public TokenAdapter getTokenAdapter()
    {
        return this.mTokenAdapter;
    }

    /**
     * A null or empty list throws. Tokens are read while the users still exist, server logout
     * starts in the background, and then the local state for the listed types is cleared.
     */
    @Override
    public void logout(List<String> accountTypeList, Map<String, Object> jsonParams) throws NdUcSdkException
    {
        if (CollectionUtils.isEmpty(accountTypeList))
        {
            throw new NdUcSdkException("帐户类型列表不可以为空！");
        }

        logoutTokens(getTokensByAccountType(accountTypeList));
        clearLoginInfoByAccountTypes(accountTypeList);
    }
}
