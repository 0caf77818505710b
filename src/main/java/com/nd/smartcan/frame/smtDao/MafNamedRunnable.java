/*
 * Runs execute under the given thread name and restores the previous name afterward, even when
 * execute throws; run is final, so subclasses cannot skip the renaming.
 */
package com.nd.smartcan.frame.smtDao;

/**
 * 执行期间把线程改名为给定名字的 Runnable
 */
public abstract class MafNamedRunnable implements Runnable {
    protected final String name;

    public MafNamedRunnable(String name) {
        this.name = name;
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
