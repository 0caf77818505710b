/*
 * Forwards page lifecycle events to an IPageDelegate made by a process-wide factory, and passes
 * command requests straight to CommandHandler. The factory must be installed with
 * setPageDelegateFactory before any PageDelegate is constructed. An instance built earlier keeps a
 * null delegate and ignores onStart and onStop for its whole life. Posting commands works either
 * way, since it never touches the delegate.
 */
package com.nd.smartcan.frame.view;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.command.Command;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.CommandHandler;
import com.nd.smartcan.frame.command.RetrieveDataCommand;
import com.nd.smartcan.frameimp.view.IPageDelegate;
import com.nd.smartcan.frameimp.view.IPageDelegateFactory;

import java.util.Map;

/**
 * 页面代理，提供Activity和Fragment的基本生命周期事件回调。
 */
public final class PageDelegate {

    /**
     * Shared by all pages; replacing it affects only instances constructed afterwards.
     */
    private static IPageDelegateFactory sPageDelegateFactory = null;

    private IPageDelegate mPageDelegate = null;

    private static String TAG = "PageDelegate";

    @Deprecated
    public static void setIPageDelegate(IPageDelegate pageDelegate) {
        // Kept for callers, but it only logs a warning and stores nothing.
        Logger.w(TAG,"not support setIPageDelegate(IPageDelegate pageDelegate) method");
    }

    public static void setPageDelegateFactory(IPageDelegateFactory pageDelegateFactory) {
        sPageDelegateFactory = pageDelegateFactory;
    }

    /**
     * object is the page itself and becomes the delegate's target. A null factory, or a factory
     * that returns null, leaves mPageDelegate null.
     */
    public PageDelegate(Object object){
        if (sPageDelegateFactory == null) {
            Logger.e(TAG,"sPageDelegateFactory is null");
            return;
        }

        mPageDelegate = sPageDelegateFactory.newIPageDelegate();
        if (mPageDelegate == null) {
            Logger.e(TAG,"sPageDelegateFactory.newIPageDelegate() is null");
            return;
        }

        mPageDelegate.setTarget(object);
    }

    /**
     * 由SmartCan项目控制的Activity/Fragment基类在页面启动时调用。
     */
    public void onStart() {
        // A null delegate means construction failed, so the event is dropped.
        if (mPageDelegate == null) {
            return;
        }
        mPageDelegate.onStart();
    }

    /**
     * 由SmartCan项目控制的Activity/Fragment基类在页面onStop()时调用。
     */
    public void onStop() {
        if (mPageDelegate == null) {
            return;
        }
        mPageDelegate.onStop();
    }

    /**
     * 异步Post一个Command请求，并提供回调给回调方。
     * @param command 请求的命令。
     * @param callback 请求回调。
     * @param <T> 请求回调回来的数据类型。
     */
    public  <T> void postCommand(final Command<T> command, CommandCallback<T> callback) {
        // A static call that works even when no delegate was created.
        CommandHandler.postCommand(command, callback);
    }

    /**
     * 异步Post一个Command请求。
     * @param command 请求的命令。
     * @param object 请求接口需要的参数。
     * @param  params 请求参数键值对。
     * @param isCache 是否缓存http结果
     * @param <T> 请求回调回来的数据类型。
     */
    public  <T> void postCommand(RetrieveDataCommand<T> command, T object, Map<String,Object> params,boolean isCache){
        CommandHandler.postCommand(command, object, params,isCache);
    }
}
