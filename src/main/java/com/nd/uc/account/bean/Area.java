package com.nd.uc.account.bean;

/**
 * An area of the UC area tree (/areas/...).
 */
public interface Area {

    String getAreaCode();

    String getAreaName();
}
