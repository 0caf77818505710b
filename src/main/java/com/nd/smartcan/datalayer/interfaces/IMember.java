/*
 * The current member's id, login state and member sequence string.
 */
package com.nd.smartcan.datalayer.interfaces;

/**
 * 当前登录成员
 */
public interface IMember {
    String getId();

    boolean isLogin();

    String memberSeq();
}
