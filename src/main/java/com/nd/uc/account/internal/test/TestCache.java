/*
 * Manual checks of user-info loading. Each case asks the org manager for the current user's info
 * with the forced-network option, measures the elapsed milliseconds and appends the outcome to
 * mLog. executeCases returns a message when no org account is logged in and an empty string
 * otherwise.
 */
package com.nd.uc.account.internal.test;

import com.nd.uc.account.NdUc;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.OtherParamsBuilder;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.ICurrentUser;

public class TestCache {

    /**
     * Accumulated log text. printlnLog adds no separator, so messages include "\n" where a line
     * break is wanted.
     */
    private String mLog = "";

    private void case1(ICurrentUser currentUser) {
        printlnLog("用例1：强制走网络获取用户信息，会发送请求到服务端，耗时较长");
        // The elapsed time is the difference between two System.currentTimeMillis readings.
        long startTime = TestCache.this.getTime();
        try {
            User info = NdUc.getIOrgManager().getUserInfo(currentUser.getCurrentUserId(), 
                    OtherParamsBuilder.create().withForceNet(true).build());
            printlnLog("用例1：耗时：" + (TestCache.this.getTime() - startTime) + "毫秒");

            printlnLog(info.toString());
            printlnLog("用例1：测试成功！！！\n");
        } catch (NdUcSdkException e) {
            // On failure the stack trace is printed and the SDK error code and message are
            // appended to the log.
            e.printStackTrace();
            printlnLog(e.getErrorCode() + ", " + e.getMessage());
            printlnLog("用例1：测试失败！！！\n");
        }
    }

    private void case2(ICurrentUser currentUser) {
        printlnLog("用例2：获取用户信息，会发送请求到服务端，耗时较长");
        long startTime = TestCache.this.getTime();
        try {
            // Uses the same forced-network option as case1.
            User info = NdUc.getIOrgManager().getUserInfo(currentUser.getCurrentUserId(),
                    OtherParamsBuilder.create().withForceNet(true).build());
            printlnLog("用例1：耗时：" + (TestCache.this.getTime() - startTime) + "毫秒");

            printlnLog(info.toString());
            printlnLog("用例1：测试成功！！！\n");
        } catch (NdUcSdkException e) {
            e.printStackTrace();
            printlnLog(e.getErrorCode() + ", " + e.getMessage());
            printlnLog("用例1：测试失败！！！\n");
        }
    }

    public String executeCases() {
        // 判断组织帐户是否已登录
        if (NdUc.getIAuthenticationManager().getCurrentUser() == null) {
            // The only check made before returning.
            return "组织帐户未登录，无法执行缓存测试用例！";
        }

        return "";
    }


    private long getTime() {
        return System.currentTimeMillis();
    }

    private void printlnLog(String message) {
        mLog += message;
    }
}
