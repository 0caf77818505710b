/*
 * Static entry point to the account system's managers, reached without a compile-time link to the
 * class that builds them. Each manager getter calls invokeMethod on first use and caches the
 * result in its own volatile static field, under double-checked locking on the NdUc class.
 * invokeMethod loads the named class by reflection, takes the first element of its values() array,
 * and calls a public no-argument method on it by name. buildConfiguration and
 * runTestCasesOnlyDebug go through the same reflection on every call without caching.
 */
package com.nd.uc.account;

import androidx.annotation.WorkerThread;

import com.nd.uc.account.interfaces.IAccountManager;
import com.nd.uc.account.interfaces.IAuthenticationManager;
import com.nd.uc.account.interfaces.IComponentConfigManager;
import com.nd.uc.account.interfaces.IConfiguration;
import com.nd.uc.account.interfaces.IOrgManager;
import com.nd.uc.account.interfaces.IOtherManager;
import com.nd.uc.account.interfaces.ISessionManager;

import java.lang.reflect.Method;

/**
 * 统一账号系统
 */
public final class NdUc {
    private static final String TAG = "NdUc";

    /**
     * Loaded by name at run time, so a missing class surfaces only when a getter is first called,
     * as an IllegalArgumentException.
     */
    private static final String ND_UC_CLASS_PATH = "com.nd.uc.account.internal.di.NdUcDagger";

    private static final String METHOD_NAME_GET_IACCOUNTMANAGER = "getIAccountManager";

    private static final String METHOD_NAME_GET_IAUTHENTICATIONMANAGER = "getIAuthenticationManager";

    private static final String METHOD_NAME_GET_ICOMPONENTCONFIGMANAGER = "getIComponentConfigManager";

    private static final String METHOD_NAME_GET_IORGMANAGER = "getIOrgManager";

    private static final String METHOD_NAME_GET_IOTHERMANAGER = "getIOtherManager";

    private static final String METHOD_NAME_GET_ISESSIONMANAGER = "getISessionManager";

    private static final String METHOD_NAME_BUILD_CONFIGURATION = "buildConfiguration";

    private static final String METHOD_NAME_RUN_TEST_CASES_ONLY_DEBUG = "runTestCasesOnlyDebug";


    /**
     * Filled lazily, at most once each while non-null. Volatile lets the unlocked first check in
     * each getter see a fully published manager.
     */
    private static volatile IAccountManager mIAccountManager;

    private static volatile ISessionManager mISessionManager;

    private static volatile IOrgManager mIOrgManager;

    private static volatile IAuthenticationManager mIAuthenticationManager;

    private static volatile IComponentConfigManager mIComponentConfigManager;

    private static volatile IOtherManager mIOtherManager;

    private NdUc() {
    }

    public static IConfiguration.IConfigurationBuilder buildConfiguration() {
        // Not cached: every call reflects again and returns whatever the target method returns
        // this time.
        return (IConfiguration.IConfigurationBuilder) invokeMethod(METHOD_NAME_BUILD_CONFIGURATION);
    }

    /**
     * 获取账号管理器
     *
     * @return 账号管理器
     */
    public static IAccountManager getIAccountManager() {
        // Double-checked locking. All six getters lock on NdUc.class, so first-time loading of
        // different managers runs one at a time.
        if (mIAccountManager == null) {
            synchronized (NdUc.class) {
                if (mIAccountManager == null) {
                    // If the reflected method returns null, the field stays null and the next call
                    // repeats the reflection. A wrong return type throws ClassCastException here,
                    // outside invokeMethod's catch.
                    mIAccountManager = (IAccountManager) invokeMethod(METHOD_NAME_GET_IACCOUNTMANAGER);
                }
            }
        }

        return mIAccountManager;
    }

    /**
     * 获取验证管理器
     *
     * @return 验证管理器
     */
    public static IAuthenticationManager getIAuthenticationManager() {
        if (mIAuthenticationManager == null) {
            synchronized (NdUc.class) {
                if (mIAuthenticationManager == null) {
                    mIAuthenticationManager = (IAuthenticationManager) invokeMethod(METHOD_NAME_GET_IAUTHENTICATIONMANAGER);
                }
            }
        }
        return mIAuthenticationManager;
    }

    /**
     * 获取组件配置管理器
     *
     * @return 组件配置管理器
     */
    public static IComponentConfigManager getIComponentConfigManager() {
        if (mIComponentConfigManager == null) {
            synchronized (NdUc.class) {
                if (mIComponentConfigManager == null) {
                    mIComponentConfigManager = (IComponentConfigManager) invokeMethod(METHOD_NAME_GET_ICOMPONENTCONFIGMANAGER);
                }
            }
        }
        return mIComponentConfigManager;
    }

    /**
     * 获取组织管理器
     *
     * @return 组织管理器
     */
    public static IOrgManager getIOrgManager() {
        if (mIOrgManager == null) {
            synchronized (NdUc.class) {
                if (mIOrgManager == null) {
                    mIOrgManager = (IOrgManager) invokeMethod(METHOD_NAME_GET_IORGMANAGER);
                }
            }
        }

        return mIOrgManager;
    }

    /**
     * 获取其他管理器
     *
     * @return 其他管理器
     */
    public static IOtherManager getIOtherManager() {
        if (mIOtherManager == null) {
            synchronized (NdUc.class) {
                if (mIOtherManager == null) {
                    mIOtherManager = (IOtherManager) invokeMethod(METHOD_NAME_GET_IOTHERMANAGER);
                }
            }
        }

        return mIOtherManager;
    }

    /**
     * 获取会话管理器
     *
     * @return 会话管理器
     */
    public static ISessionManager getISessionManager() {
        if (mISessionManager == null) {
            synchronized (NdUc.class) {
                if (mISessionManager == null) {
                    mISessionManager = (ISessionManager) invokeMethod(METHOD_NAME_GET_ISESSIONMANAGER);
                }
            }
        }

        return mISessionManager;
    }

    /**
     * 通过反射调用 NdUcDagger 枚举第一个实例上的无参方法
     */
    private static Object invokeMethod(String name) {
        // Any checked or runtime failure in these steps is caught below: a missing class, no
        // values() method, an empty array at res[0], a missing method, or an exception thrown by
        // the target.
        try {
            Class<?> clz = Class.forName(ND_UC_CLASS_PATH);
            Method valuesMethod = clz.getMethod("values");
            // values() is static, so it is invoked with a null receiver. The instance used is
            // always the first element.
            Object[] res = (Object[]) valuesMethod.invoke(null);
            // getMethod finds only public methods, including inherited ones, with no parameters.
            Method targetMethod = res[0].getClass().getMethod(name);
            return targetMethod.invoke(res[0]);
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and the failure rethrown as an unchecked
            // IllegalArgumentException wrapping the cause, so callers get no checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Marked for worker threads, so it should not be called on the main thread. Each call reflects
     * afresh and the result is cast to String.
     */
    @WorkerThread
    public static String runTestCasesOnlyDebug() {
        return (String) invokeMethod(METHOD_NAME_RUN_TEST_CASES_ONLY_DEBUG);
    }
}
