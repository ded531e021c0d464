/*
 * Drives ThreadPool with latches so its sizes can be read while tasks run. Tasks that block on a
 * shared release latch keep threads busy, and a done latch shows when every task has finished. The
 * tests cover growth to the maximum with queuing beyond it, reuse of an idle thread, and shrinking
 * back to the minimum after the keep-alive time.
 */
package com.lanrenor.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The logger thread pool: it grows up to its maximum, queues what it cannot start,
 * reuses idle threads and shrinks back to its minimum.
 */
public class ThreadPoolTest {

	/**
	 * Caps every wait so that a broken pool fails the test instead of hanging it.
	 */
	private static final long WAIT_MS = 5000;

	@Test
	public void growsToMaximumThenQueuesAndRunsEveryTask() throws Exception {
		ThreadPool pool = new ThreadPool(1, 2);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(3);
		final AtomicInteger started = new AtomicInteger();
		Runnable blocking = new Runnable() {
			public void run() {
				started.incrementAndGet();
				awaitQuietly(release);
				done.countDown();
			}
		};

		pool.execute(blocking);
		pool.execute(blocking);
		pool.execute(blocking);

		// With a maximum of 2, the third task waits in the queue.
		assertEquals(2, pool.getPoolSize());
		assertEquals(1, pool.getQueueSize());
		// Leaves time for the queued task to start if it wrongly could; only 2 of the 3 may have
		// run.
		Thread.sleep(100);
		assertEquals("the queued task waits for a free thread", 2, started.get());

		// The two running tasks end and a freed thread takes the queued one; done reaches zero
		// only after all 3 have run.
		release.countDown();
		assertTrue(done.await(WAIT_MS, TimeUnit.MILLISECONDS));
		assertEquals(0, pool.getQueueSize());
		assertEquals(3, started.get());
	}

	@Test
	public void idleThreadRunsTheNextTask() throws Exception {
		// With a minimum of 0 and a maximum of 5, the pool could start a second thread, so sharing
		// one thread below shows real reuse.
		ThreadPool pool = new ThreadPool(0, 5);
		final Thread[] workers = new Thread[2];
		final CountDownLatch first = new CountDownLatch(1);
		pool.execute(new Runnable() {
			public void run() {
				workers[0] = Thread.currentThread();
				first.countDown();
			}
		});
		assertTrue(first.await(WAIT_MS, TimeUnit.MILLISECONDS));
		// The second task is submitted only once the first worker is waiting, that is, idle in the
		// pool.
		waitUntilIdle(workers[0]);

		final CountDownLatch second = new CountDownLatch(1);
		pool.execute(new Runnable() {
			public void run() {
				workers[1] = Thread.currentThread();
				second.countDown();
			}
		});
		assertTrue(second.await(WAIT_MS, TimeUnit.MILLISECONDS));
		// The same thread and a pool size of 1 show that the idle thread was reused.
		assertSame(workers[0], workers[1]);
		assertEquals(1, pool.getPoolSize());
	}

	@Test
	public void surplusThreadsEndAfterKeepAliveDownToMinimum() throws Exception {
		ThreadPool pool = new ThreadPool(1, 3);
		// A short keep-alive lets the surplus threads end well within the polling wait below.
		pool.setKeepAliveTime(50);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(3);
		Runnable blocking = new Runnable() {
			public void run() {
				awaitQuietly(release);
				done.countDown();
			}
		};
		for (int i = 0; i < 3; i++) {
			pool.execute(blocking);
		}
		assertEquals(3, pool.getPoolSize());

		release.countDown();
		assertTrue(done.await(WAIT_MS, TimeUnit.MILLISECONDS));
		long end = System.currentTimeMillis() + WAIT_MS;
		// Polls until the pool is down to one thread or WAIT_MS has passed.
		while (pool.getPoolSize() > 1 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(1, pool.getPoolSize());
		// Waits past several keep-alive periods to check that the last thread is kept.
		Thread.sleep(200);
		assertEquals("the minimum is kept", 1, pool.getPoolSize());
	}

	private static void awaitQuietly(CountDownLatch latch) {
		try {
			latch.await(WAIT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the interrupt is not lost.
			Thread.currentThread().interrupt();
		}
	}

	private static void waitUntilIdle(Thread worker) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT_MS;
		// Returns silently on timeout; the assertions that follow catch a thread that never went
		// idle.
		while (System.currentTimeMillis() < end) {
			Thread.State state = worker.getState();
			if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
				return;
			}
			Thread.sleep(5);
		}
	}
}
