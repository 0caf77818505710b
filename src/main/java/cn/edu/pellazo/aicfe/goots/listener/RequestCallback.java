package cn.edu.pellazo.aicfe.goots.listener;

/** Told when a request that a screen waits on has finished, whatever its result. */
public interface RequestCallback {

    void onComplete();
}
