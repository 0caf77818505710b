/*
 * Holds the single set of Dagger components and keeps the manager interfaces closed until
 * createCmp has built them. createCmp builds the API repository, NdUc, common and degrade
 * components in that order. The common component takes the NdUc component plus the configuration
 * params, and the degrade component takes the common one. The getI* methods throw
 * IllegalStateException before init, while the plain component getters return null instead.
 * buildConfiguration may only be called before init.
 */
package com.nd.uc.account.internal.di;

import com.nd.uc.account.interfaces.IAccountManager;
import com.nd.uc.account.interfaces.IAuthenticationManager;
import com.nd.uc.account.interfaces.IComponentConfigManager;
import com.nd.uc.account.interfaces.IConfiguration;
import com.nd.uc.account.interfaces.IOrgManager;
import com.nd.uc.account.interfaces.IOtherManager;
import com.nd.uc.account.interfaces.ISessionManager;
import com.nd.uc.account.internal.Configuration;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.cmp.ApiRepositoryCmp;
import com.nd.uc.account.internal.di.cmp.CommonCmp;
import com.nd.uc.account.internal.di.cmp.DaggerApiRepositoryCmp;
import com.nd.uc.account.internal.di.cmp.DaggerCommonCmp;
import com.nd.uc.account.internal.di.cmp.DaggerDegradeCmp;
import com.nd.uc.account.internal.di.cmp.DegradeCmp;
import com.nd.uc.account.internal.di.module.CommonParamsModule;
import com.nd.uc.account.internal.util.CommonUtil;

/**
 * 获取UC功能管理类
 * <br/> 使用前需要先完成初始化，重复初始化会抛出异常。
 */
public enum NdUcDagger {
    /**
     * Single constant, so every caller shares the same components and init flag.
     */
    instance;

    private static final String TAG = NdUcDagger.class.getSimpleName();

    // Dagger的组件构造器负责通过Java对象创建cmp
    private NdUcCmp mNdUcCmp;
    private CommonCmp mCommonCmp;
    private ApiRepositoryCmp mApiRepositoryCmp;
    private DegradeCmp mDegradeCmp;
    /**
     * Set only at the end of createCmp, after all four components are assigned.
     */
    private boolean mInited;

    private void checkInit() {
        if (!mInited) {
            throw new IllegalStateException("NDUC/UNINITIALIZED_ERROR");
        }
    }

    public IConfiguration.IConfigurationBuilder buildConfiguration() {
        if (mInited) {
            throw new IllegalStateException("NDUC/REPEAT_INITIALIZED_ERROR");
        }
        return Configuration.builder();
    }

    /**
     * Must run before any getI* call and before LoginAccountHandler is constructed, since that
     * reads the context from the common component.
     */
    public void createCmp(ConfigurationParams params) {
        mApiRepositoryCmp = DaggerApiRepositoryCmp.builder().build();
        mNdUcCmp =  DaggerNdUcCmp.builder().build();
        mCommonCmp = DaggerCommonCmp
                .builder()
                .ndUcCmp(mNdUcCmp)
                .commonParamsModule(new CommonParamsModule(params))
                .build();
        // Built after mCommonCmp because the degrade component is given the common component.
        mDegradeCmp = DaggerDegradeCmp.builder().commonCmp(mCommonCmp).build();

        // Set last so checkInit passes only once every component field is in place.
        mInited = true;
    }

    /**
     * Unlike the getI* methods, these getters skip checkInit and return null before createCmp.
     */
    public ApiRepositoryCmp getApiRepositoryCmp() {
        return mApiRepositoryCmp;
    }

    public CommonCmp getCommonCmp() {
        return mCommonCmp;
    }

    public DegradeCmp getDegradeCmp() {
        return mDegradeCmp;
    }

    public IAccountManager getIAccountManager() {
        checkInit();
        return mNdUcCmp.getAccountManager();
    }

    public IAuthenticationManager getIAuthenticationManager() {
        checkInit();
        return mNdUcCmp.getAuthenticationManager();
    }

    public IComponentConfigManager getIComponentConfigManager() {
        checkInit();
        return mNdUcCmp.getComponentConfigManager();
    }

    public IOrgManager getIOrgManager() {
        checkInit();
        return mNdUcCmp.getOrgManager();
    }

    public IOtherManager getIOtherManager() {
        checkInit();
        return mNdUcCmp.getOtherManager();
    }

    public ISessionManager getISessionManager() {
        checkInit();
        return mNdUcCmp.getSessionManager();
    }

    public NdUcCmp getNdUcCmp() {
        return mNdUcCmp;
    }

    public String runTestCasesOnlyDebug() {
        // Checked first because isApkInDebug reads the context from mCommonCmp, which is null
        // before createCmp; only a debug APK gets the empty result.
        if (!mInited) {
            return "还未初始化！";
        }
        if (CommonUtil.isApkInDebug(mCommonCmp.getContext())) {
            return "";
        }
        return "当前Apk不是debug包，无法执行测试用例！";
    }
}
