/*
 * Turns the system screen-on, screen-off and user-present broadcasts into ScreenStateEnum values
 * and passes them to a shared list of observers. registerObserver updates that list through
 * ObserverHelper. Adding an observer registers the single ScreenReceiver with the context. A
 * removal that leaves the list empty unregisters it. The registered flag makes both register and
 * unregister do nothing when the receiver is already in the state asked for, so it is never
 * registered twice or unregistered while inactive.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:监听屏幕状态
 */
public class NEScreenStateObserver {
    private Context context;
    private ScreenReceiver screenReceiver;
    /**
     * True only while screenReceiver is registered with context; register and unregister each
     * check and update it.
     */
    private boolean registered = false;
    private List<Observer<ScreenStateEnum>> observers = new ArrayList<>(1);

    //当前屏幕状态
    public enum ScreenStateEnum {
        SCREEN_ON,//开屏
        SCREEN_OFF,//锁屏
        USER_PRESENT//解锁
    }

    public NEScreenStateObserver(Context context) {
        this.context = context;
        screenReceiver = new ScreenReceiver();
    }

    //注册或取消屏幕状态的监听。
    public void registerObserver(Observer<ScreenStateEnum> observer, boolean register) {
        ObserverHelper.registerObserver(observers, observer, register);
        // Every add goes through register(), which returns early if the receiver is already
        // active; a removal unregisters only once no observers remain.
        if (register) {
            register();
        } else if (observers.isEmpty()) {
            unregister();
        }
    }

    //取消屏幕状态的监听
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(screenReceiver);
            registered = false;
        }
    }

    //注册屏幕状态的监听
    private void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
        registered = true;
    }

    //屏幕广播接收器
    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three added to the filter in register() match no branch
            // below, so no observer is notified for them.
            lastAction = intent.getAction();//获取action
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {//开屏
                ObserverHelper.notifyObservers(observers, ScreenStateEnum.SCREEN_ON);
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {//锁屏
                ObserverHelper.notifyObservers(observers, ScreenStateEnum.SCREEN_OFF);
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {//解锁
                ObserverHelper.notifyObservers(observers, ScreenStateEnum.USER_PRESENT);
            }
        }
    }
}
