/*
 * Caches tokens from an IGetToken provider, keyed by token type, name, id and parameters, and
 * reuses each one until its expiry time. getToken checks the cache under the instance lock, calls
 * the provider on a miss and stores the result through cacheToken. An LruCache holds the tokens
 * and a separate map holds their expiry times. The two are kept in step on LRU eviction and on
 * expiry.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;

import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Token缓存管理类,提供了获取的Token先从缓存获取，没有或已过期，则从网络获取，再缓存起来的功能</p>
 */
public class TokenCacheManager {

    private final String TAG = TokenCacheManager.class.getSimpleName();
    // Token默认的过期时间(10分钟 / ms)
    private final long DEFAULT_EXPIRE_TIME = 1000 * 60 * 10;
    //token缓存
    private LruCache<String, TokenInfo> mTokenCache;
    //token的过期时间列表
    private Map<String, Long> mTokenExpireMap;
    //单例
    private static TokenCacheManager mInstance;


    public TokenCacheManager() {

        // Holds up to 1000 entries. When the LRU drops one to make room, its expiry entry is
        // removed too; replacement by put leaves the map entry for cacheToken to overwrite.
        mTokenCache = new LruCache<String, TokenInfo>(1000){
            @Override
            protected void entryRemoved(boolean evicted, String key, TokenInfo oldValue, TokenInfo newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);

                if (evicted){
                    mTokenExpireMap.remove(key);
                }

            }
        };
        mTokenExpireMap = new HashMap<String, Long>();
    }

    /**
     * 单例
     *
     * @return TokenCacheManager
     */
    public synchronized static TokenCacheManager getInstance() {

        if (mInstance == null) {
            mInstance = new TokenCacheManager();
        }

        return mInstance;
    }

    /**
     * 获取token(先走缓存，缓存没有，再走网络)
     *
     * @param tokenType
     * @param realName
     * @param fid
     * @param params
     * @param iGetToken
     * @return
     */
    public TokenInfo getToken(IGetToken.TokenType tokenType, String realName, String fid, String params, IGetToken iGetToken){

        String key = generateKey(tokenType,realName,fid,params);

        // The lock also spans the provider call. Concurrent requests for any key wait for each
        // other, and a second caller for the same key finds the token cached by the first.
        synchronized (this){
            TokenInfo token = getTokenFromCache(key);

            if (token != null){
                Log.i(TAG, "Token走缓存：" + key);
                return token;
            }

            Log.i(TAG, "Token走请求：" + key);
            try {
                token = getTokenFromNet(tokenType,realName,fid,params,iGetToken);

                if (token != null){
                    cacheToken(key,token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return token;
        }
    }

    /**
     * 从缓存中获取token
     *
     * @param key
     * @return
     */
    private TokenInfo getTokenFromCache(String key){

        TokenInfo token = mTokenCache.get(key);

        if (token != null){
            Long tokenExpireTime = mTokenExpireMap.get(key);

            // 拿不到过期时间 或者 已经过期了 按过期处理
            if (tokenExpireTime == null || System.currentTimeMillis() >= tokenExpireTime){
                // Both structures are cleared together so a stale expiry cannot outlive its token.
                mTokenCache.remove(key);
                mTokenExpireMap.remove(key);
                token = null;
            }

        }

        return token;
    }

    /**
     * 从网络获取token
     *
     * @param tokenType
     * @param realName
     * @param fid
     * @param params
     * @param iGetToken
     * @return
     * @throws Exception
     */
    private TokenInfo getTokenFromNet(IGetToken.TokenType tokenType, String realName, String fid, String params, IGetToken iGetToken) throws Exception{
        return iGetToken.getToken(tokenType, realName, fid, params);
    }

    /**
     * 生成缓存的key
     *
     * @param tokenType
     * @param realName
     * @param fid
     * @param params
     * @return
     */
    private String generateKey(IGetToken.TokenType tokenType, String realName, String fid, String params){

        StringBuilder stringBuilder = new StringBuilder();
        // Null parts appear as 'null'. Example: READ_PATH, path '/a', a null id and params
        // 'serviceName=s' give 'READ_PATH,/a,null,serviceName=s'.
        stringBuilder.append(tokenType.name()).append(",");
        stringBuilder.append(realName).append(",");
        stringBuilder.append(fid).append(",");
        stringBuilder.append(params);

        return stringBuilder.toString();
    }

    /**
     * 缓存token(如果token bean 的expireAt没有，给订一个默认值)
     *
     * @param key
     * @param token
     */
    private void cacheToken(String key, TokenInfo token){

        String expireAt = token.expireAt;
        // expireAt is read as epoch milliseconds. A value that is not a number, not positive or
        // already past is not cached, so the token is returned once and fetched again next time.
        if (!TextUtils.isEmpty(expireAt)) {
            try {
                long expireTime = Long.valueOf(expireAt);
                if (expireTime > 0 && expireTime > System.currentTimeMillis()) {
                    mTokenCache.put(key, token);
                    mTokenExpireMap.put(key, expireTime);
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "token 'expireAt' can not be cached, value is " + expireAt );
            }
        } else {
            // Without expireAt the token lives DEFAULT_EXPIRE_TIME, 600000 ms from now.
            mTokenCache.put(key, token);
            mTokenExpireMap.put(key, System.currentTimeMillis() + DEFAULT_EXPIRE_TIME);
        }
    }

}
