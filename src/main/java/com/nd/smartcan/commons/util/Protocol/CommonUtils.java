/*
 * Splits event keys of the form "protocol @ name" at the last '@' and decides whether an event
 * goes to a delivery channel by looking for "@cmp", "@http" or "@react" inside the key.
 * getEventName and getEventProtocol are mirror operations: one returns the trimmed text after the
 * last '@', the other the trimmed text before it.
 */
package com.nd.smartcan.commons.util.Protocol;

/**
 *  通用工具类
 */
public final class CommonUtils {

    //事件协议前缀分隔符(包括分隔符左右可忽略的空格)
    public static final String IDENTIFIER = "@";
    //事件协议前缀
    public static final String CMP = "cmp";
    public static final String HTTP = "http";
    public static final String REACT = "react";

    /**
     * 获取事件名称(参数可含有事件协议前缀)
     * @param eventKey 可能含有事件协议前缀的事件名
     * @return 真实的事件名称
     */
    public static String getEventName(String eventKey) {
        if(eventKey == null) {
            return eventKey;
        }
        String rawKey = eventKey.trim();
        if(rawKey.length() <= 0) {
            // Blank input is returned as given, untrimmed, rather than as an empty string.
            return eventKey;
        }

        // 如果不包含协议分割标识符，直接返回原参数值
        int start = rawKey.lastIndexOf(IDENTIFIER);
        if(start < 0) {
            // Without an '@' the original string comes back unchanged, including any surrounding
            // spaces.
            return eventKey;
        }
        else {
            return rawKey.substring(start + 1, rawKey.length()).trim();
        }
    }

    /**
     * 获取事件协议前缀(参数可含有事件协议前缀)
     * @param eventKey 可能含有事件协议前缀的事件名
     * @return 事件协议前缀
     */
    public static String getEventProtocol(String eventKey) {
        if(eventKey == null) {
            return null;
        }
        String rawKey = eventKey.trim();
        if(rawKey.length() <= 0) {
            return null;
        }

        // 如果不包含协议分割标识符，返回null.
        int end = rawKey.lastIndexOf(IDENTIFIER);
        if(end < 0) {
            return null;
        }
        else {
            return rawKey.substring(0, end).trim();
        }
    }

    /**
     * 是否向协议前缀消息投递接口发送事件
     * @param eventKey 可能含有事件协议前缀的事件名
     * @param evtProtocol 需要判断投递的事件协议前缀
     * @return 是否向协议前缀消息投递接口发送事件
     */
    public static boolean isEventSend(String eventKey, String evtProtocol) {
        if(evtProtocol == null)
        {
            return false;
        }

        if(evtProtocol.trim().length() <= 0)
        {
            return false;
        }

        // A null or blank key counts as addressed to every channel, so each isEventSend* call
        // returns true for it.
        if(eventKey == null) {
            return true;
        }

        if(eventKey.trim().length() <= 0) {
            return true;
        }

        // A plain substring test on the untrimmed key, e.g. with "@cmp": "click@cmp" gives true,
        // "cmp@click" gives false, and "click@cmpx" also gives true.
        return eventKey.contains(evtProtocol.trim());
    }

    /**
     * 是否向CMP框架发送该事件
     * @param eventKey 可能含有事件协议前缀的事件名
     * @return 是否向CMP框架发送该事件
     */
    public static boolean isEventSendCMP(String eventKey) {
        return isEventSend(eventKey, IDENTIFIER + CMP);
    }

    /**
     * 是否向HTTP消息投递接口发送事件
     * @param eventKey 可能含有事件协议前缀的事件名
     * @return 是否向HTTP消息投递接口发送事件
     */
    public static boolean isEventSendHttp(String eventKey) {
        return isEventSend(eventKey, IDENTIFIER + HTTP);
    }

    /**
     * 是否向React消息投递接口发送事件
     * @param eventKey 可能含有事件协议前缀的事件名
     * @return 是否向React消息投递接口发送事件
     */
    public static boolean isEventSendReact(String eventKey) {
        return isEventSend(eventKey, IDENTIFIER + REACT);
    }
}
