/*
 * Dagger component that exposes shared SDK values built from NdUcCmp and six modules: account
 * type, ids, configuration, context, time, preferences and helpers. Dependent components such as
 * DegradeCmp can use only what these provision methods expose.
 */
package com.nd.uc.account.internal.di.cmp;

import android.content.Context;

import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.uc.account.internal.HttpSecurityHelper;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.NdUcCmp;
import com.nd.uc.account.internal.di.module.CommonParamsModule;
import com.nd.uc.account.internal.di.module.ContextModule;
import com.nd.uc.account.internal.di.module.HttpSecurityModule;
import com.nd.uc.account.internal.di.module.SensitiveLookerModule;
import com.nd.uc.account.internal.di.module.SharedPreferencesModule;
import com.nd.uc.account.internal.di.module.TimeModule;
import com.nd.uc.account.internal.helper.SensitiveLooker;

import dagger.Component;

/**
 * Shared configuration, context, ids, time and helpers.
 */
@Component(dependencies = NdUcCmp.class, modules = {CommonParamsModule.class, ContextModule.class,
        SharedPreferencesModule.class, TimeModule.class, HttpSecurityModule.class, SensitiveLookerModule.class})
public interface CommonCmp {

    // The qualifiers are required because several bindings share a type. Account type and app id
    // are both String, and the inst, org and user ids are all long, so each getter names the
    // binding it wants.
    @CommonParamsModule.AccountType
    String getAccountType();

    @CommonParamsModule.AppId
    String getAppId();

    // DegradeCmp builds its DegradeWrapper from the ConfigurationParams this method exposes.
    ConfigurationParams getConfigurationParams();

    // ContextModule derives this from ConfigurationParams, and SharedPreferencesModule then
    // consumes it to build the SharedPreferencesUtil.
    Context getContext();

    @TimeModule.FixedTime
    long getFixedTime();

    HttpSecurityHelper getHttpSecurityHelper();

    @CommonParamsModule.InstId
    long getInstId();

    @CommonParamsModule.OrgId
    long getOrgId();

    SensitiveLooker getSensitiveLooker();

    SharedPreferencesUtil getSharedPreferencesUtil();

    @CommonParamsModule.UserId
    long getUserId();
}
