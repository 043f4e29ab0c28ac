/*
 * Tests Redis version keys, which can be read, incremented and flushed; a flush runs its handler
 * only when the version has moved since the last one. The second test starts the listener's timer
 * thread, waits for Tick, bumps the default version, waits for another run, then destroys the
 * listener and checks the thread ended.
 */
package com.melrolix.hd.tools.flush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrolix.hd.tools.TestServers;
import com.melrolix.hd.tools.listener.FlushVersionListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Versions in the Redis of the test settings; the test flush-version.properties runs Tick every
 * second.
 */
public class FlushVersionTest {

	public static class Tick implements IFlushHandle {
		/**
		 * Static because the timer thread calls Tick, not the test. It is never reset, so the test
		 * compares against a count read beforehand.
		 */
		static final AtomicInteger RUNS = new AtomicInteger();

		public boolean handle() {
			RUNS.incrementAndGet();
			return true;
		}
	}

	@BeforeClass
	public static void redis() {
		TestServers.redis(16379);
	}

	@Test
	public void handleRunsOnlyWhenTheVersionMoved() {
		final AtomicInteger runs = new AtomicInteger();
		IFlushHandle handle = new IFlushHandle() {
			public boolean handle() {
				runs.incrementAndGet();
				return true;
			}
		};
		String key = "web" + System.nanoTime();
		IFlushVersion version = FlushVersionFactory.newFlushVersion();
		// A key never incremented reads as -1.
		assertEquals(-1, version.getVersion(key));
		long first = version.incrVersion(key);
		assertTrue(first > 0);
		assertEquals(first, version.getVersion(key));
		// flashVersion returns 1 when it ran the handler and 0 when the version is unchanged. Two
		// increments therefore give exactly two runs.
		assertEquals(1, version.flashVersion(key, handle, true));
		assertEquals(0, version.flashVersion(key, handle, true));
		assertEquals(first + 1, version.incrVersion(key));
		assertEquals(1, version.flashVersion(key, handle, true));
		assertEquals(0, version.flashVersion(key, handle, true));
		assertEquals(2, runs.get());
	}

	@Test
	public void listenerStartsTheTimerAndStopsIt() throws Exception {
		FlushVersionListener listener = new FlushVersionListener();
		listener.contextInitialized(null);
		Thread timer = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("FlushVersionThread-01".equals(t.getName())) {
				timer = t;
			}
		}
		awaitRuns(1);
		int before = Tick.RUNS.get();
		// Raising the default version is what makes a later timer check run Tick again.
		FlushVersionFactory.newFlushVersion().incrVersion();
		awaitRuns(before + 1);
		listener.contextDestroyed(null);
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	private static void awaitRuns(int runs) throws InterruptedException {
		// Polls at most 100 times, 100 ms apart, so about ten seconds before the assertion fails.
		for (int i = 0; i < 100 && Tick.RUNS.get() < runs; i++) {
			Thread.sleep(100);
		}
		assertTrue(Tick.RUNS.get() >= runs);
	}
}
