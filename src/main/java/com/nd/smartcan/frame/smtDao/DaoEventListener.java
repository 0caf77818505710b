/*
 * Hooks for call start and failure that are empty by default, so subclasses override only what
 * they need; NONE is the do-nothing instance.
 */
package com.nd.smartcan.frame.smtDao;

import com.nd.smartcan.core.restful.ResourceException;

/**
 * 请求过程事件；默认 NONE 什么也不做
 */
public abstract class DaoEventListener {
    public static final DaoEventListener NONE = new DaoEventListener() {
    };

    /**
     * The returned factory hands the same listener to every call.
     */
    static Factory factory(final DaoEventListener listener) {
        return new Factory() {
            @Override
            public DaoEventListener create(ICall call) {
                return listener;
            }
        };
    }

    public void callStart(ICall call) {
    }

    public void callFailed(ICall call, ResourceException e) {
    }

    public interface Factory {
        DaoEventListener create(ICall call);
    }
}
