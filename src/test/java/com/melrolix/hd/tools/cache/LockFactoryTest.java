package com.melrolix.hd.tools.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.TestServers;
import com.melrolix.hd.tools.cache.db.DBCounterClient;
import com.melrolix.hd.tools.cache.db.DBLock;
import com.melrolix.hd.tools.cache.jdk.NativeJavaLock;
import com.melrolix.hd.tools.cache.redis.JedisLock;
import com.melrolix.hd.tools.uitl.EnumHDToolType;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Locks of every backend through LockFactory, and the DB counter through CacheFactory; the
 * database is H2 in memory, made from the shipped hd-tools-schema.sql.
 */
public class LockFactoryTest {

	private static JdbcDataSource ds;

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.redis(16379);
		TestServers.redis(16391);
		TestServers.memcached(21211);
		TestServers.memcached(21213);
		ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:hd-locks;DB_CLOSE_DELAY=-1");
		try (Connection conn = ds.getConnection();
				Reader schema = new InputStreamReader(
						LockFactoryTest.class.getResourceAsStream("/hd-tools-schema.sql"), "UTF-8")) {
			RunScript.execute(conn, schema);
		}
	}

	/**
	 * On each backend a held key is refused, is free after releaseLock, and is free once its
	 * timeout has passed. tool.lock is redis here, so newLock() is the Redis lock; with
	 * tool.lock=db, newLock(ds) is newLock(EnumHDToolType.DB, ds).
	 */
	@Test
	public void heldKeyIsRefusedUntilReleasedOrTimedOut() throws Exception {
		ILock[] locks = { LockFactory.newLock(), LockFactory.newLock(EnumHDToolType.MEMCACHED),
				LockFactory.newLock(EnumHDToolType.JVM), LockFactory.newLock(EnumHDToolType.DB, ds) };
		assertTrue(locks[0] instanceof JedisLock);
		assertTrue(locks[1] instanceof MemcacheLock);
		assertTrue(locks[2] instanceof NativeJavaLock);
		assertTrue(locks[3] instanceof DBLock);
		String key = "locks-test-" + System.nanoTime();
		for (ILock lock : locks) {
			assertTrue(lock.getLock(key));
			assertFalse(lock.getLock(key));
			assertTrue(lock.releaseLock(key));
			assertTrue(lock.getLockTimeout(key, 1000));
			assertFalse(lock.toString(), lock.getLockTimeout(key, 1000));
		}
		Thread.sleep(2100);
		for (ILock lock : locks) {
			assertTrue(lock.toString(), lock.getLockTimeout(key, 1000));
			lock.releaseLock(key);
		}
	}

	/** A DB lock whose existence query fails is refused, not granted. */
	@Test
	@SuppressWarnings("unchecked")
	public void dbLockRefusedWhenItsQueryFails() throws Exception {
		GlobalConfig.getProperty("db", "db.lock.isExists");
		Field groups = GlobalConfig.class.getDeclaredField("GROUPS");
		groups.setAccessible(true);
		Properties db = ((Map<String, Properties>) groups.get(null)).get("db");
		String sql = db.getProperty("db.lock.isExists");
		db.setProperty("db.lock.isExists", sql.replace("hd_lock", "hd_missing"));
		try {
			assertFalse(LockFactory.newLock(EnumHDToolType.DB, ds).getLock("locks-db-" + System.nanoTime()));
		} finally {
			db.setProperty("db.lock.isExists", sql);
		}
	}

	/** The JVM lock's sweeper lives through two threads locking and releasing, and still expires keys. */
	@Test
	public void jvmLockExpiresAfterConcurrentUse() throws Exception {
		final ILock lock = LockFactory.newLock(EnumHDToolType.JVM);
		final long end = System.currentTimeMillis() + 2000;
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			final String prefix = "locks-burst-" + t + "-";
			threads[t] = new Thread(() -> {
				while (System.currentTimeMillis() < end) {
					for (int i = 0; i < 200; i++) {
						lock.getLockTimeout(prefix + i, 60000);
					}
					for (int i = 0; i < 200; i++) {
						lock.releaseLock(prefix + i);
					}
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		String key = "locks-jvm-" + System.nanoTime();
		assertTrue(lock.getLockTimeout(key, 300));
		Thread.sleep(1000);
		assertTrue(lock.getLockTimeout(key, 300));
		lock.releaseLock(key);
	}

	/** A head's lock works on that head's own server, apart from the default one. */
	@Test
	public void headLocksOnItsOwnServer() {
		String key = "locks-head-" + System.nanoTime();
		assertTrue(LockFactory.newLock("locks").getLock(key));
		assertFalse(LockFactory.newLock(EnumHDToolType.REDIS, "locks").getLock(key));
		assertTrue(LockFactory.newLock().getLock(key));
		assertTrue(LockFactory.newLock(EnumHDToolType.MEMCACHED, "locks").getLock(key));
		assertFalse(LockFactory.newLock(EnumHDToolType.MEMCACHED, "locks").getLock(key));
		assertTrue(LockFactory.newLock(EnumHDToolType.MEMCACHED).getLock(key));
	}

	/** Two threads incrementing one DB counter lose no increment. */
	@Test
	public void dbCounterConcurrentIncr() throws Exception {
		final ICache counter = CacheFactory.newCache(ds);
		final String key = "counter-threads-" + System.nanoTime();
		assertTrue(counter.storeCounter(key, 1L));
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20; i++) {
					counter.incr(key, 1);
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(41, counter.getCounter(key));
	}

	/** tool.counter=db: a new key starts at 1, storeCounter then getCounter, decr by 1, not below 1. */
	@Test
	public void dbCounter() {
		ICache counter = CacheFactory.newCache(ds);
		assertTrue(counter instanceof DBCounterClient);
		String key = "counter-test-" + System.nanoTime();
		assertEquals(1, counter.incr(key, 5));
		assertEquals(3, counter.incr(key, 2));
		assertTrue(counter.storeCounter(key, 2L));
		assertEquals(2, counter.getCounter(key));
		assertEquals(1, counter.decr(key));
		try {
			counter.decr(key);
			fail("decr below 1");
		} catch (RuntimeException expected) {
		}
		assertEquals(1, counter.getCounter(key));
		// by more than one, each way, and a decr to 0 that changes nothing
		assertTrue(counter.storeCounter(key, 5L));
		assertEquals(2, counter.decr(key, 3));
		assertEquals(2, counter.getCounter(key));
		assertEquals(5, counter.incr(key, 3));
		assertEquals(4, counter.decr(key));
		try {
			counter.decr(key, 4);
			fail("decr to 0");
		} catch (RuntimeException expected) {
		}
		assertEquals(4, counter.getCounter(key));
		assertTrue(counter.delete(key));
		assertEquals(0, counter.getCounter(key));
	}
}
