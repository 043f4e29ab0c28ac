/*
 * Runs the master-slave Redis client end to end against two local servers, one a replica of the
 * other. One client instance checks plain values, multi-get order, hashes, counters and a queue.
 * Each key carries a nanoTime suffix so reruns against the same servers start from fresh keys.
 */
package com.melrolix.hd.tools.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrolix.hd.tools.TestServers;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The master-slave client on the default Redis as master, with a replica of it on 16390. */
public class MasterSlaveJedisClientTest {

	@BeforeClass
	public static void servers() {
		TestServers.redis(16379);
		// The extra arguments make this server replicate the default one on 16379.
		TestServers.redis(16390, "--replicaof", "127.0.0.1", "16379");
	}

	@Test
	public void cacheCounterAndQueue() throws Exception {
		MasterSlaveJedisClient client = MasterSlaveJedisFactory.newInstance();
		String key = "master-slave-test-" + System.nanoTime();
		assertTrue(client.set(key, "value"));
		assertEquals("value", client.get(key));
		assertTrue(client.set(key + "-2", "second"));
		// Asking for the keys in both orders shows getMultiArray returns values in the order the
		// keys were passed.
		assertEquals(Arrays.asList("second", "value"), Arrays.asList(client.getMultiArray(new String[] { key + "-2", key })));
		assertEquals(Arrays.asList("value", "second"), Arrays.asList(client.getMultiArray(new String[] { key, key + "-2" })));
		assertTrue(client.hset(key + "-hash", "field", "value"));
		assertEquals("value", client.hget(key + "-hash", "field"));

		assertTrue(client.storeCounter(key + "-counter", 5L));
		assertEquals(6, client.incr(key + "-counter"));
		assertEquals(6, client.getCounter(key + "-counter"));
		// The counter, stored as 5 and incremented to 6, reads back as the string "6" through get
		// and getMultiArray when their third argument is true.
		assertEquals("6", client.get(key + "-counter", null, true));
		assertEquals("6", client.getMultiArray(new String[] { key + "-counter" }, null, true)[0]);

		client.putMsg(key + "-queue", "first");
		client.putMsg(key + "-queue", "second");
		assertEquals("first", client.getMsg(key + "-queue"));
		assertEquals("second", client.getMsg(key + "-queue"));
		assertEquals(0, client.length(key + "-queue"));
	}
}
