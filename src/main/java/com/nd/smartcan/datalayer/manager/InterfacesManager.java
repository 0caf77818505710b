/*
 * A name-to-object registry held in one static synchronized map. getInterface and getSdk both read
 * that same map, so a stored name answers either lookup, and a missing name returns null.
 * putInterface needs an instance from getInstance but writes to the static map. Storing a repeated
 * name replaces the earlier object.
 */
package com.nd.smartcan.datalayer.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InterfacesManager {
	//单例模式
	private volatile static InterfacesManager interfacesManager;

	public static Map<String,Object> interfaces = Collections.synchronizedMap(new HashMap<String,Object>());
	/**
	 * 获取单一实例
	 * 
	 * @return
	 */
	public static InterfacesManager getInstance() {
		if (interfacesManager == null) {
			synchronized (InterfacesManager.class) {
				if (interfacesManager == null) {
					interfacesManager = new InterfacesManager();
				}
			}
		}
		return interfacesManager;
	}

	public static Object getInterface(String interfaceName){
		
		return interfaces.get(interfaceName);
	}

	public static Object getSdk(String sdk){
		
		return interfaces.get(sdk);
	}

	public void putInterface(String name,Object object){
		
		interfaces.put(name, object);
	}
}
