/*
 * Stand-in, not vendor code: the callback thread of the in-process stand-in for the 3tee AVD SDK
 * (cn.tee3.avd), which is not served. Every listener of the stand-in is called here, one call
 * at a time in the order the calls were posted, never on the caller's thread.
 */
package cn.tee3.avd;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AvdThread {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "avd-sdk");
		t.setDaemon(true);
		return t;
	});

	private AvdThread() {
	}

	static void post(Runnable r) {
		EXECUTOR.execute(r);
	}
}
