/*
 * Keeps lists of SDK observers for the receivers: adds without duplicates (by equals), removes,
 * and calls each in turn. Null lists or observers are ignored.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.receiver;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:观察者列表的注册与通知
 */
final class ObserverHelper {

    private ObserverHelper() {
    }

    /** 注册（不重复）或移除观察者 */
    static <T> void registerObserver(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observers == null || observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    /** 依注册顺序通知每个观察者 */
    static <T> void notifyObservers(List<Observer<T>> observers, T event) {
        if (observers == null) {
            return;
        }
        // A copy is iterated, so an observer may unregister itself or others during onEvent
        // without a ConcurrentModificationException.
        for (Observer<T> observer : new ArrayList<Observer<T>>(observers)) {
            observer.onEvent(event);
        }
    }
}
