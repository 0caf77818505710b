/*
 * Callback that gets an id with either a message or an exception.
 */
package cn.edu.pellazo.aicfe.goots.listener;

public interface ResultCallback {

    void onMessage(int id, String msg);
    void onError(int id, Exception e);
}
