/*
 * Callback that receives one selected index as an int.
 */
package cn.edu.pellazo.aicfe.goots.listener;

public interface IndexCallback {

    void onSelected(int index);
}
