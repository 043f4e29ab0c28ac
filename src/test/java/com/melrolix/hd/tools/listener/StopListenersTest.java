/*
 * Checks that each stop listener's contextDestroyed stops its part. The thread pool refuses work
 * afterwards, the Httpsqs listener ends the heartbeat thread and shuts the handle's executor, and
 * the JVM lock's run flag turns false. Private fields are read by reflection through field.
 * Threads are found by name among Thread.getAllStackTraces, so these names must match the ones the
 * tested code gives its threads.
 */
package com.melrolix.hd.tools.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melrolix.hd.tools.cache.jdk.NativeJavaStopHeartListener;
import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsBaseClient;
import com.melrolix.hd.tools.net.httpsqs.listener.HttpsqsListener;
import com.melrolix.hd.tools.thread.ThreadPool;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextListener;

import org.junit.Test;

/**
 * contextDestroyed of each stop listener stops the parts it is registered for.
 */
public class StopListenersTest {

	/**
	 * Empty subclasses that let the test build a client and a handle. Handle passes the prefix
	 * "web." and the client to its parent.
	 */
	static class Client extends HttpsqsBaseClient {
	}

	static class Handle extends AsynHttpsqsHandle {
		Handle(HttpsqsBaseClient client) {
			super("web.", client);
		}
	}

	/**
	 * Reads a declared field of the given class from target, private or not; target is null for a
	 * static field.
	 */
	private static Object field(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	@Test
	public void threadPoolRunsHandlersUntilTheListenerShutsItDown() throws Exception {
		CountDownLatch ran = new CountDownLatch(1);
		// A task must run before the shutdown, so the rejection afterwards comes from the
		// listener, not from a pool that never ran.
		ThreadPool.execute(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		new ThreadPoolListener().contextDestroyed(null);
		try {
			ThreadPool.execute(ran::countDown);
			fail("the pool took work after contextDestroyed");
		} catch (RejectedExecutionException expected) {
		}
	}

	@Test
	public void httpsqsListenerEndsHeartbeatAndHandles() throws Exception {
		Client client = new Client();
		client.setMaster("m");
		client.setService("m");
		// Nothing listens there; the heartbeat's status calls fail and are logged.
		client.setHttpsqsMap(Collections.singletonMap("m", "http://127.0.0.1:16419/?charset=utf-8&name=web"));
		client.setRolltime(1);
		// The heartbeat thread is then looked up by a name built from the queue name web.
		client.check("web");
		Handle handle = new Handle(client);
		Thread heartbeat = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("webHeartbeat-thread01".equals(t.getName())) {
				heartbeat = t;
			}
		}
		new HttpsqsListener().contextDestroyed(null);
		heartbeat.join(5000);
		assertFalse(heartbeat.isAlive());
		// The executor sits in AsynHttpsqsHandle's private field service, read by reflection.
		assertTrue(((ExecutorService) field(AsynHttpsqsHandle.class, handle, "service")).isShutdown());
	}

	/**
	 * The JVM lock is one per class loader; a loader of its own keeps the shared one running for
	 * the other tests.
	 */
	@Test
	public void nativeJavaStopHeartListenerEndsTheLockSweeper() throws Exception {
		URL classes = NativeJavaStopHeartListener.class.getProtectionDomain().getCodeSource().getLocation();
		// This loader defines the project's classes again from the same code location and leaves
		// all others to the parent. The lock made here, with its static state and sweeper, is
		// therefore separate from the one other tests use.
		ClassLoader own = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.melrolix.hd.tools.")) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		Class<?> lockClass = own.loadClass("com.melrolix.hd.tools.cache.jdk.NativeJavaLock");
		// Called by reflection because the class from this loader is a different type from the
		// NativeJavaLock the test imports.
		Object lock = lockClass.getMethod("newInstance").invoke(null);
		assertEquals(true, field(lockClass, lock, "run"));
		((ServletContextListener) own.loadClass(NativeJavaStopHeartListener.class.getName()).newInstance())
				.contextDestroyed(null);
		assertEquals(false, field(lockClass, lock, "run"));
	}
}
