// Stand-in for the maker's event bus (com.nd.android.commons.bus), which no registry serves. It hands the
// receivers on to greenrobot EventBus, which delivers events to their @Subscribe methods.
package com.nd.android.commons.bus;

import org.greenrobot.eventbus.EventBusException;

public final class EventBus {

    private EventBus() {
    }

    public static void registerAnnotatedReceiver(Object receiver) {
        if (receiver == null || org.greenrobot.eventbus.EventBus.getDefault().isRegistered(receiver)) {
            return;
        }
        try {
            org.greenrobot.eventbus.EventBus.getDefault().register(receiver);
        } catch (EventBusException e) {
            // A receiver without @Subscribe methods receives nothing.
        }
    }

    public static void unregisterAnnotatedReceiver(Object receiver) {
        if (receiver != null && org.greenrobot.eventbus.EventBus.getDefault().isRegistered(receiver)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(receiver);
        }
    }
}
