/*
 * Ties an object's annotated event receivers to a page's visible lifetime. The page calls
 * setTarget first, then onStart registers that object with EventBus and onStop unregisters it.
 * Nothing is registered while the page is stopped.
 */
package com.nd.smartcan.frameimp.view;

import com.nd.android.commons.bus.EventBus;

/**
 * 页面生命周期的代理，在 onStart/onStop 时注册/注销目标对象的事件接收
 */

public class PageDelegateImp implements IPageDelegate {

    private Object mTarget;

    @Override
    public void onStart() {
        EventBus.registerAnnotatedReceiver(mTarget);
    }

    @Override
    public void onStop() {
        EventBus.unregisterAnnotatedReceiver(mTarget);
    }

    @Override
    public void setTarget(Object target){
        // Set this before onStart, and don't change it while started. onStop unregisters whatever
        // mTarget holds at that moment, not necessarily the object onStart registered.
        mTarget = target;
    }

}
