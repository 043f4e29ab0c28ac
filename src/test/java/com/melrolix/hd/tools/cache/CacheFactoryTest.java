/*
 * Checks CacheFactory's choice of client against real local servers, then runs every client
 * through the shared checkRedis and checkCache helpers. servers starts all backends once for the
 * class, and TestServers skips any port that is already running. Tests that switch tool.cache to
 * memcached through toolCache switch it back to redis in finally. back does the same after the
 * class, so later factory calls read redis again. Each helper deletes its keys before use, so
 * leftovers from an earlier run cannot change the results.
 */
package com.melrolix.hd.tools.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dradetor.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.TestServers;
import com.melrolix.hd.tools.cache.redis.IJedisClient;
import com.melrolix.hd.tools.cache.redis.JedisClient;
import com.melrolix.hd.tools.cache.redis.RedisClusterClient;
import com.melrolix.hd.tools.cache.redis.RedisSentinelClient;
import com.melrolix.hd.tools.cache.redis.RedisShardInfoClient;
import com.melrolix.hd.tools.uitl.EnumHDToolType;
import com.whalin.MemCached.SockIOPool;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

/**
 * The cache jobs through CacheFactory and the test settings: Redis by redis.type (default head,
 * shard, sentinel, cluster), memcached on two servers (head two), the legacy-typed client and
 * JedisClient over a caller's pool.
 */
public class CacheFactoryTest {

  @BeforeClass
  public static void servers() throws Exception {
    TestServers.redis(16379);
    TestServers.redis(16380);
    TestServers.redis(16381);
    TestServers.redis(16382);
    // The replica follows 16382, the same master that the sentinel below monitors as mymaster.
    TestServers.redis(16383, "--replicaof", "127.0.0.1", "16382");
    File conf = new File(TestServers.dir(), "sentinel-26380.conf");
    // The last number in the monitor line is the quorum; with 1, this single sentinel can agree on
    // its own that the master is down.
    Files.write(conf.toPath(), "port 26380\nbind 127.0.0.1\nsentinel monitor mymaster 127.0.0.1 16382 1\n".getBytes("UTF-8"));
    // Uses start rather than redis, because the config file must come first in the arguments and
    // waitFor has to watch the sentinel's port, 26380.
    TestServers.start(26380, Arrays.asList("redis-server", conf.getPath(), "--sentinel"));
    for (int p = 17001; p <= 17003; p++) {
      // Each node gets its own nodes file so the three do not overwrite one another's cluster
      // state in the shared server folder.
      TestServers.redis(p, "--cluster-enabled", "yes", "--cluster-config-file", "nodes-" + p + ".conf");
    }
    // --cluster-replicas 0 makes all three nodes masters that share the slots, and --cluster-yes
    // answers the confirmation prompt, which would otherwise leave run waiting for input.
    run("redis-cli", "--cluster", "create", "127.0.0.1:17001", "127.0.0.1:17002", "127.0.0.1:17003",
        "--cluster-replicas", "0", "--cluster-yes");
    for (int p = 17001; p <= 17003; p++) {
      // Each node is polled up to 100 times, 100 ms apart (about 10 s), until cluster info shows
      // cluster_state:ok. If that never happens the loop just ends, and the cluster test fails
      // later instead of here.
      for (int i = 0; i < 100 && !run("redis-cli", "-p", "" + p, "cluster", "info").contains("cluster_state:ok"); i++) {
        Thread.sleep(100);
      }
    }
    // The two memcached nodes used by the settings head "two".
    TestServers.memcached(21211);
    TestServers.memcached(21212);
  }

  @AfterClass
  public static void back() throws Exception {
    // Leaves tool.cache at redis for any class that runs after this one.
    toolCache("redis");
  }

  @Test
  public void redisClientChosenByType() throws Exception {
    // With no argument, newCache uses the default head, which must give the sharded client.
    assertTrue(CacheFactory.newCache() instanceof RedisShardInfoClient);
    checkRedis((IJedisClient) CacheFactory.newCache());
    assertTrue(CacheFactory.newCache("shard") instanceof RedisShardInfoClient);
    checkRedis((IJedisClient) CacheFactory.newCache("shard"));
    // The two-argument form names the cache kind explicitly and must still give the sentinel
    // client.
    assertTrue(CacheFactory.newCache(EnumHDToolType.REDIS, "sentinel") instanceof RedisSentinelClient);
    checkRedis((IJedisClient) CacheFactory.newCache(EnumHDToolType.REDIS, "sentinel"));
    assertTrue(CacheFactory.newCache("cluster") instanceof RedisClusterClient);
    checkRedis((IJedisClient) CacheFactory.newCache("cluster"));
  }

  @Test
  public void jedisClientOverCallersPool() throws Exception {
    // The test owns this pool; JedisClient only borrows from it, so the test closes it itself.
    ShardedJedisPool pool = new ShardedJedisPool(new JedisPoolConfig(),
        Collections.singletonList(new JedisShardInfo("127.0.0.1", 16379)));
    checkRedis(new JedisClient(pool));
    pool.close();
  }

  @Test
  public void rateCallsSetTheirExpiryOnAOneConnectionPool() throws Exception {
    // With one connection and a 500 ms wait, incrRate would time out if it held a connection while
    // borrowing a second one, so a pass shows it does all its work on a single connection.
    JedisPoolConfig one = new JedisPoolConfig();
    one.setMaxTotal(1);
    one.setMaxWaitMillis(500);
    ShardedJedisPool pool = new ShardedJedisPool(one, Collections.singletonList(new JedisShardInfo("127.0.0.1", 16379)));
    JedisSentinelPool sentinel = new JedisSentinelPool("mymaster", Collections.singleton("127.0.0.1:26380"), one);
    for (IJedisClient c : new IJedisClient[] { new RedisShardInfoClient(pool), new RedisSentinelClient(sentinel) }) {
      c.delete("cachetest:rate");
      // The key was just deleted, so adding 2 gives 2. The date 60 s ahead must then show up as
      // the key's ttl.
      assertEquals(2, c.incrRate("cachetest:rate", 2, new Date(System.currentTimeMillis() + 60000)));
      long ttl = c.keyTtl("cachetest:rate");
      // Allows 5 s of slack for elapsed time and rounding. A 60 s expiry read almost at once gives
      // 59 or 60.
      assertTrue("ttl " + ttl, ttl > 55 && ttl <= 60);
    }
    pool.close();
    sentinel.close();
  }

  @Test
  public void memcachedWritesEveryNodeAndReadsOne() throws Exception {
    toolCache("memcached");
    try {
      ICache two = CacheFactory.newCache("two");
      assertTrue(two instanceof IMemcachedClient);
      // memcached.two1 is the pool of the first server under head "two", and its settings must
      // give a maximum of 7 connections.
      assertEquals(7, SockIOPool.getInstance("memcached.two1").getMaxConn());
      checkCache(two, "cachetest:mc:");
      // A raw client on the second node's pool, used to look at that node directly.
      com.whalin.MemCached.MemCachedClient node2 = new com.whalin.MemCached.MemCachedClient("memcached.two2");
      assertTrue(two.set("cachetest:mc:both", "v"));
      // A set through "two" must be readable both from the client that newMemcachedClient returns
      // and from node2.
      assertEquals("v", CacheFactory.newMemcachedClient().get("cachetest:mc:both"));
      assertEquals("v", node2.get("cachetest:mc:both"));
      assertTrue(node2.set("cachetest:mc:only2", "w"));
      // "two" must still find a key that only node 2 holds.
      assertEquals("w", two.get("cachetest:mc:only2"));
      assertTrue(two.delete("cachetest:mc:only2"));
      // A delete through "two" must also remove the key from node 2.
      assertNull(node2.get("cachetest:mc:only2"));
      two.delete("cachetest:mc:rate");
      assertEquals(2, two.incrRate("cachetest:mc:rate", 2, new Date(System.currentTimeMillis() + 60000)));
      // The form without a count adds 1, so 2 becomes 3.
      assertEquals(3, two.incrRate("cachetest:mc:rate", new Date(System.currentTimeMillis() + 60000)));
    } finally {
      toolCache("redis");
    }
  }

  @Test
  public void legacyTypedClientForBothCacheTypes() throws Exception {
    // While tool.cache is redis, the legacy-typed client writes to Redis, so newCache reads back
    // the same value.
    MemCachedClient redis = CacheFactory.newMemcachedClientByCompatible();
    assertTrue(redis.set("cachetest:legacy", "r"));
    assertEquals("r", CacheFactory.newCache().get("cachetest:legacy"));
    // After the switch, the same factory call must return a legacy-typed client backed by
    // memcached.
    toolCache("memcached");
    try {
      MemCachedClient mc = CacheFactory.newMemcachedClientByCompatible();
      assertTrue(mc.set("cachetest:legacy", "m"));
      assertEquals("m", CacheFactory.newCache().get("cachetest:legacy"));
    } finally {
      toolCache("redis");
    }
  }

  /** The ICache rules on any backend; k is a key prefix of this test's own. */
  static void checkCache(ICache c, String k) throws Exception {
    // Taken before any write, so both the expiry of k+"t" and the later sleep are measured from
    // the same moment.
    long t0 = System.currentTimeMillis();
    // Starting from absent keys is what makes the add and addCoher results below predictable.
    for (String s : new String[] { "a", "b", "c", "n", "t" }) {
      c.delete(k + s);
    }
    // The key expires at t0 + 1.5 s, and the sleep further down waits until t0 + 3 s before
    // expecting it gone, which leaves a 1.5 s margin.
    assertTrue(c.set(k + "t", "v", new Date(t0 + 1500)));
    assertTrue(c.addCoher(k + "c", "v", 1500));
    // A second addCoher fails while the key lives. The 1500 must make the key lapse within the 3 s
    // wait, since addCoher succeeds again at the end.
    assertFalse(c.addCoher(k + "c", "v", 1500));
    Map<String, Integer> obj = Collections.singletonMap("x", 1);
    assertTrue(c.set(k + "a", obj));
    assertEquals(obj, c.get(k + "a"));
    // add must not overwrite an existing key, and the next line confirms the value is unchanged.
    assertFalse(c.add(k + "a", "other"));
    assertEquals(obj, c.get(k + "a"));
    assertTrue(c.add(k + "b", "v"));
    // both orders, since a HashMap gives the same one whatever was asked
    assertEquals(Arrays.asList("v", obj), Arrays.asList(c.getMultiArray(new String[] { k + "b", k + "a" })));
    // Results must follow the order of the requested keys, not the order keys come back from the
    // store.
    assertEquals(Arrays.asList(obj, "v"), Arrays.asList(c.getMultiArray(new String[] { k + "a", k + "b" })));
    // replace stores nothing, and returns false, when the key is absent.
    assertFalse(c.replace(k + "missing", "v"));
    assertFalse(c.keyExists(k + "missing"));
    assertTrue(c.replace(k + "b", "w"));
    assertEquals("w", c.get(k + "b"));
    assertTrue(c.delete(k + "b"));
    assertFalse(c.delete(k + "b"));
    // A counter of 5 plus 2 gives 7, minus 1 gives 6, and getCounter must read that same 6.
    assertTrue(c.storeCounter(k + "n", 5L));
    assertEquals(7, c.incr(k + "n", 2));
    assertEquals(6, c.decr(k + "n"));
    assertEquals(6, c.getCounter(k + "n"));
    assertTrue(c.keyExists(k + "t"));
    // Math.max keeps the sleep at zero or more, because Thread.sleep throws on a negative value
    // when the run is already past t0 + 3 s.
    Thread.sleep(Math.max(0, t0 + 3000 - System.currentTimeMillis()));
    assertFalse(c.keyExists(k + "t"));
    assertTrue(c.addCoher(k + "c", "v", 1500));
  }

  /** checkCache, then the hash, list and set operations and keyTtl. */
  static void checkRedis(IJedisClient c) throws Exception {
    // Putting the client class name in the prefix gives each client its own keys, so clients
    // tested one after another cannot see each other's data.
    String k = "cachetest:" + c.getClass().getSimpleName() + ":";
    for (String s : new String[] { "h", "l", "s", "ttl" }) {
      c.delete(k + s);
    }
    assertTrue(c.hset(k + "h", "f", "v"));
    // hadd must refuse a field that already exists, leaving "v" in place.
    assertFalse(c.hadd(k + "h", "f", "w"));
    assertEquals("v", c.hget(k + "h", "f"));
    assertTrue(c.hexists(k + "h", "f"));
    assertEquals(Long.valueOf(1), c.hlen(k + "h"));
    assertEquals(Collections.singleton("f"), c.hkeys(k + "h"));
    assertEquals(Collections.singletonMap("f", "v"), c.hgetall(k + "h"));
    assertTrue(c.hdel(k + "h", "f"));
    // rpush 2, lpush 1, rpush 3 gives [1, 2, 3].
    c.lrpush(k + "l", "2");
    c.llpush(k + "l", "1");
    c.lrpush(k + "l", "3");
    assertEquals(Arrays.asList("1", "2", "3"), c.lrange(k + "l", 0, -1));
    // Popping both ends leaves only "2", so the length is 1.
    assertEquals("1", c.llpop(k + "l"));
    assertEquals("3", c.lrpop(k + "l"));
    assertEquals(Long.valueOf(1), c.llen(k + "l"));
    assertTrue(c.sadd(k + "s", "m"));
    // Adding a member that is already in the set returns false.
    assertFalse(c.sadd(k + "s", "m"));
    assertEquals("m", c.spop(k + "s"));
    c.set(k + "ttl", "v", new Date(System.currentTimeMillis() + 60000));
    long ttl = c.keyTtl(k + "ttl");
    assertTrue("ttl " + ttl, ttl > 55 && ttl <= 60);
    // Uses the same prefix, so after checkCache the counter k+"n" holds 6 for the raw reads that
    // follow.
    checkCache(c, k);
    // counters are stored as text, which asString reads as it is
    assertEquals("6", c.get(k + "n", null, true));
    // A missing key keeps its slot in the result as null.
    assertEquals(Arrays.asList("6", null), Arrays.asList(c.getMultiArray(new String[] { k + "n", k + "missing" }, null, true)));
  }

  /** Sets tool.cache of hd-tool.properties for the starts that read it. */
  @SuppressWarnings("unchecked")
  static void toolCache(String type) throws Exception {
    // Read once before the map lookup below, which needs the hd-tool entry to be present.
    GlobalConfig.getProperty("hd-tool", "tool.cache");
    // Changes only the in-memory properties through the private GROUPS map; the properties file
    // itself is not touched.
    Field groups = GlobalConfig.class.getDeclaredField("GROUPS");
    groups.setAccessible(true);
    ((Map<String, Properties>) groups.get(null)).get("hd-tool").setProperty("tool.cache", type);
  }

  private static String run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The \A delimiter makes next return the whole output as one token. With no output, hasNext is
    // false and the result is "".
    Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
    String out = s.hasNext() ? s.next() : "";
    // The output is read before waiting, so the pipe is drained and a process that writes a lot
    // cannot block on a full buffer.
    p.waitFor();
    return out;
  }
}
