/* Stand-in for the missing WhisperLink core class TaskExecutor: a named pool of worker threads with a task queue. */
package com.amazon.whisperlink.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
	private final String name;
	private ThreadPoolExecutor pool;

	public TaskExecutor(String name) {
		this.name = name;
	}

	/** Starts threads workers; tasks can be queued from then on until shutDown. */
	public synchronized void initialize(int threads) {
		final AtomicInteger count = new AtomicInteger();
		pool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, name + "-" + count.incrementAndGet());
			}
		});
	}

	public synchronized void execute(Runnable task) {
		if (pool == null) throw new IllegalStateException(name + " is not initialized");
		pool.execute(task);
	}

	/** Drops the queued tasks, then queues task. */
	public synchronized void clearQueueAndExecute(Runnable task) {
		if (pool == null) throw new IllegalStateException(name + " is not initialized");
		pool.getQueue().clear();
		pool.execute(task);
	}

	/** Lets running tasks end for up to beforeForce ms, then interrupts them and waits up to total ms in all. */
	public void shutDown(long beforeForce, long total) {
		ThreadPoolExecutor old;
		synchronized (this) {
			old = pool;
			pool = null;
		}
		if (old == null) return;
		old.shutdown();
		try {
			if (!old.awaitTermination(beforeForce, TimeUnit.MILLISECONDS)) {
				old.shutdownNow();
				old.awaitTermination(Math.max(0, total - beforeForce), TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			old.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}
}
