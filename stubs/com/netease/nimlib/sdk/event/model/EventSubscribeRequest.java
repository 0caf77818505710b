// Stand-in for the NetEase NIM (instant messaging) SDK, which no registry serves: an in-process replacement that
// keeps the sign-in state and the observers; it reaches no IM server.
package com.netease.nimlib.sdk.event.model;

import java.util.ArrayList;
import java.util.List;

public class EventSubscribeRequest {
    private int eventType;
    private long expiry;
    private boolean syncCurrentValue;
    private List<String> publishers = new ArrayList<>();

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /** Seconds the subscription lasts. */
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setSyncCurrentValue(boolean syncCurrentValue) {
        this.syncCurrentValue = syncCurrentValue;
    }

    public void setPublishers(List<String> publishers) {
        this.publishers = publishers;
    }

    public List<String> getPublishers() {
        return publishers;
    }
}
