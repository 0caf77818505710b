/*
 * Base for network DAOs built on MarsNetDao. It adds a DNS override taken from the config, signed
 * request headers, and fixed client timeouts with gzip. Subclasses supply the response and request
 * types. buildClient and constructHeadList read the config and context given at construction.
 */
package com.nd.apm.collect;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsClientConfig;
import com.torsavio.smartbaseutils.net.MarsNetDao;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;
import com.torsavio.smartbaseutils.utils.ListUtils;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.utils.AppUtils;
import com.nd.apm.utils.SHA1;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class BaseQCDao<RESP extends MarsNetEntity, REQ> extends MarsNetDao<RESP, REQ> {

    protected PlutoApmConfig config;
    protected Context context;


    public BaseQCDao(Context context, PlutoApmConfig config) {
        this.config = config;
        this.context = context;
    }

    @Override
    protected OkHttpClient.Builder buildClient() {
        OkHttpClient.Builder clientBuild = super.buildClient();

        // Without a custom resolver, the client keeps whatever super.buildClient() set up.
        if (config != null && config.getDns() != null) {
            // 自定义 DNS 无结果时回退到系统 DNS
            clientBuild.dns(

                    new Dns() {
                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            // For a non-empty answer the custom resolver is queried twice, once
                            // here as a test and again on return. An empty result falls back to
                            // the system resolver.
                            if (ListUtils.isEmpty(config.getDns().lookup(hostname))) {
                                return Dns.SYSTEM.lookup(hostname);
                            }

                            return config.getDns().lookup(hostname);
                        }
                    }
            );
        }
        return clientBuild;
    }

    @Override
    public List<Header> constructHeadList() {
        List<Header> headerList = new ArrayList<>();
        String packageName = AppUtils.getAppPackageName(context);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // For package com.example.app at timestamp 1000, the hashed text is
        // com.example.app1000android; the nonce header carries that same timestamp.
        String signature = SHA1.encode(packageName + timeStamp + "android");
        headerList.add(new BasicHeader("X-QC-SDP-PN", packageName));
        headerList.add(new BasicHeader("X-QC-SDP-PLAT", "android"));
        headerList.add(new BasicHeader("X-QC-NONCE", timeStamp));
        headerList.add(new BasicHeader("X-QC-SIGNATURE", signature));
        return headerList;
    }

    @Override
    public MarsClientConfig getClientConfig() {
        return new MarsClientConfig() {
            @Override
            public int connectTimeout() {
                // The value is 60 for connect, read and write alike, in whatever unit
                // MarsClientConfig defines.
                return 60;
            }

            @Override
            public boolean gzip() {
                return true;
            }

            @Override
            public int readTimeout() {
                return 60;
            }

            @Override
            public int writeTimeout() {
                return 60;
            }
        };
    }
}
