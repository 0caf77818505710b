/*
 * Keeps a process-wide list of listeners and passes connectivity changes to them. networkConnected
 * calls each listener with true, and networkDisconnected calls each with false. Registering,
 * removing and dispatching all hold the instance lock, so listeners run on the caller's thread
 * while that lock is held. The current network type is a separate int, read and written without
 * the lock.
 */
package com.nd.smartcan.frame.util;

import java.util.ArrayList;
import java.util.List;

public final class NetWorkMonitor {

    /**
     * volatile lets the double-checked locking in instance() publish a fully constructed object.
     */
    private static volatile NetWorkMonitor mMonitor;

    /**
     * An ArrayList accepts the same listener twice, and that listener is then notified twice per
     * change. remove drops only one occurrence.
     */
    private List<INetWorkStatusChangeListener> mNetWorkListener;

    /**
     * Holds -100000 until setCurrentType is first called.
     */
    private int mNetType = -100000;


    public NetWorkMonitor() {
        mNetWorkListener = new ArrayList<INetWorkStatusChangeListener>();
    }

    public interface INetWorkStatusChangeListener{
        void onNetWorkChange(boolean isConnected);
    }


    public static NetWorkMonitor instance() {
        if (mMonitor == null) {
            synchronized (NetWorkMonitor.class) {
                if (mMonitor == null) {
                    mMonitor = new NetWorkMonitor();
                }
            }
        }
        return mMonitor;
    }

    public synchronized void registerNetWorkStatusChangeInform(INetWorkStatusChangeListener listener) {
        mNetWorkListener.add(listener);
    }

    public synchronized void unRegisterNetWorkStatusChangeInform(INetWorkStatusChangeListener listener) {
        mNetWorkListener.remove(listener);
    }

    public synchronized void networkConnected(){
        for(INetWorkStatusChangeListener listener:mNetWorkListener){
            listener.onNetWorkChange(true);
        }
    }

    public synchronized void networkDisconnected(){
        for(INetWorkStatusChangeListener listener:mNetWorkListener){
            listener.onNetWorkChange(false);
        }
    }

    public int getCurrentType() {
        return mNetType;
    }

    public void setCurrentType(int mNetType) {
        this.mNetType = mNetType;
    }


}
