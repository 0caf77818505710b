/*
 * A callable action that takes a parameter map and returns any result object.
 */
package com.nd.smartcan.datalayer.interfaces;

import java.util.Map;

/**
 * 可被通知中心或工作线程执行的动作
 */
public interface IActionInterface {
    Object doAction(Map<String, Object> param);
}
