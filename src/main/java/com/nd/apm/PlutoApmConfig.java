/*
 * Holds the APM settings: server host, uid, app ID, custom DNS, block and database thresholds, and
 * switches for which HTTP stacks to watch. A Builder gathers the values. build() fills in a
 * default server, a random uid and an empty app ID where they are missing, and the private
 * constructor then copies the builder's fields. Constructing a config also writes the global
 * direct-boot flag read by ApmContext.adapter, so the most recently built config decides which
 * Context the library uses.
 */
package com.nd.apm;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nd.apm.collect.IApmDns;

import java.util.UUID;

@Keep
public class PlutoApmConfig {
    private String uid;
    private String serverHost;
    private String appID;
    private boolean isMobileSync;
    private long blockThreshold = 5000;
    private boolean debug;
    private IApmDns dns = null;

    /**
     * These are public and mutable, so they can be changed after build(); the matching getters
     * read the current value.
     */
    public boolean urlConnectionEnable = true;
    public boolean httpClientEnable = true;
    public boolean okHttpEnable = true;
    public long databaseExecuteLimitMillis = 500;
    public boolean reportImmediately = false;

    /**
     * 构造函数，请采用 Builder 方式进行构造
     */
    private PlutoApmConfig() {
    }

    /**
     * 构造函数
     *
     * @param builder
     */
    private PlutoApmConfig(Builder builder) {
        uid = builder.uid;
        // A set goots.server points the host at the stand-in server: scheme://HOST/PATH -> ${goots.server}/HOST/PATH.
        serverHost = System.getProperty("goots.server") == null || builder.serverHost == null ? builder.serverHost : builder.serverHost.replaceFirst("^[A-Za-z]+://([^/:]+)(:\\d+)?", System.getProperty("goots.server") + "/$1");
        appID = builder.appID;
        isMobileSync = builder.isMobileSync;
        debug = builder.debug;
        dns = builder.dns;

        blockThreshold = builder.blockThreshold;
        urlConnectionEnable = builder.urlConnectionEnable;
        httpClientEnable = builder.httpClientEnable;
        okHttpEnable = builder.okHttpEnable;
        databaseExecuteLimitMillis = builder.databaseExecuteLimitMillis;
        reportImmediately = builder.reportImmediately;

        // The builder's directBoot defaults to false, so a config built without directBoot(true)
        // turns direct boot back off for ApmContext.
        ApmContext.setDirectBoot(builder.directBoot);
    }

    public String getAppID() {
        return this.appID;
    }

    public long getBlockThreshold() {
        return blockThreshold;
    }

    public long getDatabaseExecuteLimitMillis() {
        return databaseExecuteLimitMillis;
    }

    public IApmDns getDns() {
        return dns;
    }

    public String getServerHost() {
        return this.serverHost;
    }

    public String getUid() {
        // Gives "" instead of null when uid is null or empty.
        return (TextUtils.isEmpty(uid)) ? "" : uid;
    }

    public boolean isDebug() {
        return debug;
    }

    @JsonIgnoreProperties()
    public boolean isEmpty() {
        // Only serverHost is checked. A null or empty host counts as empty and is logged, and
        // build() supplies a default host for an empty one.
        boolean empty = TextUtils.isEmpty(this.serverHost);

        if (empty) {
            MafLog.log("PlutoApmConfig is incorrect");
        }

        return empty;
    }

    public boolean isHttpClientEnable() {
        return httpClientEnable;
    }

    public boolean isMobileSync() {
        return this.isMobileSync;
    }

    public boolean isOkHttpEnable() {
        return okHttpEnable;
    }

    public boolean isReportImmediately() {
        return reportImmediately;
    }

    public boolean isUrlConnectionEnable() {
        return urlConnectionEnable;
    }

    /**
     * 为 PlutoApmConfig 对象构建相关参数配置
     */
    public static class Builder {
        private String uid;
        private String serverHost;
        private String appID;

        private boolean isMobileSync = false;
        private boolean debug = false;

        private long blockThreshold = 5000;

        private IApmDns dns = null;

        private boolean urlConnectionEnable = true;
        private boolean httpClientEnable = true;
        private boolean okHttpEnable = true;

        public static boolean databaseEnable = true;
        /**
         * Static, like databaseEnable: a value set through any Builder is shared by all Builders
         * and copied into every config built afterwards.
         */
        public static long databaseExecuteLimitMillis = 500;

        public boolean reportImmediately = false;

        public boolean directBoot = false;


        public Builder appid(String appid) {
            appID = appid;
            return this;
        }

        public Builder blockThreshold(long blockThreshold) {
            this.blockThreshold = blockThreshold;
            return this;
        }

        /**
         * Missing values are filled before construction. For example, new
         * Builder().appid(null).build() yields the default server, a new random UUID as uid and ""
         * as app ID.
         */
        public PlutoApmConfig build() {

            if (TextUtils.isEmpty(serverHost)) {
                server("https://qc-report-collection.example/v1");
            }

            // Each build without a uid draws a fresh UUID, so two configs built this way get
            // different uids.
            if (TextUtils.isEmpty(uid)) {
                uid = String.valueOf(UUID.randomUUID());
            }

            if (TextUtils.isEmpty(appID)) {
                appID = "";
            }

            return new PlutoApmConfig(this);
        }

        public Builder databaseEnable(boolean enable) {
            databaseEnable = enable;
            return this;
        }

        /**
         * Writes the static field, so it changes the limit for every Builder, not just this one.
         */
        public Builder databaseExecuteLimitMillis(long millis) {
            databaseExecuteLimitMillis = millis;
            return this;
        }

        public Builder directBoot(boolean directBoot) {
            this.directBoot = directBoot;
            return this;
        }

        /**
         * Returns void rather than the Builder, so it cannot be chained and must be called as a
         * separate statement before build().
         */
        public void dns(IApmDns dns) {
            this.dns = dns;
        }

        public Builder httpClientEnable(boolean enable) {
            httpClientEnable = enable;
            return this;
        }

        public Builder isMobileSync(boolean isMobileSync) {
            this.isMobileSync = isMobileSync;
            return this;
        }

        public Builder okHttpEnable(boolean enable) {
            okHttpEnable = enable;
            return this;
        }

        public Builder reportImmediately(boolean reportImmediately) {
            this.reportImmediately = reportImmediately;
            return this;
        }

        public Builder server(String serverHost) {
            this.serverHost = serverHost;
            return this;
        }

        /**
         * This also returns void, so call it separately before build().
         */
        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder urlConnectionEnable(boolean enable) {
            urlConnectionEnable = enable;
            return this;
        }
    }
}
