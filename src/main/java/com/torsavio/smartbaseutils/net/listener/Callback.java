/*
 * Receives any event object through a single onEvent method.
 */
package com.torsavio.smartbaseutils.net.listener;

public interface Callback {

    void onEvent(Object event);
}
