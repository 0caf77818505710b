/*
 * Receives a page's start and stop, plus the object it serves.
 */
package com.nd.smartcan.frameimp.view;

/**
 * 页面生命周期代理
 */
public interface IPageDelegate {
    void onStart();

    void onStop();

    void setTarget(Object target);
}
