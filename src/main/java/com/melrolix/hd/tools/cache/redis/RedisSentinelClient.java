/*
 * Adapts a memcached-style cache API onto Redis, reached through a Jedis sentinel pool. Every
 * operation borrows one connection from that pool and hands it back through closeJedis in a
 * finally block; the pool is the only state the methods share. Plain values travel as
 * SerializeUtil bytes, while counters and locks are stored as UTF-8 decimal text so Redis INCRBY
 * and DECRBY can act on them. add, set, replace, storeCounter and storeLock all funnel into
 * addOrSet, the get and getMulti families funnel into the private get, and the rate counters pair
 * an increment with rateExpire. Hash, list and set helpers wrap the matching Redis commands, and
 * putMsg with getMsg use a list as a first-in, first-out queue.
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

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;

public class RedisSentinelClient extends MemCachedClient implements IJedisClient{

	private static final Logger log = LoggerFactory.getLogger(RedisSentinelClient.class);
	/**
	 * Source of every connection; each method borrows one and must hand it back through
	 * closeJedis, or the pool runs out of connections.
	 */
	private JedisSentinelPool sentinelPool;
	public RedisSentinelClient(JedisSentinelPool sentinelPool){
		this.sentinelPool=sentinelPool;
	}
	private Jedis getJedis(){
		return sentinelPool.getResource();
	}
	/**
	 * Accepts null so finally blocks can call it even when getResource threw before the variable
	 * was assigned.
	 */
	private void closeJedis(Jedis jedis){
		if(jedis!=null){
			sentinelPool.returnResource(jedis);
		}
	}
	private final static boolean TRUE = true;
	private final static boolean FALSE = false;
	private final static int ZERO = 0;
	

	/**
	 * Connection or command failures are logged and reported as false, so false means either a
	 * missing key or an unreachable server.
	 */
	public boolean keyExists(String key) {
		Jedis jedis =null;
		try {
			jedis= getJedis();
			return jedis.exists(key);
		} catch (Exception e) {
			log.error(new StringBuilder(" exists key error ,key is ").append(key).toString(),e);
			return FALSE;
		}finally{
			closeJedis(jedis);
		}
	}

	/**
	 * Unlike keyExists, failures propagate to the caller; the result is true only when Redis
	 * reports at least one key removed.
	 */
	public boolean keyDel(String key) throws Exception{
		Jedis jedis =null;
		try {
			jedis= getJedis();
			return jedis.del(key)>0;
		}finally{
			closeJedis(jedis);
		}
	}

	/**
	 * True only when Redis applied the timeout; a missing key gets 0 back and so false. Exceptions
	 * propagate.
	 */
	public boolean keyExpire(String key,int seconds) throws Exception{
		Jedis jedis =null;
		try {
			jedis= getJedis();
			return jedis.expire(key, seconds)>0;
		}finally{
			closeJedis(jedis);
		}
	}
	
	/**
	 * The Long argument is ignored. Milliseconds are rounded up to whole seconds: 1500 gives 2,
	 * and 1 to 1000 give 1.
	 */
	public boolean expire(String key, Long expire,long millisSeconds){
		try {
			return keyExpire(key, (int)((millisSeconds+999)/1000));
		} catch (Exception e) {
			log.error(new StringBuilder(" exists key error ,key is ").append(key).toString(),e);
			return FALSE;
		}
	}
	
	/**
	 * Redis answers -1 for a key that exists without a timeout, which rateExpire relies on;
	 * exceptions propagate.
	 */
	public Long keyTtl(String key){
		Jedis jedis =null;
		try {
			jedis= getJedis();
			return jedis.ttl(key);
		}finally{
			closeJedis(jedis);
		}
	}

	public boolean add(String key, Object value, Date expiry, Integer hashCode) {
		return addOrSet(key, value, expiry, hashCode, TRUE, FALSE, FALSE);
	}
	
	/**
	 * add sends SET NX, which writes only when the key is absent. replace with an absent key
	 * returns false without writing. Otherwise set picks XX when the key exists and NX when it
	 * does not, so it writes either way. asStr stores value.toString() as UTF-8 text instead of
	 * serialized bytes.
	 */
	private boolean addOrSet(String key, Object value, Date expiry,
			Integer hashCode, boolean add, boolean replace, boolean asStr) {
		// The blank-key check runs before any connection is borrowed, so it throws instead of
		// returning false.
		if(StringUtils.isBlank(key))
			throw new IllegalArgumentException("Key must not null.");
		long start = System.currentTimeMillis();
		Jedis jedis = null;
		boolean flag = false;
		try {
			int times = DateBaseUtil.getSecondTimeFromNow(expiry);
			// Zero or fewer seconds become Integer.MAX_VALUE seconds (about 68 years) rather than
			// an immediate or invalid timeout.
			if(times<=0) times = Integer.MAX_VALUE;
			byte[] valueBytes = null;
			if(value!=null){
				valueBytes = asStr?getBytes(value.toString()):SerializeUtil.serialize(value);
			}
			jedis = getJedis();
			if(add){
				flag = OK.equals(jedis.set(getBytes(key),valueBytes,NX, EX, times));
			}else{
				// EXISTS and the SET that follows are separate commands. If another client creates
				// or removes the key in between, the XX or NX condition fails and false is
				// returned.
				boolean exists = jedis.exists(key);
				if(replace&&!exists){
					// Returns false early and skips the timing log below; the finally block still
					// returns the connection.
					return exists;
				}else{
					if(exists){
						flag = OK.equals(jedis.set(getBytes(key),valueBytes,XX, EX, times));
					}else{
						flag = OK.equals(jedis.set(getBytes(key),valueBytes,NX, EX, times));
					}
				}
			}
		} catch (Exception e) {
			// Any failure, serialization included, becomes false; the exception is only logged.
			log.error(" add key error ", e);
			flag = false;
		}
		finally{
			closeJedis(jedis);
		}
		log.info(new StringBuilder(" Operation key is ")
				.append(key)
				.append(", Operation type is ")
				.append((add?"add":"set")).append(", replace is ")
				.append(replace).append(", user time is ")
				.append((System.currentTimeMillis() - start))
				.append(" ms, return is ").append(flag).toString());
		return flag;
	}

	public boolean addCoher(String key, Object value, int expire) {
		// expire is in milliseconds: 5000 gives an expiry date five seconds from now, which
		// addOrSet converts back to seconds.
		return add(key, value, new Date(System.currentTimeMillis()+expire), null);
	}

	public boolean add(String key, Object value, Date expiry) {
		return add(key, value, expiry,null);
	}

	public boolean add(String key, Object value, Integer hashCode) {
		return add(key, value, null,hashCode);
	}

	public boolean add(String key, Object value) {
		return add(key, value, null,null);
	}

	public boolean set(String key, Object value, Date expiry, Integer hashCode) {
		return addOrSet(key, value, expiry, hashCode, FALSE, FALSE,FALSE);
	}

	public boolean set(String key, Object value, Date expiry) {
		return set(key, value, expiry,null);
	}

	public boolean set(String key, Object value, Integer hashCode) {
		return set(key, value, null,hashCode);
	}

	public boolean set(String key, Object value) {
		return set(key, value, null,null);
	}

	public boolean replace(String key, Object value, Date expiry,Integer hashCode) {
		return addOrSet(key, value, expiry, hashCode, FALSE, TRUE,false);
	}

	public boolean replace(String key, Object value, Date expiry) {
		return replace(key, value, expiry,null);
	}

	public boolean replace(String key, Object value, Integer hashCode) {
		return replace(key, value, null,hashCode);
	}

	public boolean replace(String key, Object value) {
		return replace(key, value, null,null);
	}
	/**
	 * Sends one GET per non-blank key over a single borrowed connection. Blank keys are left out
	 * of the map, and missing keys map to null. After an exception the partly filled map is still
	 * returned, so callers cannot tell an error from a miss.
	 */
	private Map get(final String[] keys,final Integer[] hashCodes,boolean asString){
		if(keys==null||keys.length==0)
			throw new IllegalArgumentException("Key must not null.");
		Jedis jedis = null;
		Map map = new HashMap();
		try {
			jedis = getJedis();
			Object o = null;
			byte[] temp = null;
			for(String key:keys){
				if(StringUtils.isNotBlank(key)){
					// String mode reads text as written by storeCounter or storeLock; object mode
					// reads raw bytes and unserializes them.
					if(asString){
						o = jedis.get(key);
						map.put(key,o==null?null:o.toString());
					}else{
						temp = jedis.get(getBytes(key));
						o = temp==null?null:SerializeUtil.unserialize(temp);
						map.put(key,o);
					}
				}
			}
			return map;
		} catch (Exception e) {
			log.error(new StringBuilder(" get key ").append(keys).append(" error ").toString(),e);
		}finally{
			closeJedis(jedis);
		}
		return map;
	}
	public Object get(String key, Integer hashCode,boolean asString) {
		// A blank or null key is never put into the map, so the lookup yields null.
		return get(new String[]{key}, new Integer[]{hashCode}, asString).
		get(key);
	}

	public Object get(String key, Integer hashCode) {
		return get(key, hashCode,false);
	}

	public Object get(String key) {
		return get(key, null,false);
	}

	public Map getMulti(String[] keys, Integer[] hashCodes,boolean asString) {
		return get(keys, hashCodes, asString);
	}

	public Map getMulti(String[] keys, Integer[] hashCodes) {
		return getMulti(keys, hashCodes,false);
	}

	public Map getMulti(String[] keys) {
		return getMulti(keys, null,false);
	}

	/**
	 * Blank keys and keys that failed to load come back as null at their index.
	 */
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes,boolean asString) {
		Map map = get(keys, hashCodes, asString);
		Object[] o = new Object[keys.length];
		// values are placed in the same order as the requested keys
		for(int index = 0; index < keys.length; index++){
			o[index] = map.get(keys[index]);
		}
		return o;
	}

	public Object[] getMultiArray(String[] keys, Integer[] hashCodes) {
		return getMultiArray(keys, hashCodes,false);
	}

	public Object[] getMultiArray(String[] keys) {
		return getMultiArray(keys, null,false);
	}

	public boolean delete(String key, Date expiry, Integer hashCode) {
		try {
			return keyDel(key);
		} catch (Exception e) {
			// Exceptions from keyDel are logged and reported as false.
			log.error(new StringBuilder("delete key -- key is ").append(key).toString(),e);
			return false;
		}
	}

	public boolean delete(String key, Date expiry) {
		return delete(key, expiry,null);
	}

	public boolean delete(String key) {
		return delete(key, null,null);
	}

	public boolean storeCounter(String key, Long counter,Integer hashCode) {
		return storeCounter(key, counter, null, hashCode);
	}

	public boolean storeCounter(String key, Long counter,Date expiry, Integer hashCode) {
		return addOrSet(key, counter, expiry, hashCode, FALSE, FALSE,true);
	}

	public boolean storeCounter(String key, Long counter) {
		return storeCounter(key, counter,null,null);
	}

	public boolean storeCounter(String key, Long counter, Date expiry) {
		return storeCounter(key, counter, expiry,null);
	}

	/**
	 * Redis treats a missing key as 0, so decr on a new key returns -inc; the value must be
	 * decimal text such as storeCounter writes. Errors propagate.
	 */
	public long decr(String key, long inc, Integer hashCode) {
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.decrBy(key, inc);
		}finally{
			closeJedis(jedis);
		}
	}

	public long decr(String key, long inc) {
		return decr(key, inc, null);
	}

	public long decr(String key) {
		return decr(key, 1, null);
	}

	/**
	 * Same rules as decr: a missing key starts at 0, so incr(key, 5) on a new key returns 5.
	 */
	public long incr(String key, long inc, Integer hashCode) {
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.incrBy(key, inc);
		}finally{
			closeJedis(jedis);
		}
	}

	public long incr(String key, long inc) {
		return incr(key, inc, null);
	}

	public long incr(String key) {
		return incr(key, 1, null);
	}

	/**
	 * Returns -1 when the key is absent or keyExists failed, which cannot be told apart from a
	 * stored -1. The value must be decimal text; a serialized object, or a key removed between the
	 * two calls, makes Long.valueOf throw.
	 */
	public long getCounter(String key, Integer hashCode) {
			if(keyExists(key)){
				return Long.valueOf(
						(String)(get(new String[]{key}, new Integer[]{hashCode}, TRUE).
							get(key))
						);
		}else
			log.warn(new StringBuilder("key is not exit in redis").append(key).toString());
		return -1;
	}

	public long getCounter(String key) {
		return getCounter(key,null);
	}

	public void setCacheName(String cacheName) {
		
	}
	/**
	 * Keys, fields and text values all use UTF-8, so writes and reads agree on bytes.
	 */
	private byte[] getBytes(String key) throws Exception{
		if(key==null) return null;
		return key.getBytes("UTF-8");
	}
	
	private String getString(byte[] bytes) throws Exception{
		if(bytes==null) return null;
		return new String(bytes,"UTF-8");
	}
	
	/**
	 * HSET reports 1 only for a newly created field, so overwriting an existing field returns
	 * false.
	 */
	public boolean hset(String key, String field, Object obj) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hset(getBytes(key), getBytes(field), SerializeUtil.serialize(obj))>0;
		}finally{
			closeJedis(jedis);
		}
	}

	/**
	 * HSETNX writes only when the field is absent and returns true only when it wrote.
	 */
	public boolean hadd(String key, String field, Object obj) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hsetnx(getBytes(key), getBytes(field), SerializeUtil.serialize(obj))>0;
		}finally{
			closeJedis(jedis);
		}
	}
	
	public Object hget(String key, String field) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.hget(getBytes(key), getBytes(field)));
		}catch (Exception e) {
			log.error(new StringBuilder(" hget key ").append(key).append(" error ").toString(),e);
		}finally{
			closeJedis(jedis);
		}
		return null;
	}
	public boolean hexists(String key, String field) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hexists(getBytes(key), getBytes(field));
		}finally{
			closeJedis(jedis);
		}
	}
	public Long hlen(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hlen(getBytes(key));
		}finally{
			closeJedis(jedis);
		}
	}
	public boolean hdel(String key, String field) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hdel(getBytes(key), getBytes(field))>0;
		}finally{
			closeJedis(jedis);
		}
	}
	
	public Set<String> hkeys(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			Set<byte[]> keysByte = jedis.hkeys(getBytes(key));
			Set<String> keysStr = new HashSet<String>(keysByte.size());
			for(byte[] bytes :keysByte){
				// Field names are decoded from the UTF-8 bytes that hset and hadd wrote.
				keysStr.add(getString(bytes));
			}
			return keysStr;
		}finally{
			closeJedis(jedis);
		}
	}
	public Map<String,Object> hgetall(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			Map<byte[],byte[]> keysByte = jedis.hgetAll(getBytes(key));
			Map<String,Object> keysStr = new HashMap<String,Object>(keysByte.size());
			Set<Map.Entry<byte[],byte[]>> entrysSet = keysByte.entrySet();
			for(Map.Entry<byte[],byte[]> entry :entrysSet){
				// Field names are decoded as UTF-8 and values unserialized, mirroring hset.
				keysStr.put(getString(entry.getKey()),SerializeUtil.unserialize(entry.getValue()));
			}
			return keysStr;
		}finally{
			closeJedis(jedis);
		}
	}

	public boolean llpush(String key, Object value) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.lpush(getBytes(key), SerializeUtil.serialize(value))>0;
		}finally{
			closeJedis(jedis);
		}
	}
	public boolean lrpush(String key, Object value) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.rpush(getBytes(key), SerializeUtil.serialize(value))>0;
		}finally{
			closeJedis(jedis);
		}
	}
	public Object llpop(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.lpop(getBytes(key)));
		}finally{
			closeJedis(jedis);
		}
	}
	public Object lrpop(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.rpop(getBytes(key)));
		}finally{
			closeJedis(jedis);
		}
	}
	public Long llen(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.llen(getBytes(key));
		}finally{
			closeJedis(jedis);
		}
	}
	
	public boolean sadd(String key, Object value) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.sadd(getBytes(key), SerializeUtil.serialize(value))>0;
		}finally{
			closeJedis(jedis);
		}
	}
	public Object spop(String key) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.spop(getBytes(key)));
		}finally{
			closeJedis(jedis);
		}
	}
	
	/**
	 * Key of the default queue used by the no-argument putMsg, getMsg and length.
	 */
	private static String NULL = "NULL_NULL";

	public void putMsg(String queueName, String msg) throws Exception {
		// Pushes at the tail while getMsg pops from the head, giving first-in, first-out order;
		// msg is stored serialized, not as plain text.
		lrpush(queueName, msg);
	}

	public void putMsg(String msg) throws Exception {
		putMsg(NULL, msg);
	}

	public String getMsg(String queueName) throws Exception {
		// The cast expects entries written by putMsg.
		return (String)llpop(queueName);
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
		return storeLock(key, counter, expiry,null);
	}

	/**
	 * SET NX with the counter as text returns true only to the caller that created the key. The
	 * key thus works as a lock until it expires or is deleted, and it stays usable by incr and
	 * decr.
	 */
	public boolean storeLock(String key, Long counter, Date expiry,Integer hashCode) {
		return addOrSet(key, counter, expiry, hashCode, TRUE, FALSE,true);
	}

	public long length() throws Exception {
		return length(NULL);
	}

	public long length(String queueName) throws Exception {
		return llen(queueName);
	}

	public Object lrange(String key,long start,long end) throws Exception{
		Jedis jedis = null;
		try {
			jedis = getJedis();
			// start and end follow Redis LRANGE: both are inclusive and negatives count from the
			// tail, so 0,-1 returns the whole list, unserialized.
			List<byte[]> list = jedis.lrange(getBytes(key), start, end);
			List<Object> objectList = new ArrayList<Object>();
			for(byte[] bs:list)
				objectList.add(SerializeUtil.unserialize(bs));
			return objectList;
		}finally{
			closeJedis(jedis);
		}
	}
	
	public Long keyPTtl(String key) {
		Jedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.pttl(key);
		} finally {
			closeJedis(jedis);
		}
	}
	
	/**
	 * Decrements, then gives the key a timeout only if it has none yet. The first call opens a
	 * window ending at expiry, and later calls do not extend it.
	 */
	public long decrRate(String key,long inc,Date expiry,Integer hashCode){
		Jedis jedis = null;
		try {
			jedis = getJedis();
			long count = jedis.decrBy(key, inc);
			// The connection goes back before rateExpire borrows one of its own.
			closeJedis(jedis);
			// Cleared so the finally block does not return the same connection a second time.
			jedis = null;
			rateExpire(key, expiry);
			return count;
		}finally{
			closeJedis(jedis);
		}
	}
	
	public long decrRate(String key,long inc,Date expiry){
		return decrRate(key,inc,expiry,null);
	}
	
	public long decrRate(String key,Date expiry){
		return decrRate(key,1,expiry,null);
	}

	/**
	 * Same flow as decrRate with INCRBY; the returned count is the new value even if setting the
	 * timeout fails.
	 */
	public long incrRate(String key,long inc,Date expiry,Integer hashCode){
		Jedis jedis = null;
		try {
			jedis = getJedis();
			long count = jedis.incrBy(key, inc);
			// The connection goes back before rateExpire borrows one of its own.
			closeJedis(jedis);
			jedis = null;
			rateExpire(key, expiry);
			return count;
		}finally{
			closeJedis(jedis);
		}
	}

	public long incrRate(String key,long inc,Date expiry){
		return incrRate(key,inc,expiry,null);
	}

	public long incrRate(String key,Date expiry){
		return incrRate(key,1,expiry,null);
	}

	/**
	 * keyTtl and keyExpire each borrow a pooled connection; the rate calls return theirs first.
	 * Errors are only logged, so the counter value is still returned.
	 */
	private void rateExpire(String key,Date expiry){
		try {
			int times = DateBaseUtil.getSecondTimeFromNow(expiry);
			long ttl = keyTtl(key);
			// Only a key without a timeout gets one. A fresh key incremented to 1 is given the
			// seconds left until expiry, while a key already counting down keeps its original
			// deadline.
			if(ttl==-1){
				keyExpire(key, times);
			}
		} catch (Exception e) {
			log.error(new StringBuilder(" rateExpire key ")
					.append(key).append(" error ")
					.toString(),e);
		}
	}
}
