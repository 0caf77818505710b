/*
 * Runs a data retrieval synchronously. CommandHandler stores the listener, parameters and force
 * flag through the setters, and then execute() passes them to the subclass's retrieveData. Because
 * needTask() returns false, posting never creates a background task, and cancel() only logs a
 * warning.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

public abstract class RetrieveDataCommand<L> implements Command<Void> {
	protected L mListener;
	protected Map<String, Object> mParam;
	/**
	 * Defaults to false until CommandHandler sets it on each post.
	 */
	protected boolean mForceRetrieve = false;

	@Override
	public void cancel() {
		Logger.w("Command", "unsupported operation!!");
	}

	public void nextPage(L mListener) {
		Logger.e(getClass(), "no implement for nextPage, please check!");
	}

	public void post(L listener, Map<String, Object> param, boolean forceRetrieve) {
		CommandHandler.postCommand(this, listener, param, forceRetrieve);
	}

	@Override
	public boolean needTask() {
		return false;
	}

	@Override
	public Executor getExecutor() {
		return null;
	}

	public void setDataRetrieveListener(L listener) {
		mListener = listener;
	}

	public void setForceRetrieve(boolean forceRetrieve) {
		mForceRetrieve = forceRetrieve;
	}

	public void setParam(Map<String, Object> param) {
		mParam = param;
	}

	@Override
	public final Void execute() throws Exception {
		// A null listener is only logged. retrieveData is still called and receives the null.
		if (null == mListener) {
			Logger.e(getClass(), "Retrieve listener is null");
		}

		retrieveData(mListener, mParam, mForceRetrieve);
		// Always returns null, because the Void result carries nothing; the data goes through the
		// listener instead.
		return null;
	}

	public abstract void retrieveData(L listener, Map<String, Object> param,
			boolean forceRetrieve);
}
