/*
 * Supplies PageDelegateImp delegates.
 */
package com.nd.smartcan.frameimp.view;

/**
 * 生成 PageDelegateImp
 */
public class PageDelegateImpFactory implements IPageDelegateFactory {
    @Override
    public IPageDelegate newIPageDelegate() {
        // Each call builds a fresh instance.
        return new PageDelegateImp();
    }
}
