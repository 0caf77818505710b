/*
 * Holder for IVoidBlock, a callback with no arguments and no result.
 */
package com.nd.smartcan.datalayer.interfaces;

public interface ICallBackBlock {
    interface IVoidBlock {
        void triggerBlock();
    }
}
