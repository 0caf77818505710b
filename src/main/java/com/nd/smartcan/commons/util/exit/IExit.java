/*
 * Single hook, doBeforeAppExit, for work that must finish before the application exits.
 */
package com.nd.smartcan.commons.util.exit;

/**
 * 应用退出前的回调
 */
public interface IExit {

    void doBeforeAppExit();
}
