/*
 * Provides one shared, lazily created background executor for host lookups, plus a per-key lock
 * table so that two tasks for the same key do not run together. Callers get the singleton through
 * getInstance and must call initExecutorsIfNeed before using taskExecutor, because that field
 * starts out null.
 */
package com.nd.smartcan.content.base.dao;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class GetDownHostExecutor
{
	private GetDownHostExecutor()
	{
		
	}
	
	private static volatile GetDownHostExecutor instance;
	/**
	 * Executor to run tasks.
	 */
	protected Executor taskExecutor;
	
	/**
	 * Locks to prevent tasks with the same key from running
	 * on more than 1 thread
	 */
	private final Map<String, ReentrantLock> keyLocks = new WeakHashMap<String, ReentrantLock>();
	
	/**
	 * Creates default implementation of task executor
	 */
	public static Executor createExecutor()
	{
		// Core and maximum size are both 1 with an unbounded queue, so tasks run one at a time in
		// the order they were submitted.
		return new ThreadPoolExecutor(1, 1, 60L, TimeUnit.MILLISECONDS, 
				new LinkedBlockingQueue<Runnable>(), createThreadFactory(3, "cs-host-pool-"));
	}	
	
	private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix)
	{
		return new DefaultThreadFactory(threadPriority, threadNamePrefix);
	}
	
	private static class DefaultThreadFactory implements ThreadFactory
	{
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		private final int threadPriority;
		
		DefaultThreadFactory(int threadPriority, String threadNamePrefix)
		{
			this.threadPriority = threadPriority;
			group = Thread.currentThread().getThreadGroup();
			// The static counter numbers each factory, so the first pool's threads are named
			// cs-host-pool-1-thread-1, then -2, and so on.
			namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
		}
		
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon())
			{
				t.setDaemon(false);
			}
			t.setPriority(threadPriority);
			return t;
		}
	}
	
	public static GetDownHostExecutor getInstance()
	{
		if (instance == null)
		{
			synchronized (GetDownHostExecutor.class)
			{
				if (instance == null)
				{
					instance = new GetDownHostExecutor();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns the same lock for equal keys while an entry exists; the map holds keys weakly, so an
	 * entry can vanish once nothing else references the key, and the next call then creates a new
	 * lock.
	 */
	ReentrantLock getLockForKey(String key)
	{
		ReentrantLock lock = keyLocks.get(key);
		if (lock == null)
		{
			lock = new ReentrantLock();
			keyLocks.put(key, lock);
		}
		return lock;
	}
	
	protected void initExecutorsIfNeed()
	{
		// Recreates the pool when it is missing or shut down; the cast requires taskExecutor to be
		// an ExecutorService, which createExecutor supplies.
		if(taskExecutor == null || ((ExecutorService) taskExecutor).isShutdown())
		{
			taskExecutor = createExecutor();
		}
	}
}
