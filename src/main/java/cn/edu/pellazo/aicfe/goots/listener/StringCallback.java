/*
 * Callback that gets one result string, or a code together with a link.
 */
package cn.edu.pellazo.aicfe.goots.listener;

public interface StringCallback {

    void onResult(String result);

    void onPair(String code, String link);
}
