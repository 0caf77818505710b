/*
 * Process-wide singleton that holds the pluggable IMember implementation and a list of login
 * callbacks. The id, sequence and login-state queries forward to the implementation when one is
 * set and otherwise fall back to "0", "0" and false. Modules register LoginListener objects, and
 * notifyLogin calls each of them in the order they were added.
 */
package com.nd.smartcan.datalayer.tools;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录包装类，供模块使用，以知悉用户登录后的回调
 */
public class MemberWrapper {
	/**
	 * volatile makes the double-checked locking in instance() publish a fully built object to
	 * other threads.
	 */
	private static volatile MemberWrapper mInstance;
	private List<LoginListener> mLoginListenerList;
	private IMember mImpl;

	private MemberWrapper() {
	}

	public static MemberWrapper instance() {
		if (mInstance == null) {
			synchronized (MemberWrapper.class) {
				if (mInstance == null) {
					mInstance = new MemberWrapper();
				}
			}
		}

		return mInstance;
	}

	/**
	 * 添加登录成功之后的回调
	 * @param listener
	 */
	public void addLoginListener(LoginListener listener) {
		if (listener != null) {
			synchronized (this) {
				// The list is created lazily on the first add, so it stays null until someone
				// registers.
				if (mLoginListenerList == null) {
					mLoginListenerList = new ArrayList<LoginListener>();
				}
				// No duplicate check: adding the same listener twice makes notifyLogin call it
				// twice.
				mLoginListenerList.add(listener);
			}
		}
	}

	/**
	 * 得到用户id
	 * @return
     */
	public String getId() {
		if (mImpl == null) {
			return "0";
		}
		return mImpl.getId();
	}

	/**
	 * 判断用户是否处在登录状态
	 * @return
     */
	public boolean isLogin() {
		if (mImpl == null) {
			Logger.i(getClass(), "No member implement found, assume not login");
			return false;
		}
		return mImpl.isLogin();
	}

	/**
	 * 得到用户编号
	 * @return
     */
	public String memberSeq() {
		if (mImpl == null) {
			Logger.i(getClass(), "No member implement found, assume not login");
			return "0";
		}

		return mImpl.memberSeq();
	}

	/**
	 * 通知登录成功后，调用该方法去回调监听的接口
	 */
	public void notifyLogin() {
		if (mLoginListenerList != null && mLoginListenerList.size() > 0) {
			// Iterates over a copy, so a listener may add or remove listeners during its callback
			// without breaking the loop.
			for (LoginListener listener : new ArrayList<LoginListener>(mLoginListenerList)) {
				try {
					listener.doAction();
				} catch (Exception e) {
					Logger.e(getClass(), "catch Exception :" + e.getMessage());
				}
			}
		}
	}

	/**
	 * 去除已添加的listener
	 * @param listener
	 */
	public void removeLoginListener(LoginListener listener) {
		if (listener != null && mLoginListenerList != null && mLoginListenerList.contains(listener)) {
			synchronized (this) {
				// List.remove drops only the first matching occurrence.
				mLoginListenerList.remove(listener);
			}
		}
	}

	/**
	 * 设置IMember接口的实现类
	 * @param implement
	 */
	public void setImplement(IMember implement) {
		// Passing null restores the "0"/false fallbacks in the getters.
		mImpl = implement;
	}

	/**
	 * 登陆监听接口
	 *
	 */
	public static interface LoginListener {
		public void doAction();
	}
}
