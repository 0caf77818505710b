/*
 * Signs the user out of the NdUc account on a new thread and of the server through an asynchronous
 * call whose result is ignored. Then, on the calling thread, it clears the login flag, the NetEase
 * IM session, the stored user and the course cache manager.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;

import com.nd.uc.account.NdUc;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登出账号并清除相关数据。
 */
public class LogoutUtil {

    public static void logout() {// 注销
        /* 在后台线程退出 NdUc 账号 */
        new Thread() {
            @Override
            public void run() {
                try {
                    NdUc.getIAuthenticationManager().logout();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }.start();
        // Fire-and-forget: both callbacks are empty, so local data is cleared without waiting for
        // the server's answer.
        ApiClient.createAuthService(GootsApi.class).logout().enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(Call<BaseResult> call, Throwable throwable) {

            }

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

            }
        });
        // 清除用户信息
        AppPreferences.getInstance().saveObject("login_success", false);// 清除登陆状态
        NIMClient.getService(AuthService.class).logout();
        AppPreferences.getInstance().clearUser();
        CourseCacheDBManager.getManager().release();
    }
}
