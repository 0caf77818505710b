/*
 * Runs named background worker threads that pass queued jobs to a configured action. A hidden
 * singleton keeps a map from owner names to workers: workerWithName creates or fetches a worker,
 * the caller sets its action and options and calls startThread, and jobs arrive through
 * notifyNewJob(Map), which queues them under mJobLock and signals mWaitJob. Each cycle of run
 * checks the network, SD card and pause flags, drains the queue into the action, then waits on
 * mWaitJob for the foreground or background interval, or until signalled when that interval is
 * zero. networkChanged and appToForeground wake every worker in the map. shutdown, running out of
 * retries, or quit-on-finished end the loop and remove the worker from the map.
 */
package com.nd.smartcan.datalayer.tools;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IActionInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WorkerThread extends Thread {
    /**
     * Registry instance reached only through getInstance; the static methods use it just for its
     * mThreadMap.
     */
    private static volatile WorkerThread mControllerInstance;
    private volatile boolean mShutDown = false;
    /**
     * mSyncLock guards mWaitJob and is held by run for a whole cycle, except while awaiting;
     * mJobLock guards moving jobs from mWaitingJob into mPenddingJob.
     */
    final Lock mSyncLock = new ReentrantLock();
    final Lock mJobLock = new ReentrantLock();
    final Condition mWaitJob = mSyncLock.newCondition();// 工作线程根据哪些条件决定暂停
    final Vector<Map<String, Object>> mPenddingJob = new Vector<>();
    Vector<Map<String, Object>> mWaitingJob = new Vector<>(); //第一次将所有要处理的任务放到这个集合里，当启动线程时，再将这个集合里的任务转输到mPenddingJob中使用。
    Map<String, Object> mContextParam;
    Map<String, Object> mDefaultParam;
    private IActionInterface mAction;
    boolean mPause = false;
    private IActionInterface mCompletionAction;
    private boolean mQuitOnFinished = false;

    /**设置当前的任务是否需要网络，如果需要的话。在网络不可用时，任务需要等待*/
    boolean mNeedNetWork;

    /**设置当前的任务是SD卡，在任务处理前检测SD卡是否可用*/
    boolean mNeedSdCard;

    /**两个任务执行时间的间隔，以秒计算*/
    int mTimeInterval;

    /**在应用退后台时，定制的另外的间隔检测时间*/
    int mTimeIntervalBackground;

    /**
     * When mRetry is above zero it caps the number of wait cycles, and mCount counts them; zero
     * means no cap.
     */
    private int mRetry = 0;
    private int mCount = 0;

    public  static void appToForeground(){
        getInstance().notifyAllWorker();
    }

    /**
     * Double-checked creation; the volatile field makes a second thread see the fully built
     * instance.
     */
    private static WorkerThread getInstance() {
        if (mControllerInstance == null) {
            synchronized (WorkerThread.class) {
                if (mControllerInstance == null) {
                    mControllerInstance = new WorkerThread();
                }
            }
        }
        return mControllerInstance;
    }


    /**
     * The same owner name always returns the same worker, so configuration and jobs for one owner
     * reach a single thread.
     */
    private WorkerThread getThread(String owner) {

        if (mThreadMap == null) {
            mThreadMap = new HashMap<>();
        }
        synchronized (mThreadMap) {
            WorkerThread worker = mThreadMap.get(owner);
            if (worker == null) {
                worker = new WorkerThread();
                worker.name = owner;
                mThreadMap.put(owner, worker);
            }
            return worker;
        }
    }

    private HashMap<String, WorkerThread> mThreadMap = new HashMap<>();
    private String name;

    /*响应网络切换事件*/
    public static void networkChanged() {
        Logger.i(WorkerThread.class, "network state changed.");
        getInstance().notifyAllWorker();
    }

    /**
     * Each worker's notifyNewJob only tries the lock briefly, so a worker busy inside its cycle
     * can miss this wake-up and picks up work after its next wait.
     */
    private void notifyAllWorker() {
        if (mThreadMap == null) {
            mThreadMap = new HashMap<>();
        }
        synchronized (mThreadMap) {
            try {
                Set<String> keys = mThreadMap.keySet();
                if (!keys.isEmpty()) {
                    for (String key : keys) {
                        Object object = mThreadMap.get(key);
                        if (object != null && object instanceof WorkerThread) {
                            WorkerThread thread = (WorkerThread) object;
                            Logger.d(getClass(), "notify thread:" + thread.name);
                            thread.notifyNewJob();
                        } else {
                            Logger.e(getClass(), "notifyAllWorker , the object from mThreadMap isn't WorkThread " + object);
                        }
                    }
                } else {
                    Logger.e(getClass(), "notifyAllWorker , the mThreadMap.keySet() is empty");
                }
            } catch (ClassCastException e) {
                Logger.e(getClass(), " notifyAllWorker() 中 mThreadMap.keySet() 在遍历时发生类型转换异常 " + e.getMessage());
            }
        }
    }

    private void removeThread(String owner) {
        if (mThreadMap == null) {
            mThreadMap = new HashMap<>();
        }
        synchronized (mThreadMap) {
            mThreadMap.remove(owner);
        }
    }

    /**
     * An empty owner gets a random name, e.g. Math.random() = 0.12345 gives "work_1234"; two such
     * calls can draw the same number and share a worker.
     */
    public static WorkerThread workerWithName(String owner) {
        if (StringUtils.isEmpty(owner)) {
            owner = "work_" + (int) (Math.random() * 10000);
        }
        return getInstance().getThread(owner);
    }

    public IActionInterface getCompleteAction() {
        return mCompletionAction;
    }

    /**
     * Refills the pending queue from the waiting queue only when it is empty, and waits at most 50
     * microseconds for mJobLock. If that lock is busy, this returns null even though jobs are
     * waiting, and they are taken on a later call. Otherwise it returns and removes the oldest
     * job.
     */
    public Map<String, Object> getPendingJob() {
        if (mPenddingJob.size() == 0) {

            try {
                if (mJobLock.tryLock(50, TimeUnit.MICROSECONDS)) {
                    try {
                        mPenddingJob.addAll(mWaitingJob);
                        mWaitingJob.clear();
                    } catch (Exception e) {
                        Logger.w(this.getClass(), "" + e.getMessage());
                    } finally {
                        mJobLock.unlock();
                    }
                }
            } catch (Exception e) {
                Logger.w(this.getClass(), "" + e.getMessage());
            }
        }
        Map<String, Object> ret = null;
        if (mPenddingJob.size() != 0) {
            ret = mPenddingJob.firstElement();
            if (ret != null) {
                try {
                    mPenddingJob.remove(0);
                } catch (Exception e) {
                    Logger.w(this.getClass(), "" + e.getMessage());
                }
            }
        }

        return ret;
    }

    public int getRetry() {
        return mRetry;
    }

    public boolean isQuitOnFinished() {
        return mQuitOnFinished;
    }

    public boolean isShutDown() {
        return mShutDown;
    }

    /**
     * The signal is sent only if mSyncLock is free within 50 microseconds, which is mainly while
     * run is inside await, because await releases the lock. Otherwise the wake-up is dropped and
     * the worker continues after its timed wait.
     */
    public void notifyNewJob() {

        try {
            if (mSyncLock.tryLock(50, TimeUnit.MICROSECONDS)) {
                try {
                    Logger.i(this.getClass(), "notify");
                    mWaitJob.signal();
                } catch (Exception e) {
                    Logger.i(this.getClass(), "InterruptedException");
                } finally {
                    Logger.i(this.getClass(), "notifyMsg unlock");
                    mSyncLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        }
    }

    /**
     * 任务暂停
     */
    public void pauseJob() {
        // run checks mPause at the start of a cycle and after each job, so pausing stops the drain
        // after the current job and makes the worker wait.
        mPause = true;
        notifyNewJob();
    }

    /**
     * 任务恢复
     */
    public void resumeJob() {
        mPause = false;
        notifyNewJob();
    }

    @Override
    public void run() {
        while (!mShutDown) {

            Object result = null;

            boolean needWait = false;
            // Held through every action call; only await below releases it, so signals from other
            // threads land only while the worker waits.
            mSyncLock.lock();

            if (mNeedNetWork && !SdkEnvironment.isNetworkAvailable()) {
                Logger.i(this.getClass(), "network not available, wait ");
                needWait = true;
            }
            if (mNeedSdCard && !SdkEnvironment.isSdcardExist()) {
                Logger.i(this.getClass(), "sdcard not available, wait ");
                needWait = true;
            }
            if (mPause) {
                needWait = true;
            }
            if (!needWait) {
                // With no queued job the default parameters are used, so a worker given default
                // parameters calls its action on every cycle like a periodic task.
                Map<String, Object> param = getPendingJob();
                if (param == null) {
                    param = mDefaultParam;
                }
                result = null;
                // Drains until getPendingJob returns null; result keeps the return value of the
                // last action run.
                for (; param != null; param = getPendingJob()) {
                    result = mAction.doAction(param);
                    if (mPause) {
                        break;//不适用SD,网络的原因暂停
                    }
                }
                // Quitting needs a non-null result from the last action, so an action returning
                // null keeps the worker alive.
                if (mQuitOnFinished && result != null) {
                    Logger.d(this.getClass(), "quitOnFinished");
                    if (mCompletionAction != null) {
                        mCompletionAction.doAction(null);
                    }
                    mShutDown = true;
                    getInstance().removeThread(name);
                    return;
                }
            }

            // With mRetry = 3, cycles one to three raise mCount to 1, 2 and 3, and cycle four
            // finds 3 >= 3 and shuts down. The jobs run in four cycles and the worker waits three
            // times.
            if (mRetry > 0) {
                if (mCount >= mRetry) {
                    Logger.d(this.getClass(), "reach retry times : " + mRetry);
                    shutdown();
                    return;
                }
                mCount++;
            }

            int waitTime = 0;
            // An unset background interval defaults to sixty times the foreground one, e.g. 5
            // seconds gives 300. If both are zero, waitTime stays 0 and the wait below has no
            // timeout.
            if(mTimeIntervalBackground==0){
            	mTimeIntervalBackground=mTimeInterval*60;//默认后台时间设置为前台的60倍
            }
            if(SdkEnvironment.isAppOnForeground()==false){
            	waitTime=mTimeIntervalBackground;
            }
            else{
            	waitTime=mTimeInterval;
            }

            try {
                if (waitTime == 0) {
                    // Skips the untimed wait once shutdown has been requested; otherwise no later
                    // signal would wake the worker.
                    if (!mShutDown) {
                        mWaitJob.await();
                    }
                } else {
                    mWaitJob.await(waitTime, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Logger.i(this.getClass(), "InterruptedException");
            }
            mSyncLock.unlock();
        }
    }

    public void setCompleteAction(IActionInterface action) {
        mCompletionAction = action;
    }

    public void setContextParam(Map<String, Object> param) {
        mContextParam = param;
    }

    public void setDefaultParam(Map<String, Object> param) {
        mDefaultParam = param;
    }

    /**
     * Must be set before startThread, because run calls mAction without a null check.
     */
    public void setJobEntry(IActionInterface action) {
        mAction = action;
    }

    public void setNeedNetwork(boolean needNetwork) {
        this.mNeedNetWork = needNetwork;
    }

    public void setQuitOnFinished(boolean quitOnFinished) {
        mQuitOnFinished = quitOnFinished;
    }

    public void setRetry(int retry) {
        mRetry = retry;
    }

    public void setSdCard(boolean needSd) {
        mNeedSdCard = needSd;
    }

    /**
     * The background default is filled in only if no background interval is set yet. A later
     * setTimeIntervalBackground overrides it, and one made earlier is kept.
     */
    public void setTimeInterval(int timeInterval) {
        mTimeInterval = timeInterval;
        if(mTimeIntervalBackground == 0){
            mTimeIntervalBackground=timeInterval*60;//默认后台时间设置为前台的60倍
        }
    }

    public void setTimeIntervalBackground(int timeInterval) {
    	mTimeIntervalBackground = timeInterval;

    }

    /**
     * The completion action runs on the caller's thread. The signal then wakes a waiting worker so
     * that its loop sees mShutDown.
     */
    public void shutdown() {
        if (mCompletionAction != null) {
            mCompletionAction.doAction(null);
        }
        mShutDown = true;
        notifyNewJob();

        getInstance().removeThread(name);
    }

    /**
     * A thread can be started only once. After it ends, isAlive is false again and start throws
     * IllegalThreadStateException, which is caught and logged here.
     */
    public void startThread() {
        if (isAlive() == false) {
            Logger.i(this.getClass(), "worker thread start");
            try {
                start();
            } catch (Exception e) {
                Logger.w(this.getClass(), "" + e.getMessage());
            }
        } else {
            Logger.i(this.getClass(), "worker thread already start");
        }
    }
    /**
     * Wraps any object as a job map under the key "param".
     */
    public void notifyNewJob(Object object) {
        Map<String, Object> param = new HashMap<>();
        param.put("param", object);
        notifyNewJob(param);
    }

    /**
     * Unlike getPendingJob, this blocks on mJobLock so the job is never lost. It then signals the
     * worker the same way notifyNewJob() does, so a busy worker takes the job in its next cycle.
     */
    public void notifyNewJob(Map<String, Object> param) {

        try {
            mJobLock.lock();
            try {
                mWaitingJob.add(param);
            } catch (Exception e) {
                Logger.w(this.getClass(), "" + e.getMessage());
            } finally {
                mJobLock.unlock();
            }
            if (mSyncLock.tryLock(50, TimeUnit.MICROSECONDS)) {
                try {
                    Logger.i(this.getClass(), "notify");
                    mWaitJob.signal();
                } catch (Exception e) {
                    Logger.i(this.getClass(), "InterruptedException");
                } finally {
                    Logger.i(this.getClass(), "notifyMsg unlock");
                    mSyncLock.unlock();
                }
            }
        } catch (InterruptedException e) {
            Logger.w(this.getClass(), "" + e.getMessage());
        }
    }


}
