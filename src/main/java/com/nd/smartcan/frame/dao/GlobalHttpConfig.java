/*
 * Keeps a registry of global request arguments. Each bind or unbind is applied to
 * DataSourceGlobalArgument, ClientResource and a local map in that order, so getArgument and
 * getKeys report what was last pushed through this class. loadGlobalConfig seeds the registry from
 * a classpath properties file and binds every entry; a missing or unreadable file is only logged.
 * Binding, unbinding and the reads are synchronized on the class.
 */
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.datalayer.DataSourceGlobalArgument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 启动配置
 */
public final class GlobalHttpConfig {
	
	/**
	 * Local mirror that holds only what passed through bindArgument; values bound directly in the
	 * other two stores do not appear here.
	 */
	private static Map<String, Object> mParamMap = new HashMap<String, Object>();
	
	private GlobalHttpConfig() {
		
	}
	
	/**
	 * 绑定参数
	 * @param key
	 * @param value
	 */
	public static synchronized void bindArgument(String key, Object value) {
		DataSourceGlobalArgument.bindArgument(key, value);
		ClientResource.bindGlobalArgument(key, value);		
		mParamMap.put(key, value);
	}

    public static synchronized Object getArgument(String key) {
        return mParamMap.get(key);
    }
	
	/**
	 * 获取所有参数名称
	 * @return
	 */
	public synchronized static List<String> getKeys() {
		// Returns a new list of the key names, so callers can change it without touching the map;
		// it is empty when nothing is bound.
		List<String> keys = new ArrayList<String>(); 
		if (mParamMap != null && mParamMap.size() > 0) {
			keys = new ArrayList<String>(); 
			for (String s : mParamMap.keySet()) {
				keys.add(s);
			}
		}
		return keys;
	}
	
	/**
     * 初始加载配置文件
     * <p>也可以不加载配置文件，使用bindArgument方法设置</p>
     */	
    public static void loadGlobalConfig() {
        InputStream in = null;
        try {
            Properties properties = new Properties();
            in = GlobalHttpConfig.class.getResourceAsStream("/http_global_param.properties");
            // When the resource is absent, in is null and load throws, which the catch below turns
            // into a log message.
            properties.load(in);
            Enumeration<?> keys = properties.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Values are bound as Strings; an exception partway through leaves the earlier
                // keys bound.
                bindArgument(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            Logger.i(GlobalHttpConfig.class,  "http_global_param.properties not found , ignore");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }	
	
	/**
	 * 参数解绑
	 * @param key
	 */
	public static synchronized void unBindArgument(String key) {
		// Removes the key from the same three stores that bindArgument fills.
		DataSourceGlobalArgument.unBindArgument(key);
		ClientResource.delbindGlobalArgument(key);		
		mParamMap.remove(key);
	}
}
