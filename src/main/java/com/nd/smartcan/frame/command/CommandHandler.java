/*
 * Runs commands either inline on the caller's thread or inside a SafeAsyncTask whose result or
 * exception is passed to a CommandCallback. The retrieve-data overload fills in the command's
 * force flag, listener and parameters and then calls execute() directly. The callback overloads
 * check needTask(). Commands that don't need a task run inline and their exceptions are only
 * logged. All other commands are wrapped in a task, and the task's executor comes from the policy
 * first and the command second.
 */
package com.nd.smartcan.frame.command;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.command.policy.HandlePolicy;
import com.nd.smartcan.frame.command.policy.HandlePolicyImpl;
import com.nd.smartcan.frame.util.SafeAsyncTask;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CommandHandler {
	private static final String TAG = "CommandHandler";

	private CommandHandler() {
	}

	public static <L> void postCommand(RetrieveDataCommand<L> command,
			L listener, Map<String, Object> param, boolean forceRetrieve) {
		// The setters must run before execute(), because execute() reads the listener, param and
		// force flag. Any exception is logged and swallowed, so the caller sees no failure.
		try {
			command.setForceRetrieve(forceRetrieve);
			command.setDataRetrieveListener(listener);
			command.setParam(param);
			command.execute();
		} catch (Exception e) {
			Logger.w(TAG, "postCommand:" + e.getMessage());
		}
	}

	public static <T> void postCommand(
			final Command<T> command,
			final CommandCallback<T> callback) {
		postCommand(command, callback, null);
	}

	public static <T> void postCommand(
			final Command<T> command,
			final CommandCallback<T> callback,
			HandlePolicy policy) {
		// A null policy becomes REQUEST, whose executor is null, so the command's own executor
		// decides.
		if (policy == null) {
			policy = HandlePolicyImpl.REQUEST;
		}
		if (!command.needTask()) {
			// Inline path: the callback is not called here, either on success or on failure.
			try {
				command.execute();
			} catch (Exception e) {
				Logger.w(TAG, "postCommand:" + e.getMessage());
			}
		} else {
			SafeAsyncTask<T> task = new SafeAsyncTask<T>() {
				@Override
				public T call() throws Exception {
					return command.execute();
				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					super.onException(e);
					callback.onFail(e);
				}

				@Override
				protected void onSuccess(T t) throws Exception {
					super.onSuccess(t);
					callback.onSuccess(t);
				}
			};

			// If both the policy and the command give null, the task is started without setting an
			// executor.
			Executor executor = policy.getExecutor();
			if (executor == null) {
				executor = command.getExecutor();
			}

			if (null != executor) {
				task.executor(executor);
			}
			task.execute();

			// The task is handed over only after execute(), so a cancel() that arrives earlier
			// finds no task.
			if (command instanceof IExecuteTask) {
				((IExecuteTask) command).beginTask(task);
			}
		}
	}
}
