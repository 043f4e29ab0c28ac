/*
 * Adapts a Redis cluster connection to a memcached-style client interface, so callers can add,
 * set, replace, read, delete and count keys, and can also use hashes, lists, sets and a simple
 * queue. Every write of a plain key goes through addOrSet. It turns the expiry date into seconds,
 * encodes the value and picks an NX or XX conditional SET. Reads go through the private get, which
 * reverses that encoding. Most methods catch exceptions, log them and return false, 0, null or a
 * partial map instead of throwing, so a failed call looks like a miss. The hashCode arguments are
 * passed along but no method here reads them.
 */
package com.melrolix.hd.tools.cache.redis;

import com.dradetor.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.melrolix.hd.tools.uitl.DateBaseUtil;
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

import redis.clients.jedis.JedisCluster;

/**
 * Redis 集群客户端
*/
public class RedisClusterClient extends MemCachedClient implements IJedisClient {
	
	private final static Logger log = LoggerFactory.getLogger(RedisClusterClient.class);
	
	//redis资源管理器
	private JedisCluster rm;
	
	/**
	 * Passed as the asStr flag of addOrSet and the asString flag of get: TRUE stores or reads the
	 * value as plain text, FALSE goes through SerializeUtil.
	 */
	private static final boolean TRUE = true, FALSE = false;
	private static final int ZERO = 0;
	/**
	 * Every method shares this one cluster connection; RedisClusterFactory builds one client per
	 * configuration head.
	 */
	public RedisClusterClient(JedisCluster rm) {
		this.rm = rm;
	}
	/**
	 * <p>Function: keyExists</p>
	 * <p>Description: 判断key是否存在</p>
	*/
	@Override
	public boolean keyExists(String key) {
		// A failed call is logged and reported as false, the same answer as for a missing key.
		try {
			return rm.exists(key);
		} catch (Exception e) {
			log.error(" exists key error ,key is "+key, e);
		}
		return false;
	}
	
	/**
	 * <p>Function: keyDel</p>
	 * <p>Description: 删除指定key的值 </p>
	*/
	public boolean keyDel(String key) throws Exception {
		try {
			// DEL returns the number of keys removed, so 0 means the key was already absent.
			return rm.del(key) > 0;
		} catch (Exception e) {
			log.error(" del key error ,key is "+key, e);
		}
		return false;
	}

	@Override
	public boolean keyExpire(String key, int seconds) throws Exception {
		try {
			// EXPIRE returns 1 when the timeout was set and 0 when the key does not exist, so
			// false covers both an absent key and an error.
			return rm.expire(key, seconds) > 0;
		} catch (Exception e) {
			log.error(" keyExpire key error ,key is "+key, e);
		}
		return false;
	}
	
	@Override
	public boolean expire(String key, Long value, long millisSeconds) {
		// The value argument is not read; only the key's timeout changes.
		try {
			// Milliseconds are rounded up to whole seconds. For example, 2500 ms becomes 3 s.
			return keyExpire(key, (int) ((millisSeconds + 999) / 1000));
		} catch (Exception e) {
			log.error(" exists key error ,key is "+key, e);
		}
		return false;
	}
	@Override
	public Long keyTtl(String key) {
		try {
			// Redis TTL gives -2 for a missing key and -1 for a key without a timeout, and
			// rateExpire depends on the -1 case; an error yields 0.
			return rm.ttl(key);
		} catch (Exception e) {
			log.error(" exists key error ,key is "+key, e);
		}
		return Long.valueOf(0L);
	}
	
	@Override
	public boolean add(String key, Object value, Date expiry, Integer hashCode) {
		return this.addOrSet(key, value, expiry, hashCode, true, false, FALSE);
	}
	
	/**
	 * Shared write path for add, set, replace, storeCounter and storeLock. With add true the SET
	 * uses NX, so it only succeeds if the key is absent. With replace true it returns false for an
	 * absent key and otherwise overwrites with XX. With both false it overwrites an existing key
	 * or creates a missing one. asStr stores the value's text, which INCRBY and DECRBY can later
	 * update, instead of Java-serialized bytes.
	 */
	private boolean addOrSet(String key, Object value, Date expiry, Integer hashCode, 
			boolean add, boolean replace, boolean asStr) {
		// Blank means null, empty or whitespace only, so a key of " " is rejected before any Redis
		// call.
		if (StringUtils.isBlank(key)) {
			throw new IllegalArgumentException("Key must not null.");
		}
		long start = System.currentTimeMillis();
		boolean flag = false;
		try {
			// A zero or negative result is replaced by Integer.MAX_VALUE seconds, so the key is
			// stored with a very long timeout instead of being refused.
			long times = DateBaseUtil.getSecondTimeFromNow(expiry);
			if (times <= 0)
				times = Integer.MAX_VALUE;
			byte[] valueBytes = null;
			// A null value leaves valueBytes null, and it is handed to SET as is.
			if (value != null) {
				valueBytes = asStr ? getBytes(value.toString()) : SerializeUtil.serialize(value);
			}
			
			if (add) {
				// SET with NX and EX writes the value and its timeout in one command; the reply
				// equals OK only when the write happened, so an existing key makes add return
				// false.
				flag = OK.equals(rm.set(getBytes(key), valueBytes, NX, EX, times));
			} else {
				// EXISTS and SET are separate commands. Each SET carries the XX or NX flag that
				// matches what EXISTS saw, so a change in between makes the SET fail rather than
				// write against the other state.
				boolean exists = rm.exists(key);
				if (replace && !exists)
					return exists;
				if (exists) {
					flag = OK.equals(rm.set(getBytes(key), valueBytes, XX, EX, times));
				} else {
					flag = OK.equals(rm.set(getBytes(key), valueBytes, NX, EX, times));
				}
			}
		} catch (Exception e) {
			log.error(" add key error ", e);
			flag = false;
		}
		// Every completed write, successful or not, is logged at info level together with the
		// milliseconds it took.
		log.info(" Operation key is " + key + ", Operation type is " + (add ? "add" : "set") + ", replace is " + replace 
				+", user time is " + (System.currentTimeMillis() - start) + " ms, return is " + flag);
		return flag;
	}
	

	@Override
	public boolean addCoher(String key, Object value, int expiry) {
		// Here expiry counts milliseconds from now: 5000 gives a date five seconds ahead, which
		// addOrSet turns back into seconds.
		return this.add(key, value, new Date(System.currentTimeMillis() + expiry));
	}
	@Override
	public boolean add(String key, Object value, Date expiry) {
		return add(key, value, expiry, null);
	}
	@Override
	public boolean add(String key, Object value, Integer hashCode) {
		return add(key, value, null, hashCode);
	}
	@Override
	public boolean add(String key, Object value) {
		return add(key, value, null, null);
	}
	@Override
	public boolean set(String key, Object value, Date expiry,
			Integer hashCode) {
		// Neither add nor replace: an existing key is overwritten and a missing one is created.
		return addOrSet(key, value, expiry, hashCode, false, false, FALSE);
	}
	@Override
	public boolean set(String key, Object value, Date expiry) {
		return set(key, value, expiry, null);
	}
	@Override
	public boolean set(String key, Object value, Integer hashCode) {
		return set(key, value, null, hashCode);
	}
	@Override
	public boolean set(String key, Object value) {
		return set(key, value, null, null);
	}

	@Override
	public boolean replace(String key, Object value, Date expiry,
			Integer hashCode) {
		// Writes only when the key already exists; otherwise it returns false without storing
		// anything.
		return addOrSet(key, value, expiry, hashCode, false, true, FALSE);
	}
	@Override
	public boolean replace(String key, Object value, Date expiry) {
		return replace(key, value, expiry, null);
	}
	@Override
	public boolean replace(String key, Object value, Integer hashCode) {
		return replace(key, value, null, hashCode);
	}
	@Override
	public boolean replace(String key, Object value) {
		return replace(key, value, null, null);
	}
	/**
	 * Reads each non-blank key with its own GET, so keys in different cluster slots can be read
	 * together. With asString the value is read as a string; otherwise the raw bytes are
	 * deserialized with SerializeUtil. A missing key maps to null, and a blank key gets no entry.
	 * An error stops the loop and returns the entries read so far.
	 */
	private Map get(String[] keys, Integer[] hashCodes, boolean asString) {
		if (keys == null || keys.length == 0) {
			throw new IllegalArgumentException("Key must not null.");
		}
		Map map = new HashMap();
		try {
			Object o = null;
			byte[] temp = null;
			for (String key : keys) {
				if (StringUtils.isNotBlank(key)) {
					if (asString) {
						o = rm.get(key);
						map.put(key, o == null ? null : o.toString());
					} else {
						temp = rm.get(getBytes(key));
						o = temp == null ? null : SerializeUtil.unserialize(temp);
						map.put(key, o);
					}
				}
			}
		} catch (Exception e) {
			log.error(" get key "+keys+" error ", e);
		}
		return map;
	}
	@Override
	public Object get(String key, Integer hashCode, boolean asString) {
	    // Both a missing key and a failed read give null.
	    return get(new String[] {key}, new Integer[] {hashCode}, asString).get(key);
	}
	@Override
	public Object get(String key, Integer hashCode) {
		return get(key, hashCode, FALSE);
	}
	@Override
	public Object get(String key) {
		return get(key, null, FALSE);
	}
	@Override
	public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString) {
		return get(keys, hashCodes, asString);
	}
	@Override
	public Map getMulti(String[] keys, Integer[] hashCodes) {
		return getMulti(keys, hashCodes, FALSE);
	}
	@Override
	public Map getMulti(String[] keys) {
		return getMulti(keys, null, FALSE);
	}
	@Override
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes, boolean asString) {
		// Empty or null keys throw IllegalArgumentException from get before the array is built; a
		// key listed twice fills both slots with the same value.
		Map map = get(keys, hashCodes, asString);
		// The array has one slot per key, slot i holding the value of keys[i]. Skipped blank
		// keys stay null.
		Object[] o = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			o[i] = map.get(keys[i]);
		}
		return o;
	}
	@Override
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes) {
		return getMultiArray(keys, hashCodes, FALSE);
	}
	@Override
	public Object[] getMultiArray(String[] keys) {
		return getMultiArray(keys, null, FALSE);
	}
	
	
	@Override
	public boolean delete(String key, Date expiry, Integer hashCode) {
		try {
			// The expiry argument is ignored, and the key is removed at once.
			return keyDel(key);
		} catch (Exception e) {
			log.error("delete key -- key is "+key, e);
		}
		return false;
	}
	@Override
	public boolean delete(String key, Date expiry) {
		return delete(key, expiry, null);
	}
	@Override
	public boolean delete(String key) {
		return delete(key, null, null);
	}
	@Override
	public boolean storeCounter(String key, Long counter, Integer hashCode) {
		return storeCounter(key, counter, null, hashCode);
	}
	@Override
	public boolean storeCounter(String key, Long counter, Date expiry, Integer hashCode) {
		// The counter is stored as text so incr and decr can work on it: storeCounter("c", 5L)
		// followed by incr("c") returns 6.
		return addOrSet(key, counter, expiry, hashCode, false, false, TRUE);
	}
	@Override
	public boolean storeCounter(String key, Long counter) {
		return storeCounter(key, counter, null, null);
	}
	@Override
	public boolean storeCounter(String key, Long counter, Date expiry) {
		return storeCounter(key, counter, expiry, null);
	}
	@Override
	public long decr(String key, long inc, Integer hashCode) {
		try {
			// DECRBY treats a missing key as 0, so decr on a new key with inc 3 returns -3; an
			// error returns 0.
			return rm.decrBy(key, inc);
		} catch (Exception e) {
			log.error(" decr key "+key+" error ", e);
			return 0;
		}
	}
	@Override
	public long decr(String key, long inc) {
		return decr(key, inc, null);
	}
	@Override
	public long decr(String key) {
		return decr(key, 1, null);
	}
	@Override
	public long incr(String key, long inc, Integer hashCode) {
		try {
			// INCRBY likewise starts a missing key at 0, so incr on a new key returns inc; an
			// error returns 0.
			return rm.incrBy(key, inc);
		} catch (Exception e) {
			log.error(" incr key "+key+" error ", e);
		}
		return 0;
	}
	@Override
	public long incr(String key, long inc) {
		return incr(key, inc, null);
	}
	@Override
	public long incr(String key) {
		return incr(key, 1, null);
	}
	@Override
	public long getCounter(String key, Integer hashCode) {

		// An absent key gives -1. Otherwise the value is read as a string and parsed, so "42"
		// written by storeCounter or incr gives 42; a value that is not a number throws
		// NumberFormatException to the caller.
		if (keyExists(key)) {
			return Long.valueOf((String) get(new String[] {key}, new Integer[] {hashCode}, true).get(key));
		} else {
			log.warn("key is not exit in redis"+key);
			return -1;
		}
	}
	@Override
	public long getCounter(String key) {
		return getCounter(key, null);
	}
	
	@Override
	public void setCacheName(String cacheName) {
	}


	//主要是这里告诉redis序列化和反序列化的方式是UTF-8
	private byte[] getBytes(String key) throws Exception {
		// Null stays null, so a null value or field reaches Jedis unchanged. UTF-8 makes keys
		// written through byte[] calls match those used through String calls such as exists and
		// ttl.
		if(key == null) {
			return null;
		}
		return key.getBytes("UTF-8");
	}
	/**
	 * Reverses getBytes for the hash field names that hkeys and hgetall read back.
	 */
	private String getString(byte[] bytes) throws Exception {
		if(bytes == null) {
			return null;
		}
		return new String(bytes, "UTF-8");
	}

	@Override
	public boolean hset(String key, String field, Object obj) throws Exception {
		try {
			// HSET returns 1 only for a new field, so overwriting an existing field stores the
			// value but returns false.
			return rm.hset(getBytes(key), getBytes(field), SerializeUtil.serialize(obj)) > 0;
		} catch (Exception e) {
			log.error(" hset key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public boolean hadd(String key, String field, Object obj) throws Exception {
		try {
			// HSETNX leaves an existing field untouched and returns 0 for it, so false means the
			// field was already there or the call failed.
			return rm.hsetnx(getBytes(key), getBytes(field), SerializeUtil.serialize(obj)) > 0;
		} catch (Exception e) {
			log.error(" hadd key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public Object hget(String key, String field) throws Exception {
		try {
			// The field's bytes are deserialized with SerializeUtil to match what hset and hadd
			// wrote; an error is logged and gives null.
			return SerializeUtil.unserialize(rm.hget(getBytes(key), getBytes(field)));
		} catch (Exception e) {
			log.error(" hget key "+key+" error ", e);
		}
		return null;
	}

	@Override
	public boolean hexists(String key, String field) throws Exception {
		try {
			return rm.hexists(getBytes(key), getBytes(field));
		} catch (Exception e) {
			log.error(" hexists key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public Long hlen(String key) throws Exception {
		try {
			// A missing hash has length 0, which is also the value returned on error.
			return rm.hlen(getBytes(key));
		} catch (Exception e) {
			log.error(" hlen key "+key+" error ", e);
		}
		return 0L;
	}

	@Override
	public boolean hdel(String key, String field) throws Exception {
		try {
			// Returns false when the field or the hash did not exist.
			return rm.hdel(getBytes(key), getBytes(field)) > 0;
		} catch (Exception e) {
			log.error(" hlen key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public Set<String> hkeys(String key) throws Exception {
		try {
			// Field names come back as bytes and are decoded as UTF-8; an error returns null
			// rather than an empty set.
			Set<byte[]> keysByte = rm.hkeys(getBytes(key));
			Set<String> keysStr = new HashSet<String>(keysByte.size());
			for(byte[] bytes : keysByte) {
				keysStr.add(getString(bytes));
			}
			return keysStr;
		} catch (Exception e) {
			log.error(" hkeys key "+key+" error ", e);
		}
		return null;
	}

	@Override
	public Map<String, Object> hgetall(String key) throws Exception {
		try {
			// Field names are decoded as UTF-8 text and values are deserialized, so every value
			// must have been written by hset or hadd.
			Map<byte[], byte[]> keysByte = rm.hgetAll(getBytes(key));
			Map<String, Object> keysStr = new HashMap<String, Object>(keysByte.size());
			Set<Map.Entry<byte[], byte[]>> entrysSet = keysByte.entrySet();
			for(Map.Entry<byte[], byte[]> entry : entrysSet) {
				keysStr.put(getString(entry.getKey()), SerializeUtil.unserialize(entry.getValue()));
			}
			return keysStr;
		} catch (Exception e) {
			log.error(" hgetall key "+key+" error ", e);
		}
		return null;
	}

	@Override
	public boolean llpush(String key, Object value) throws Exception {
		try {
			// LPUSH returns the new list length, which is at least 1 after a push, so false only
			// comes from an error.
			return rm.lpush(getBytes(key), SerializeUtil.serialize(value)) > 0;
		} catch (Exception e) {
			log.error(" llpush key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public boolean lrpush(String key, Object value) throws Exception {
		try {
			// Pushing to the tail here and popping from the head in llpop gives first-in first-out
			// order, which putMsg and getMsg rely on.
			return rm.rpush(getBytes(key), SerializeUtil.serialize(value)) > 0;
		} catch (Exception e) {
			log.error(" lrpush key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public Object llpop(String key) throws Exception {
		try {
			// Removes and returns the element at the head of the list.
			return SerializeUtil.unserialize(rm.lpop(getBytes(key)));
		} catch (Exception e) {
			log.error(" llpop key "+key+" error ", e);
		}
		return null;
	}

	@Override
	public Object lrpop(String key) throws Exception {
		try {
			return SerializeUtil.unserialize(rm.rpop(getBytes(key)));
		} catch (Exception e) {
			log.error(" lrpop key "+key+" error ", e);
		}
		return null;
	}

	@Override
	public Long llen(String key) throws Exception {
		try {
			return rm.llen(getBytes(key));
		} catch (Exception e) {
			log.error(" llen key "+key+" error ", e);
		}
		return 0L;
	}

	@Override
	public boolean sadd(String key, Object value) throws Exception {
		try {
			// SADD returns 0 when the same serialized bytes are already a member, so adding a
			// duplicate gives false.
			return rm.sadd(getBytes(key), SerializeUtil.serialize(value)) > 0;
		} catch (Exception e) {
			log.error(" sadd key "+key+" error ", e);
		}
		return false;
	}

	@Override
	public Object spop(String key) throws Exception {
		try {
			// SPOP removes and returns a random member, not the oldest one.
			return SerializeUtil.unserialize(rm.spop(getBytes(key)));
		} catch (Exception e) {
			log.error(" spop key "+key+" error ", e);
		}
		return null;
	}


	/**
	 * Queue name used by the putMsg, getMsg and length overloads that take no queue name; all
	 * three share this one list.
	 */
	private static String NULL = "NULL_NULL";
	@Override
	public void putMsg(String queueName, String msg) throws Exception {
		// Appends to the tail while getMsg takes from the head, so messages come out in the order
		// they were put.
		lrpush(queueName, msg);
	}
	
	@Override
	public void putMsg(String msg) throws Exception {
		this.putMsg(NULL, msg);
	}

	@Override
	public String getMsg(String queueName) throws Exception {
		// The cast works for messages put by putMsg; an element of another type in the list throws
		// ClassCastException.
		return (String) this.llpop(queueName);
	}
	@Override
	public String getMsg() throws Exception {
		return getMsg(NULL);
	}

	@Override
	public boolean storeLock(String key, Long counter, Integer hashCode) {
		return storeLock(key, counter, null, hashCode);
	}
	@Override
	public boolean storeLock(String key, Long counter) {
		return storeLock(key, counter, null, null);
	}
	@Override
	public boolean storeLock(String key, Long counter, Date expiry) {
		return storeLock(key, counter, expiry, null);
	}
	@Override
	public boolean storeLock(String key, Long counter, Date expiry,
			Integer hashCode) {
		// With add true the SET uses NX, so while the key lives only the first caller gets true.
		// The lock ends when the key expires or is deleted, and the counter is stored as text.
		return addOrSet(key, counter, expiry, hashCode, true, false, TRUE);
	}

	@Override
	public long length() throws Exception {
		return length(NULL);
	}
	@Override
	public long length(String queueName) throws Exception {
		// Returns the length of the queue's list; a missing queue gives 0.
		return llen(queueName);
	}

	@Override
	public Object lrange(String key, long start, long end) throws Exception {
		// Unlike the other list methods, this one lets errors reach the caller. start and end are
		// inclusive indexes, and negative values count from the tail, so 0 and -1 return the whole
		// list.
		List<byte[]> list = rm.lrange(getBytes(key), start, end);
		List<Object> objectList = new ArrayList<Object>();
		for(byte[] bs : list) {
			objectList.add(SerializeUtil.unserialize(bs));
		}
		return objectList;
	}
	@Override
	public Long keyPTtl(String key) {
		try {
			// Same as keyTtl but in milliseconds, with -2 and -1 keeping their meaning.
			return rm.pttl(key);
		} catch (Exception e) {
			log.error(" exists key error ,key is "+key, e);
		}
		return Long.valueOf(0L);
	}
	
	@Override
	public long decrRate(String key, long inc, Date expiry, Integer hashCode) {
		try {
			// The counter is changed first and the timeout is set afterwards, so a key created by
			// this call gets its window at once.
			long count = rm.decrBy(key, inc);
			rateExpire(key, expiry);
			return count;
		} catch (Exception e) {
			log.error(" decr key "+key+" error ", e);
			return 0;
		}
	}
	@Override
	public long decrRate(String key, long inc, Date expiry) {
		return decrRate(key, inc, expiry, null);
	}
	@Override
	public long decrRate(String key, Date expiry) {
		return decrRate(key, 1, expiry, null);
	}
	@Override
	public long incrRate(String key, long inc, Date expiry, Integer hashCode) {
		try {
			// The same counter-then-timeout order as decrRate; an error returns 0.
			long count = rm.incrBy(key, inc);
			rateExpire(key, expiry);
			return count;
		} catch (Exception e) {
			log.error(" incr key "+key+" error ", e);
		}
		return 0;
	}
	@Override
	public long incrRate(String key, long inc, Date expiry) {
		return incrRate(key, inc, expiry, null);
	}
	@Override
	public long incrRate(String key, Date expiry) {
		return incrRate(key, 1, expiry, null);
	}
	
	/**
	 * 过期限流封装
	*/
	private void rateExpire(String key, Date expiry) {
		try {
			// The timeout is set only when TTL is -1, which means the key exists without one. A
			// counter just created by INCRBY or DECRBY gets its window, while one already counting
			// down keeps its deadline. For example, a first call with a one-minute expiry sets 60
			// s; a call 30 s later sees TTL 30 and changes nothing.
			int times = DateBaseUtil.getSecondTimeFromNow(expiry);
			long ttl = keyTtl(key);
			if (ttl == -1) {
				this.keyExpire(key, times);
			}
		} catch (Exception e) {
			log.error(" rateExpire key " + key + " error ", e);
		}
	}

	

	
}
