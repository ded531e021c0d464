package com.lanrenor.server.util;

import java.util.LinkedList;

/**
 * A pool of daemon threads that run tasks, such as the loggers' work.
 * <p>
 * When a task is given to the pool:
 * <ul>
 * <li>if fewer than the minimum number of threads are running, a new thread is
 * started for it;</li>
 * <li>otherwise, if a thread is idle, that thread runs it;</li>
 * <li>otherwise, if fewer than the maximum number of threads are running, a new
 * thread is started for it;</li>
 * <li>otherwise it waits in the queue until a thread is free. No task is ever
 * refused.</li>
 * </ul>
 * A thread beyond the minimum that stays idle for the keep-alive time ends.
 */
public class ThreadPool {

	/**
	 * The keep-alive time used until another is set, in milliseconds.
	 */
	private static final long DEFAULT_KEEP_ALIVE_TIME = 60000L;

	/**
	 * The start of the name of every thread of the pool.
	 */
	private static final String THREAD_NAME_PREFIX = "Cisco Unified CVP VXML Server: Pool Thread ";

	/**
	 * The tasks waiting for a thread. It is also the lock of the pool.
	 */
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();

	/**
	 * The number of threads kept even when idle.
	 */
	private int minimumPoolSize;

	/**
	 * The largest number of threads.
	 */
	private int maximumPoolSize;

	/**
	 * How long a thread beyond the minimum stays when idle, in milliseconds.
	 */
	private long keepAliveTime = DEFAULT_KEEP_ALIVE_TIME;

	/**
	 * The number of running threads.
	 */
	private int poolSize = 0;

	/**
	 * The number of threads waiting for a task.
	 */
	private int idleThreads = 0;

	/**
	 * The number of threads started so far, used to name them.
	 */
	private int threadCount = 0;

	/**
	 * Creates a pool. No thread is started until a task is given.
	 *
	 * @param minimumPoolSize The number of threads kept even when idle.
	 * @param maximumPoolSize The largest number of threads.
	 */
	public ThreadPool(int minimumPoolSize, int maximumPoolSize) {
		this.minimumPoolSize = minimumPoolSize;
		this.maximumPoolSize = maximumPoolSize;
	}

	/**
	 * Runs a task on a thread of the pool, starting a thread or queueing the task
	 * as described in the class comment.
	 *
	 * @param task The task to run.
	 */
	public void execute(Runnable task) {
		synchronized (queue) {
			if (poolSize < minimumPoolSize
					|| (idleThreads <= queue.size() && poolSize < maximumPoolSize)) {
				startThread(task);
			} else {
				queue.addLast(task);
				queue.notify();
			}
		}
	}

	/**
	 * Returns the largest number of threads.
	 *
	 * @return The maximum pool size.
	 */
	public int getMaximumPoolSize() {
		synchronized (queue) {
			return maximumPoolSize;
		}
	}

	/**
	 * Sets the largest number of threads. Threads beyond a lowered maximum end when
	 * they become idle; a raised maximum starts threads for the queued tasks.
	 *
	 * @param maximumPoolSize The new maximum pool size.
	 */
	public void setMaximumPoolSize(int maximumPoolSize) {
		synchronized (queue) {
			this.maximumPoolSize = maximumPoolSize;
			int waiting = queue.size() - idleThreads;
			while (poolSize < maximumPoolSize && waiting > 0) {
				startThread(null);
				waiting--;
			}
			queue.notifyAll();
		}
	}

	/**
	 * Returns the number of threads kept even when idle.
	 *
	 * @return The minimum pool size.
	 */
	public int getMinimumPoolSize() {
		synchronized (queue) {
			return minimumPoolSize;
		}
	}

	/**
	 * Sets the number of threads kept even when idle. Threads beyond a lowered
	 * minimum end after the keep-alive time.
	 *
	 * @param minimumPoolSize The new minimum pool size.
	 */
	public void setMinimumPoolSize(int minimumPoolSize) {
		synchronized (queue) {
			this.minimumPoolSize = minimumPoolSize;
			queue.notifyAll();
		}
	}

	/**
	 * Returns how long a thread beyond the minimum stays when idle.
	 *
	 * @return The keep-alive time in milliseconds.
	 */
	public long getKeepAliveTime() {
		synchronized (queue) {
			return keepAliveTime;
		}
	}

	/**
	 * Sets how long a thread beyond the minimum stays when idle.
	 *
	 * @param keepAliveTime The keep-alive time in milliseconds; zero or less ends
	 * such threads as soon as they are idle.
	 */
	public void setKeepAliveTime(long keepAliveTime) {
		synchronized (queue) {
			this.keepAliveTime = keepAliveTime;
			queue.notifyAll();
		}
	}

	/**
	 * Returns the number of running threads, busy or idle.
	 *
	 * @return The pool size.
	 */
	public int getPoolSize() {
		synchronized (queue) {
			return poolSize;
		}
	}

	/**
	 * Returns the number of tasks waiting for a thread.
	 *
	 * @return The queue size.
	 */
	public int getQueueSize() {
		synchronized (queue) {
			return queue.size();
		}
	}

	/**
	 * Starts a thread. Called with the lock held.
	 *
	 * @param firstTask The first task of the thread, or null to take one from the
	 * queue.
	 */
	private void startThread(Runnable firstTask) {
		poolSize++;
		threadCount++;
		Thread thread = new Thread(new Worker(firstTask), THREAD_NAME_PREFIX + threadCount);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Waits for the next task of a thread.
	 *
	 * @return The task, or null when the thread is to end (it is then no longer
	 * counted in the pool).
	 */
	private Runnable nextTask() {
		synchronized (queue) {
			long idleSince = System.currentTimeMillis();
			idleThreads++;
			try {
				while (queue.isEmpty()) {
					if (poolSize > maximumPoolSize) {
						poolSize--;
						return null;
					}
					try {
						if (poolSize > minimumPoolSize) {
							long wait = idleSince + keepAliveTime - System.currentTimeMillis();
							if (wait <= 0) {
								poolSize--;
								return null;
							}
							queue.wait(wait);
						} else {
							queue.wait();
						}
					} catch (InterruptedException e) {
						// Nobody stops the pool's threads: keep waiting.
					}
				}
				return queue.removeFirst();
			} finally {
				idleThreads--;
			}
		}
	}

	/**
	 * Removes from the pool a thread whose task threw, and starts another one if
	 * tasks are waiting.
	 */
	private void threadDied() {
		synchronized (queue) {
			poolSize--;
			if (!queue.isEmpty()) {
				startThread(null);
			}
		}
	}

	/**
	 * The body of a thread of the pool: it runs tasks until it is to end.
	 */
	private final class Worker implements Runnable {

		private Runnable firstTask;

		Worker(Runnable firstTask) {
			this.firstTask = firstTask;
		}

		public void run() {
			Runnable task = firstTask;
			firstTask = null;
			boolean ended = false;
			try {
				if (task == null) {
					task = nextTask();
				}
				while (task != null) {
					task.run();
					task = nextTask();
				}
				ended = true;
			} finally {
				if (!ended) {
					threadDied();
				}
			}
		}
	}
}
