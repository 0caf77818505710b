/*
 * Maps the telephony EXTRA_STATE strings to PhoneCallStateEnum and uses them to schedule or cancel
 * an auto-hang-up for the app's own audio/video call. Outgoing and answered calls are told apart
 * by the previous telephony state. A call in progress posts the hang-up task at once, ringing
 * plays the ringtone and delays the task by 30 s, and idle stops the sound and cancels the task.
 * When the task runs, each registered Observer gets onEvent(1). The single instance is created
 * lazily through a holder class.
 */
package cn.edu.pellazo.aicfe.goots.observer;

import android.os.Handler;
import android.telephony.TelephonyManager;

import cn.edu.pellazo.aicfe.goots.utils.AVChatSoundPlayer;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过辅助判断手机和本机音视频通话的状态切换，用于监听是否应该自动挂断正在进行的音视频通话。
 */

public class PhoneCallStateObserver {

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one (normally the main thread), and the hang-up task runs on it.
     */
    private Handler handler = new Handler();

    // 当需要自动挂断时，将该任务加入handler队列
    private Runnable autoHangUpTask = new Runnable() {

        @Override
        public void run() {
            // 1 is the only value ever sent to auto-hang-up observers.
            notifyObservers(autoHangUpObservers, 1);
        }
    };

    /**
     * Only read when OFFHOOK arrives, to decide whether the call is outgoing or being answered.
     */
    private int telephonyState = TelephonyManager.CALL_STATE_IDLE;// 手机状态

    private PhoneCallStateEnum state = PhoneCallStateEnum.IDLE;

    // 自动挂断观察者
    private List<Observer<Integer>> autoHangUpObservers = new ArrayList<>(1);

    private static class InstanceHolder {
        public final static PhoneCallStateObserver instance = new PhoneCallStateObserver();
    }

    public static PhoneCallStateObserver getInstance() {
        return InstanceHolder.instance;
    }

    private <T> void notifyObservers(List<Observer<T>> list, T arg) {
        if (list != null && !list.isEmpty()) {
            // Observers are notified from a copy, so one can unregister inside onEvent without
            // breaking the loop.
            List<Observer<T>> observerTs = new ArrayList<>(list.size());

            observerTs.addAll(list);
            for (Observer<T> o : observerTs) {
                o.onEvent(arg);
            }
        }
    }

    private <T> void updateObserverList(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (list != null && observer != null) {
            if (register) {
                // No duplicate check: registering an observer twice makes it notified twice, and
                // one unregister removes only one entry.
                list.add(observer);
            } else {
                list.remove(observer);
            }
        }
    }

    public enum PhoneCallStateEnum {
        IDLE, // 空闲状态

        INCOMING_CALL, // 来电 响铃

        DIALING_OUT, // 播出电话 拨打中

        DIALING_IN // 通话中 应接听后通话中
    }

    public void handleStateChange() {
        GootsLog.logErrorMessage("notify phone state changed, state=" + state.name());
        if (state == PhoneCallStateEnum.DIALING_OUT || state == PhoneCallStateEnum.DIALING_IN) {
            handler.post(autoHangUpTask);
        } else if (state == PhoneCallStateEnum.INCOMING_CALL) {
            AVChatSoundPlayer.getInstance().playRingtone();
            // For example, if ringing starts and no IDLE arrives within 30,000 ms, observers
            // receive 1; an IDLE before then removes the pending task.
            handler.postDelayed(autoHangUpTask, 30 * 1000);
        } else if (state == PhoneCallStateEnum.IDLE) {
            AVChatSoundPlayer.getInstance().stop();
            handler.removeCallbacks(autoHangUpTask);
        }
    }

    public void onCallStateChanged(String extraState) {
        GootsLog.logInfo("PhoneCallStateObserver", "onCallStateChanged, now state =" + extraState);
        // Reset first, so an unknown string, or OFFHOOK following OFFHOOK, is handled as IDLE: the
        // sound stops and the hang-up task is cancelled.
        state = PhoneCallStateEnum.IDLE;
        if ((TelephonyManager.EXTRA_STATE_IDLE).equals(extraState)) {
            telephonyState = TelephonyManager.CALL_STATE_IDLE;
            state = PhoneCallStateEnum.IDLE;
        } else if ((TelephonyManager.EXTRA_STATE_RINGING).equals(extraState)) {
            telephonyState = TelephonyManager.CALL_STATE_RINGING;
            state = PhoneCallStateEnum.INCOMING_CALL;
        } else if ((TelephonyManager.EXTRA_STATE_OFFHOOK).equals(extraState)) {
            // Example: IDLE then OFFHOOK gives DIALING_OUT; RINGING then OFFHOOK gives DIALING_IN;
            // either posts the hang-up immediately.
            int preTelephonyState = telephonyState;
            telephonyState = TelephonyManager.CALL_STATE_OFFHOOK;
            if (preTelephonyState == TelephonyManager.CALL_STATE_IDLE) {
                // 手机从空闲状态直接到摘机，说明是正在播出电话
                state = PhoneCallStateEnum.DIALING_OUT;
            } else if (preTelephonyState == TelephonyManager.CALL_STATE_RINGING) {
                // 手机从响铃到摘机状态，说明正在接听电话
                state = PhoneCallStateEnum.DIALING_IN;
            }
        }

        // Runs on every callback, including repeats of the same state.
        handleStateChange();
    }

    // 注册或注销自动挂断观察者
    public void observeAutoHangUp(Observer<Integer> observer, boolean register) {
        GootsLog.logInfo("PhoneCallStateObserver", "observeAutoHangUpForLocalPhone->" + observer + "#" + register);
        // A null observer is ignored.
        updateObserverList(autoHangUpObservers, observer, register);
    }

}
