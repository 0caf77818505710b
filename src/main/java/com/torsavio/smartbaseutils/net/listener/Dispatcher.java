/*
 * Final class with a single no-argument dispatch method.
 */
package com.torsavio.smartbaseutils.net.listener;

public final class Dispatcher {

    public void dispatch() {
        throw null;
    }
}
