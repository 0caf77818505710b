/*
 * Holds the per-transfer options: a data processor, an extra object handed through untouched, a
 * request-property map, and optional downloader and uploader overrides. The Builder collects these
 * through chained setters, and build() passes itself to the private constructor, which copies each
 * value into a final field. The getters return the stored references unchanged.
 */
package com.nd.smartcan.datatransfer;

import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;

import java.util.Map;

/**
 *  文件下载配置
 */
public final class DataProcessOptions {
    
    private final IDataProcessor mIDataProcessor;
    private final Object extraForDataProcess;
    private final Map<String, Object> requestPropertyHashMap;
    private final IFileDownloader mIFileDownloader;
    private final IFileUpLoader mIFileUpLoader;

    /**
     *   创建一个最简单的下载配置
     * @return 下载配置
     */
    public static DataProcessOptions createSimpleDownOption() {
        // Only the processor is set, so the extra object, map, downloader and uploader of this
        // option are all null and readers must tolerate that.
        return new Builder().dataProcessor(DefaultConfigurationFactory.getDefaultDownFileProcess()).build();
    }

    public  Object getExtraObject() {
        return extraForDataProcess;
    }

    public IDataProcessor getIDataProcessor() {
        return mIDataProcessor;
    }

    public  IFileDownloader getIFileDownloader () { return  mIFileDownloader;}

    public IFileUpLoader getIFileUpLoader() {return  mIFileUpLoader;}


    public Map<String, Object> getRequestPropertyHashMap() {
        return requestPropertyHashMap;
    }

    /**
     * Values are copied once here, so calling Builder setters after build() does not change this
     * instance; the map reference itself is shared, not duplicated.
     */
    private DataProcessOptions(Builder builder) {
        mIDataProcessor = builder.mIDataProcessor;
        extraForDataProcess = builder.extraForDataProcess;
        requestPropertyHashMap = builder.requestPropertyHashMap;
        this.mIFileDownloader = builder.mIFileDownloader;
        this.mIFileUpLoader = builder.mIFileUpLoader;
    }

    /**
     * 下载配置 builder
     */
    public static class Builder {
        private IDataProcessor mIDataProcessor;
        private Object extraForDataProcess = null;
        private Map<String, Object> requestPropertyHashMap;
        private IFileDownloader mIFileDownloader;
        private IFileUpLoader mIFileUpLoader;

        public DataProcessOptions build() {
            return new DataProcessOptions(this);
        }

        public Builder dataProcessor(IDataProcessor iDataProcessor) {
            mIDataProcessor = iDataProcessor;
            return this;
        }

        public Builder extraForDataProcess(Object extraForTask) {
            this.extraForDataProcess = extraForTask;
            return this;
        }

        public Builder fileDownloader(IFileDownloader iFileDownloader) {
            this.mIFileDownloader = iFileDownloader;
            return this;
        }

        public Builder fileUpLoader(IFileUpLoader iFileUpLoader) {
            this.mIFileUpLoader = iFileUpLoader;
            return this;
        }

        /**
         * The map is kept by reference, so entries the caller adds after build() are still visible
         * through getRequestPropertyHashMap.
         */
        public Builder requestPropertyHashMap(Map<String, Object> requestPropertyHashMap) {
            this.requestPropertyHashMap = requestPropertyHashMap;
            return this;
        }
    }
}
