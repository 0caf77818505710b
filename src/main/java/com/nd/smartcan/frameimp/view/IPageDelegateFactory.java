/*
 * Creates page delegates; implementations decide which delegate type comes back.
 */
package com.nd.smartcan.frameimp.view;

public interface IPageDelegateFactory {
    IPageDelegate newIPageDelegate();
}
