/*
 * Stand-in, not vendor code: the callback thread of the in-process stand-in for the 3tee AVD SDK
 * (cn.tee3.avd), which is not served. Every listener of the stand-in is called here, one call
 * at a time in the order the calls were posted, never on the caller's thread.
 */
package cn.tee3.avd;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class AvdThread {
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0L,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "avd-sdk");
				t.setDaemon(true);
				return t;
			});

	private AvdThread() {
	}

	static void post(Runnable r) {
		EXECUTOR.execute(r);
	}

	/** Returns once every callback posted so far, and every one they posted in turn, has run. */
	static void awaitIdle() throws InterruptedException, ExecutionException {
		do {
			EXECUTOR.submit(() -> {
			}).get();
		} while (!EXECUTOR.getQueue().isEmpty());
	}
}
