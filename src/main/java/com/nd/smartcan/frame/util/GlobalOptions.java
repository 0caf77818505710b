/*
 * Loads options from the classpath resource global_config.properties into one static Properties
 * object, and getConfig looks them up by key. getConfig returns null until loadGlobalConfig has
 * run, and also when a key is absent.
 */
package com.nd.smartcan.frame.util;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Global Options Manager
 *
 */
public final class GlobalOptions {
	private static Properties pro = new Properties();
	
	private GlobalOptions(){}
	
    /**
     * 获取配置选项
     *
     * @param key
     * @return
     */
	public static String getConfig(String key) {
        return pro.getProperty(key);
	}
	
	public static void loadGlobalConfig() {
		InputStream in = null;
		try {

			in = GlobalHttpConfig.class
					.getResourceAsStream("/global_config.properties");
			// A missing resource gives a null stream, so load throws and the catch only logs it.
			// Repeated calls add to the same Properties, and later values replace earlier ones.
			pro.load(in);
		} catch (Exception e) {
			Logger.i(GlobalHttpConfig.class,
					"global_config.properties not found , ignore");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}
	}
	
}
