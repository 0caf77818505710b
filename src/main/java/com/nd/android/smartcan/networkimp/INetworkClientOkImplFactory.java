/*
 * Supplies new INetworkClientOkImpl instances to code that needs connections.
 */
package com.nd.android.smartcan.networkimp;

/**
 * INetworkClientOkImpl 工厂
 */
public interface INetworkClientOkImplFactory {

    INetworkClientOkImpl newINetworkClientOkImpl();
}
