/*
 * Base class for commands that always go through a background task in CommandHandler. It keeps the
 * task handed back through beginTask so that cancel() can interrupt it.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.frame.command.policy.HandlePolicy;
import com.nd.smartcan.frame.util.SafeAsyncTask;

public abstract class RequestCommand<T> extends BaseCommand<T> implements
		IExecuteTask {
	protected SafeAsyncTask mTask;

	@Override
	public void beginTask(SafeAsyncTask task) {
		mTask = task;
	}

	@Override
	public boolean needTask() {
		return true;
	}

	@Override
	public void cancel() {
		// Before CommandHandler calls beginTask there is no task, and cancel does nothing.
		if (null == mTask) {
			return;
		} else {
			mTask.cancel(true);
		}
	}

	public void post(CommandCallback<T> callback) {
		post(callback, null);
	}

	public void post(CommandCallback<T> callback, HandlePolicy policy) {
		CommandHandler.postCommand(this, callback, policy);
	}
}
