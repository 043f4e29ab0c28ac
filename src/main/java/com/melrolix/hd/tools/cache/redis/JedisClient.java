/*
 * Implements the cache, hash, list, set and queue contracts over a ShardedJedisPool. Each
 * operation borrows a connection through getJedis and returns it in a finally block through
 * closeJedis. Cache values are serialized with SerializeUtil under UTF-8 key bytes. Counters and
 * locks are stored as plain strings, so incrBy, decrBy and getCounter can read them. The add, set,
 * replace, storeCounter and storeLock families all go through addOrSet, whose flags choose setnx,
 * an existence check or a plain set. Some methods log and return false on failure; others let the
 * exception reach the caller.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.hd.tools.uitl.SerializeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public class JedisClient implements IJedisClient {

	private static final Logger log = LoggerFactory
			.getLogger(JedisClient.class);

	/**
	 * Every operation borrows one connection per call from this pool; it is assigned only in the
	 * constructor.
	 */
	private ShardedJedisPool jedisPool;

	private static final boolean TRUE = true;

	private static final boolean FALSE = false;

	private static final int ZERO = 0;

	public JedisClient(ShardedJedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}

	/**
	 * Every caller must pass the result to closeJedis in a finally block, or the connection is
	 * never returned to the pool.
	 */
	private ShardedJedis getJedis() {
		return jedisPool.getResource();
	}

	// 归还连接到连接池
	private void closeJedis(ShardedJedis jedis) {
		// The null check is needed because getResource can throw before the local is assigned, and
		// the finally block still runs with null.
		if (jedis != null) {
			jedis.close();
		}
	}

	/**
	 * Any failure is logged and reported as false, so an unreachable server looks like a missing
	 * key; getCounter then throws IllegalArgumentException.
	 */
	public boolean keyExists(String key) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.exists(key);
		} catch (Exception e) {
			log.error(" exists key error ,key is " + key, e);
			return FALSE;
		} finally {
			closeJedis(jedis);
		}
	}

	/**
	 * Returns true only when Redis reports at least one key removed. Errors propagate; delete
	 * wraps this method and turns them into false.
	 */
	public boolean keyDel(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.del(key) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	/**
	 * Redis EXPIRE answers 0 when the key does not exist, so false means there was nothing to put
	 * a timeout on.
	 */
	public boolean keyExpire(String key, int seconds) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.expire(key, seconds) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	@Override
	public boolean expire(String key, Long value, long millisSeconds) {
		try {
			// The Long value argument is not used. Milliseconds are rounded up to whole seconds:
			// 1999 becomes 2, and 1 to 1000 become 1.
			return keyExpire(key, (int) ((millisSeconds + 999L) / 1000L));
		} catch (Exception e) {
			log.error(" exists key error ,key is " + key, e);
			return FALSE;
		}
	}

	/**
	 * Unlike keyExists, failures are not caught and reach the caller. Redis returns -2 for a
	 * missing key and -1 for a key with no timeout.
	 */
	public Long keyTtl(String key) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.ttl(key);
		} finally {
			closeJedis(jedis);
		}
	}

	/**
	 * add=true selects setnx with a serialized value, so an existing key is left untouched and
	 * false is returned.
	 */
	public boolean add(String key, Object value, Date expiry,
			Integer hashCode) {
		return addOrSet(key, value, expiry, hashCode, TRUE, FALSE, FALSE);
	}

	/**
	 * The flags choose the write: add uses setnx, replace requires the key to exist first, and
	 * otherwise a plain set is done. asStr stores value.toString() instead of serialized bytes.
	 * Exceptions inside the try are logged and yield false.
	 */
	private boolean addOrSet(String key, Object value, Date expiry,
			Integer hashCode, boolean add, boolean replace, boolean asStr) {
		// This check sits before the try, so a blank key throws to the caller instead of being
		// logged and turned into false.
		if (StringUtils.isBlank(key)) {
			throw new IllegalArgumentException("Key must not null.");
		}
		ShardedJedis jedis = null;
		boolean flag = FALSE;
		try {
			boolean hasExpiry = FALSE;
			int times = 0;
			if (expiry != null) {
				Date now = new Date();
				// Expiry becomes whole seconds from now, truncated. A date 2500 ms ahead gives 2.
				// A date 900 ms ahead, or one in the past, gives 0 or less, so hasExpiry stays
				// false and the key is stored with no timeout.
				times = (int) ((expiry.getTime() - now.getTime()) / 1000);//单位是秒
				if (times > 0) {
					hasExpiry = TRUE;
				}
			}
			jedis = getJedis();
			if (add) {
				if (value == null) {
					flag = jedis.setnx(key, null) > 0;
					return flag;
				}
				if (asStr) {
					flag = jedis.setnx(key, value == null ? null : value.toString()) > 0;
				} else {
					flag = jedis.setnx(getBytes(key),SerializeUtil.serialize(value)) > 0;
				}

				// The timeout is applied only when setnx actually wrote, so an existing key keeps
				// its own TTL.
				if (hasExpiry && flag) {
					jedis.expire(getBytes(key), times);
				}
				return flag;
			}
			if (replace) {
				flag = jedis.exists(key);
				if (!flag) {
					return flag;
				}
			}

			if (value == null) {
				flag = OK.equals(jedis.set(key, null));
				return flag;
			}
			// The string form keeps the value readable by incrBy, decrBy and a get with asString.
			// Otherwise the key is written as UTF-8 bytes with the serialized value.
			if (asStr) {
				flag = OK.equals(jedis.set(key,value == null ? null : value.toString()));
			} else {
				flag = OK.equals(jedis.set(getBytes(key), SerializeUtil.serialize(value)));
			}
			// Redis SET clears any previous TTL, so overwriting without a future expiry leaves the
			// key persistent.
			if (hasExpiry && flag) {
				jedis.expire(getBytes(key), times);
			}
			return flag;
		} catch (Exception e) {
			log.error(" add key error ", e);
			flag = FALSE;
		} finally {
			closeJedis(jedis);
		}
		return flag;
	}

	/**
	 * Here expiry is milliseconds added to the current time, which addOrSet then truncates to
	 * seconds: 1500 gives a one-second TTL, and anything under 1000 gives none.
	 */
	public boolean addCoher(String key, Object value, int expiry) {
		return add(key, value, new Date(System.currentTimeMillis() + expiry),
				null);
	}

	public boolean add(String key, Object value, Date expiry) {
		return add(key, value, expiry, null);
	}

	public boolean add(String key, Object value, Integer hashCode) {
		return add(key, value, null, hashCode);
	}

	public boolean add(String key, Object value) {
		return add(key, value, null, null);
	}

	public boolean set(String key, Object value, Date expiry,
			Integer hashCode) {
		return addOrSet(key, value, expiry, hashCode, FALSE, FALSE, FALSE);
	}

	public boolean set(String key, Object value, Date expiry) {
		return set(key, value, expiry, null);
	}

	public boolean set(String key, Object value, Integer hashCode) {
		return set(key, value, null, hashCode);
	}

	public boolean set(String key, Object value) {
		return set(key, value, null, null);
	}

	public boolean replace(String key, Object value, Date expiry,
			Integer hashCode) {
		return addOrSet(key, value, expiry, hashCode, FALSE, TRUE, FALSE);
	}

	public boolean replace(String key, Object value, Date expiry) {
		return replace(key, value, expiry, null);
	}

	public boolean replace(String key, Object value, Integer hashCode) {
		return replace(key, value, null, hashCode);
	}

	public boolean replace(String key, Object value) {
		return replace(key, value, null, null);
	}

	@SuppressWarnings("unchecked")
	private Map get(String[] keys, Integer[] hashCodes, boolean asString) {
		if (keys == null || keys.length == 0) {
			throw new IllegalArgumentException("Key must not null.");
		}
		ShardedJedis jedis = null;
		Map map = new HashMap();
		try {
			jedis = getJedis();
			Object o = null;
			byte[] temp = null;
			for (String key : keys) {
				if (StringUtils.isNotBlank(key)) {
					if (asString) {
						o = jedis.get(key);
						map.put(key, o == null ? null : o.toString());
					} else {
						temp = jedis.get(getBytes(key));
						o = temp == null ? null : SerializeUtil.unserialize(temp);
						map.put(key, o);
					}
				}
			}
			return map;
		} catch (Exception e) {
			log.error(" get key " + keys + " error ", e);
		} finally {
			closeJedis(jedis);
		}
		return map;
	}

	/**
	 * The loop skips a blank or null key, so this returns null rather than throwing.
	 */
	public Object get(String key, Integer hashCode, boolean asString) {
		return get(new String[] { key }, new Integer[] { hashCode }, asString)
				.get(key);
	}

	public Object get(String key, Integer hashCode) {
		return get(key, hashCode, false);
	}

	public Object get(String key) {
		return get(key, null, false);
	}

	public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString) {
		return get(keys, hashCodes, asString);
	}

	public Map getMulti(String[] keys, Integer[] hashCodes) {
		return getMulti(keys, hashCodes, false);
	}

	public Map getMulti(String[] keys) {
		return getMulti(keys, null, false);
	}

	/**
	 * The result is aligned index for index with keys; skipped, missing or unread keys give null
	 * in their slot.
	 */
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes,
			boolean asString) {
		Map map = get(keys, hashCodes, asString);
		Object[] o = new Object[keys.length];
		for (int index = 0; index < keys.length; index++) {
			o[index] = map.get(keys[index]);
		}
		return o;
	}

	public Object[] getMultiArray(String[] keys, Integer[] hashCodes) {
		return getMultiArray(keys, hashCodes, false);
	}

	public Object[] getMultiArray(String[] keys) {
		return getMultiArray(keys, null, false);
	}

	/**
	 * Any failure from keyDel is logged and reported as false, so false covers both "nothing
	 * deleted" and an error.
	 */
	public boolean delete(String key, Date expiry, Integer hashCode) {
		try {
			return keyDel(key);
		} catch (Exception e) {
			log.error("delete key -- key is " + key, e);
			return false;
		}
	}

	public boolean delete(String key, Date expiry) {
		return delete(key, expiry, null);
	}

	public boolean delete(String key) {
		return delete(key, null, null);
	}

	public boolean storeCounter(String key, Long counter, Integer hashCode) {
		return storeCounter(key, counter, null, hashCode);
	}

	/**
	 * Counters take the set path with asStr and store the decimal string, which incr, decr and
	 * getCounter can read. A value written through set is serialized and cannot be used that way.
	 */
	public boolean storeCounter(String key, Long counter, Date expiry,
			Integer hashCode) {
		return addOrSet(key, counter, expiry, hashCode, FALSE, FALSE, TRUE);
	}

	public boolean storeCounter(String key, Long counter) {
		return storeCounter(key, counter, null, null);
	}

	public boolean storeCounter(String key, Long counter, Date expiry) {
		return storeCounter(key, counter, expiry, null);
	}

	public long decr(String key, long inc, Integer hashCode) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// Redis treats a missing key as 0, so decr("k", 3) on an absent key creates it and
			// returns -3. A non-numeric value makes Redis reject the call, and the error reaches
			// the caller.
			return jedis.decrBy(key, inc);
		} finally {
			closeJedis(jedis);
		}
	}

	public long decr(String key, long inc) {
		return decr(key, inc, null);
	}

	public long decr(String key) {
		return decr(key, 1l, null);
	}

	public long incr(String key, long inc, Integer hashCode) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// Same semantics as decr in the other direction: incr("k", 5) on an absent key returns
			// 5.
			return jedis.incrBy(key, inc);
		} finally {
			closeJedis(jedis);
		}
	}

	public long incr(String key, long inc) {
		return incr(key, inc, null);
	}

	public long incr(String key) {
		return incr(key, 1l, null);
	}

	public long getCounter(String key, Integer hashCode) {

		// This takes two round trips: an existence check, then a string read parsed with
		// Long.valueOf. A key deleted between them yields null, which Long.valueOf rejects with
		// NumberFormatException, as it does any non-numeric stored value.
		if (keyExists(key)) {
			return Long
					.valueOf((String) get(new String[] { key },
							new Integer[] { hashCode }, TRUE).get(key));
		}
		throw new IllegalArgumentException("key is not exit in redis");
	}

	public long getCounter(String key) {
		return getCounter(key, null);
	}

	/**
	 * setCacheName
	 */
	public void setCacheName(String cacheName) {

	}

	/**
	 * UTF-8 bytes are the key form for the binary Jedis calls, and a null key passes through as
	 * null. The checked encoding exception is why callers declare throws Exception.
	 */
	private byte[] getBytes(String key) throws Exception {
		if (key == null) return null;
		return key.getBytes("UTF-8");
	}

	private String getString(byte[] bytes) throws Exception {
		if (bytes == null) return null;
		return new String(bytes, "UTF-8");
	}
	//Hash 处理器
	public boolean hset(String key, String field, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// Redis HSET answers 1 only for a new field, so updating an existing field writes the
			// value but returns false.
			return jedis.hset(getBytes(key), getBytes(field),
					SerializeUtil.serialize(obj)) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	public boolean hadd(String key, String field, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// HSETNX leaves an existing field unchanged and returns false.
			return jedis.hsetnx(getBytes(key), getBytes(field),
					SerializeUtil.serialize(obj)) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	public Object hget(String key, String field) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.hget(getBytes(key), getBytes(field)));
		} finally {
			closeJedis(jedis);
		}
	}

	public boolean hexists(String key, String field) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hexists(getBytes(key), getBytes(field));
		} finally {
			closeJedis(jedis);
		}
	}
	public Long hlen(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hlen(getBytes(key));
		} finally {
			closeJedis(jedis);
		}
	}
	public boolean hdel(String key, String field) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hdel(getBytes(key), getBytes(field)) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	public Set<String> hkeys(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			Set<byte[]> keysByte = jedis.hkeys(getBytes(key));
			Set<String> keysStr = new HashSet<String>(keysByte.size());
			for (byte[] bytes :keysByte) {
				keysStr.add(this.getString(bytes));
			}
			return keysStr;
		} finally {
			closeJedis(jedis);
		}
	}
	public Map<String, Object> hgetall(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			Map<byte[], byte[]> keysByte = jedis.hgetAll(getBytes(key));
			Map<String, Object> keysStr = new HashMap<String, Object>(keysByte.size());
			Set<Map.Entry<byte[], byte[]>> entrysSet = keysByte.entrySet();
			for (Map.Entry<byte[], byte[]> entry : entrysSet) {
				// Each field name is decoded as UTF-8 and each value is deserialized, mirroring
				// how hset stores them.
				keysStr.put(this.getString(entry.getKey()),SerializeUtil.unserialize(entry.getValue()));
			}
			return keysStr;
		} finally {
			closeJedis(jedis);
		}
	}


	//LIST 处理器
	public boolean llpush(String key, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// LPUSH returns the list length after the push, so any successful push yields true.
			return jedis.lpush(getBytes(key), SerializeUtil.serialize(obj)) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	public boolean lrpush(String key, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.rpush(getBytes(key), SerializeUtil.serialize(obj)) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	public Object llpop(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.lpop(this.getBytes(key)));
		} finally {
			closeJedis(jedis);
		}
	}

	public Object lrpop(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.rpop(this.getBytes(key)));
		} finally {
			closeJedis(jedis);
		}
	}

	public Long llen(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.llen(this.getBytes(key));
		} finally {
			closeJedis(jedis);
		}
	}

	// SET 处理器
	public boolean sadd(String key, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.sadd(getBytes(key), SerializeUtil.serialize(obj)) > 0;
		} finally {
			closeJedis(jedis);
		}
	}

	public Object spop(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.spop(getBytes(key)));
		} finally {
			closeJedis(jedis);
		}
	}

	/**
	 * The no-argument putMsg, getMsg and length all use this queue name, so they work on one
	 * shared list.
	 */
	private static String NULL = "NULL_NULL";

	/**
	 * Messages go on the tail and getMsg takes them from the head, which gives first-in, first-out
	 * order.
	 */
	public void putMsg(String queueName, String msg) throws Exception {
		lrpush(queueName, msg);
	}

	public void putMsg(String msg) throws Exception {

		putMsg(NULL, msg);
	}

	public String getMsg(String queueName) throws Exception {

		// The cast assumes the head item was pushed as a String; any other object put on the same
		// list by llpush or lrpush throws ClassCastException here.
		return (String) llpop(queueName);
	}

	public String getMsg() throws Exception {

		return getMsg(NULL);
	}

	public boolean storeLock(String key, Long counter, Integer hashCode) {
		return storeLock(key, counter, null, hashCode);
	}

	public boolean storeLock(String key, Long counter) {
		return storeLock(key, counter, null, null);
	}

	public boolean storeLock(String key, Long counter, Date expiry) {
		return storeLock(key, counter, expiry, null);
	}

	/**
	 * A lock is a setnx of the counter's string. Only the caller that finds the key absent gets
	 * true, and only that caller's expiry is applied.
	 */
	public boolean storeLock(String key, Long counter, Date expiry,
			Integer hashCode) {
		return addOrSet(key, counter, expiry, hashCode, TRUE, FALSE, TRUE);
	}

	public long length() throws Exception {
		return length(NULL);
	}

	public long length(String queueName) throws Exception {
		return llen(queueName);
	}
	
	@Override
	public Object lrange(String key, long start, long end) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// Redis LRANGE indices are inclusive and may count back from the end, so lrange(k, 0,
			// -1) returns the whole list, with each element deserialized in order.
			List<byte[]> list = jedis.lrange(getBytes(key),start,end);
			List<Object> objectList = new ArrayList<Object>();
			for(byte[] bs : list){
				objectList.add(SerializeUtil.unserialize(bs));
			}
			return objectList;
		} finally {
			closeJedis(jedis);
		}
	}

	@Override
	public Long keyPTtl(String key) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// Failures are logged and reported as 0 instead of being thrown.
			return jedis.pttl(key);
		} catch (Exception e) {
			log.error(" exists key error ,key is " + key, e);
			return ZERO+0L;
		} finally {
			closeJedis(jedis);
		}
	}

	@Override
	public long decrRate(String key, long inc, Date expiry, Integer hashCode) {
		throw new UnsupportedOperationException("decrRate in not supported, Please use ICache Interfase!");
	}

	@Override
	public long decrRate(String key, long inc, Date expiry) {
		return decrRate(key, inc, expiry, null);
	}

	@Override
	public long decrRate(String key, Date expiry) {
		return decrRate(key, 1L, expiry, null);
	}

	/**
	 * The same holds for incrRate: every overload ends in this throw.
	 */
	@Override
	public long incrRate(String key, long inc, Date expiry, Integer hashCode) {
		throw new UnsupportedOperationException("incrRate in DB moder is not supported,Please use ICache Interfase!");
	}

	@Override
	public long incrRate(String key, long inc, Date expiry) {
		return incrRate(key, inc, expiry, null);
	}

	@Override
	public long incrRate(String key, Date expiry) {
		return incrRate(key, 1L, expiry, null);
	}
}
