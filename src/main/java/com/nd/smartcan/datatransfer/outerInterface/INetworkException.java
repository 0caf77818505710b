/*
 * Hook that builds the exception used for a network failure message.
 */
package com.nd.smartcan.datatransfer.outerInterface;

public interface INetworkException {
    Exception getException(String message);
}
