/*
 * Process-wide publish/subscribe registry that maps a notification name to a list of actions.
 * register adds actions under a name. postNotification starts a new thread for each post, copies
 * that name's actions under the lock and calls each one with the same param in registration order.
 * remove drops every action registered under a name.
 */
package com.nd.smartcan.datalayer.tools;

import com.nd.smartcan.datalayer.interfaces.IActionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息通知 存在的意义是不需要特意的保留对象，就可以收到某个对象发送的指定的消息
 */
public class NotificationCenter {
	private static volatile NotificationCenter mSelf;

	private Map<String, List<IActionInterface>> mNotificationMap;

	public static NotificationCenter instance() {
		if (mSelf == null) {
			synchronized (NotificationCenter.class) {
				if (mSelf == null) {
					mSelf = new NotificationCenter();
				}
			}
		}

		return mSelf;
	}

	private NotificationCenter() {

	}

	public void postNotification(final String notificationName, final Map<String, Object> param) {
		// Before the first register there is nothing to deliver, so no thread is started.
		if (mNotificationMap == null) {
			return;
		}

		new Thread() {// 还是得异步，会阻塞调用者线程
			@Override
			public void run() {
				List<IActionInterface> actionList;
				synchronized (NotificationCenter.this) {
					List<IActionInterface> current = mNotificationMap.get(notificationName);
					// The copy is made under the same lock as register and remove, so changes made
					// while actions run do not affect this delivery.
					actionList = current == null ? null : new ArrayList<IActionInterface>(current);
				}
				if (actionList == null || actionList.size() == 0) {
					return;
				}

				for (int i = 0; i < actionList.size(); i++) {
					// An exception thrown by an action ends this loop, so later actions for this
					// post are not called.
					actionList.get(i).doAction(param);
				}
			};
		}.start();
	}

	public synchronized void register(String notificationName, IActionInterface actionInterface) {
		if (mNotificationMap == null) {
			mNotificationMap = new HashMap<String, List<IActionInterface>>();
		}

		List<IActionInterface> actionList = mNotificationMap.get(notificationName);
		if (actionList == null) {
			actionList = new ArrayList<IActionInterface>();
			mNotificationMap.put(notificationName, actionList);
		}

		// The same action can be added twice and will then run twice per post.
		actionList.add(actionInterface);
	}

	public synchronized void remove(String notificationName) {
		if (mNotificationMap == null) {
			return;
		}

		mNotificationMap.remove(notificationName);
	}
}
