/*
 * Collects implementations of the framework's service interfaces through a chained builder, then
 * installs them. build() first checks that eleven required values are set, then passes each of
 * them to a static setter on its matching class, such as Json2Std or PageDelegate, and finally
 * returns an immutable config made from the builder's fields. Because those setters are static,
 * what build() installs is seen by every caller of those classes, not just by the holder of the
 * returned config. The four setters marked deprecated only fill config fields and take no part in
 * the checks or the static setup.
 */
package com.nd.smartcan.frame;

import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.network.convert.JacksonConverter;
import com.nd.android.smartcan.networkimp.INetworkClientOkImpl;
import com.nd.android.smartcan.networkimp.INetworkClientOkImplFactory;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverter;
import com.nd.android.smartcan.networkimp.convert.IJacksonConverterFactory;
import com.nd.smartcan.commons.util.helper.IObjectMapperHelper;
import com.nd.smartcan.commons.util.helper.JsTempFileManager;
import com.nd.smartcan.commons.util.helper.MafFileUtil;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.utilsimp.helper.IJsTempFileManager;
import com.nd.smartcan.commons.utilsimp.helper.IMafFileUtil;
import com.nd.smartcan.commons.utilsimp.language.IJson2Std;
import com.nd.smartcan.commons.utilsimp.language.IJson2StdFactory;
import com.nd.smartcan.commons.utilsimp.language.IJsonUtils;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.coreimp.restful.IClientResourceUtils;
import com.nd.smartcan.coreimp.restful.IRequestDelegateImpl;
import com.nd.smartcan.frame.dao.DataRetrieveUtils;
import com.nd.smartcan.frame.view.PageDelegate;
import com.nd.smartcan.frameimp.dao.IDataRetrieveUtils;
import com.nd.smartcan.frameimp.view.IPageDelegate;
import com.nd.smartcan.frameimp.view.IPageDelegateFactory;

public class MafAssembleConfig {

    /**
     * Each setter stores its argument and returns this, so calls can be chained in any order.
     * Calling a setter again overwrites the earlier value. Nothing is checked until build(), so a
     * null argument is accepted here and rejected only later, and only for required fields.
     */
    public static final class Builder {

        private IJacksonConverter jacksonConverter;
        private IJacksonConverterFactory jacksonConverterImpFactory;
        private IJsTempFileManager jsTempFileManager;

        private IJson2Std json2Std;
        private IJson2StdFactory json2StdFactory;
        private IJsonUtils jsonUtils;
        private IMafFileUtil mafFileUtil;

        private INetworkClientOkImpl networkClientOk;
        private INetworkClientOkImplFactory networkClientOkImplFactory;
        private IObjectMapperHelper objectMapperHelper;

        private IPageDelegate pageDelegate;
        private IPageDelegateFactory pageDelegateFactory;
        private IDataRetrieveUtils dataRetrieveUtils = null;
        private IRequestDelegateImpl requestDelegate = null;
        private IClientResourceUtils clientResourceUtils = null;

        /**
         * The checks run in the fixed order shown and stop at the first null, so the message names
         * just one missing value even when several are unset. The four deprecated fields,
         * jacksonConverter, json2Std, networkClientOk and pageDelegate, are not checked, so
         * build() succeeds without them.
         */
        private void checkParam() throws IllegalArgumentException {
            if (this.json2StdFactory == null) {
                throw new IllegalArgumentException("初始化参数没有设置 json2StdFactory，它必须要设置,不能为空");
            }
            if (this.jsonUtils == null) {
                throw new IllegalArgumentException("初始化参数没有设置 jsonUtils，它必须要设置,不能为空");
            }
            if (this.jacksonConverterImpFactory == null) {
                throw new IllegalArgumentException("初始化参数没有设置 jacksonConverterImpFactory，它必须要设置,不能为空");
            }
            if (this.networkClientOkImplFactory == null) {
                throw new IllegalArgumentException("初始化参数没有设置 networkClientOkImplFactory，它必须要设置,不能为空");
            }
            if (this.jsTempFileManager == null) {
                throw new IllegalArgumentException("初始化参数没有设置 jsTempFileManager，它必须要设置,不能为空");
            }
            if (this.pageDelegateFactory == null) {
                throw new IllegalArgumentException("初始化参数没有设置 pageDelegateFactory，它必须要设置,不能为空");
            }
            if (this.mafFileUtil == null) {
                throw new IllegalArgumentException("初始化参数没有设置 mafFileUtil，它必须要设置,不能为空");
            }
            if (this.dataRetrieveUtils == null) {
                throw new IllegalArgumentException("初始化参数没有设置 dataRetrieveUtils，它必须要设置,不能为空");
            }
            if (this.requestDelegate == null) {
                throw new IllegalArgumentException("初始化参数没有设置 requestDelegate，它必须要设置,不能为空");
            }
            if (this.clientResourceUtils == null) {
                throw new IllegalArgumentException("初始化参数没有设置 clientResourceUtils，它必须要设置,不能为空");
            }
            if (this.objectMapperHelper == null) {
                throw new IllegalArgumentException("初始化参数没有设置 objectMapperHelper，它必须要设置,不能为空");
            }
        }

        /**
         * Runs only after checkParam has passed, so none of these static setters receives null. If
         * one of them throws, the setters above it have already run and the setup stays partly
         * applied.
         */
        private void init() {
            Json2Std.setJson2StdFactory(this.json2StdFactory);
            JsonUtils.setJsonUtils(this.jsonUtils);
            JacksonConverter.setJacksonConverterFactory(this.jacksonConverterImpFactory);
            NetworkClientOkImpl.setmNetworkClientOkImplFactory(this.networkClientOkImplFactory);
            JsTempFileManager.setJsTempFileManager(this.jsTempFileManager);
            PageDelegate.setPageDelegateFactory(this.pageDelegateFactory);
            MafFileUtil.setMafFileUtil(this.mafFileUtil);
            DataRetrieveUtils.setIDataRetrieveUtils(this.dataRetrieveUtils);
            RequestDelegateImpl.setRequestDelegateImpl(this.requestDelegate);
            ClientResourceUtils.setIClientResourceUtils(this.clientResourceUtils);
            ObjectMapperHelper.setObjectMapperHelper(this.objectMapperHelper);
        }

        /**
         * Validation comes before init so that a missing value throws IllegalArgumentException
         * before any static setter runs. If a required value is missing, this call returns nothing
         * and no global state changes.
         */
        public MafAssembleConfig build() throws IllegalArgumentException {
            checkParam();
            init();
            return new MafAssembleConfig(this);
        }

        public Builder clientResourceUtils(IClientResourceUtils clientResourceUtils){
            this.clientResourceUtils = clientResourceUtils;
            return this;
        }

        public Builder dataRetrieveUtils(IDataRetrieveUtils dataRetrieveUtils){
            this.dataRetrieveUtils = dataRetrieveUtils;
            return this;
        }

        /**
         * Stored only so the constructor can copy it into the config's jacksonConverter field. The
         * value is neither checked nor handed to a static setter.
         */
        @Deprecated
        public Builder jacksonConverter(IJacksonConverter jacksonConverter){
            this.jacksonConverter = jacksonConverter;
            return this;
        }

        public Builder jacksonConverterFactory(IJacksonConverterFactory jacksonConverterImpFactory){
            this.jacksonConverterImpFactory = jacksonConverterImpFactory;
            return this;
        }

        public Builder jsTempFileManager(IJsTempFileManager jsTempFileManager){
            this.jsTempFileManager = jsTempFileManager;
            return this;
        }

        /**
         * Feeds only the config's json2Std field. The static setup uses json2StdFactory instead.
         */
        @Deprecated
        public Builder json2Std(IJson2Std json2Std){
            this.json2Std = json2Std;
            return this;
        }

        public Builder json2StdFactory(IJson2StdFactory json2StdFactory){
            this.json2StdFactory = json2StdFactory;
            return this;
        }

        public Builder jsonUtils(IJsonUtils jsonUtils){
            this.jsonUtils = jsonUtils;
            return this;
        }

        public Builder mafFileUtil(IMafFileUtil mafFileUtil){
            this.mafFileUtil = mafFileUtil;
            return this;
        }

        /**
         * Feeds only the config's networkClientOk field. The static setup uses
         * networkClientOkImplFactory instead.
         */
        @Deprecated
        public Builder networkClientOk(INetworkClientOkImpl networkClientOk){
            this.networkClientOk = networkClientOk;
            return this;
        }

        public Builder networkClientOkImplFactory(INetworkClientOkImplFactory networkClientOkImplFactory){
            this.networkClientOkImplFactory = networkClientOkImplFactory;
            return this;
        }

        public Builder objectMapperHelper(IObjectMapperHelper objectMapperHelper){
            this.objectMapperHelper = objectMapperHelper;
            return this;
        }

        /**
         * Feeds only the config's pageDelegate field. The static setup uses pageDelegateFactory
         * instead.
         */
        @Deprecated
        public Builder pageDelegate(IPageDelegate pageDelegate){
            this.pageDelegate = pageDelegate;
            return this;
        }

        public Builder pageDelegateFactory(IPageDelegateFactory pageDelegateFactory){
            this.pageDelegateFactory = pageDelegateFactory;
            return this;
        }

        public Builder requestDelegate(IRequestDelegateImpl requestDelegate){
            this.requestDelegate = requestDelegate;
            return this;
        }
    }

    /**
     * These package-private final fields are set once, in the constructor. The factory values are
     * not kept here. json2Std, jacksonConverter, networkClientOk and pageDelegate come only from
     * the deprecated setters, so they stay null unless those setters were called.
     */
    final IJson2Std json2Std;
    final IJsonUtils jsonUtils;
    final IJacksonConverter jacksonConverter;
    final INetworkClientOkImpl networkClientOk;
    final IJsTempFileManager jsTempFileManager;
    final IPageDelegate pageDelegate;
    final IMafFileUtil mafFileUtil;
    final IDataRetrieveUtils dataRetrieveUtils;
    final IRequestDelegateImpl requestDelegate;
    final IClientResourceUtils clientResourceUtils;
    final IObjectMapperHelper objectMapperHelper;

    /**
     * Private, so an instance can only come from build(), which means every instance has passed
     * checkParam. Values are copied one field at a time from the builder, and later changes to the
     * builder do not affect a config that already exists.
     */
    private MafAssembleConfig(Builder builder) {
        this.json2Std = builder.json2Std;
        this.jsonUtils = builder.jsonUtils;
        this.jacksonConverter = builder.jacksonConverter;
        this.networkClientOk = builder.networkClientOk;
        this.jsTempFileManager = builder.jsTempFileManager;
        this.pageDelegate = builder.pageDelegate;
        this.mafFileUtil = builder.mafFileUtil;
        this.dataRetrieveUtils = builder.dataRetrieveUtils;
        this.requestDelegate = builder.requestDelegate;
        this.clientResourceUtils = builder.clientResourceUtils;
        this.objectMapperHelper = builder.objectMapperHelper;
    }
}
