/*
 * Puts a pool of sharded Redis connections behind a memcached-style client API and the
 * IJedisClient operations. Each Redis operation borrows one ShardedJedis from the shared pool,
 * issues its command or commands, and hands the connection back in a finally block through
 * closeJedis. Plain writes all go through addOrSet, which turns an expiry Date into whole seconds
 * and chooses SET with NX or XX. Values are Java-serialized through SerializeUtil, except counters
 * and locks, which are stored as UTF-8 text so Redis arithmetic can work on them. The hash, list
 * and set helpers serialize values the same way, and the message-queue methods form a FIFO over
 * one list.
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

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public class RedisShardInfoClient extends MemCachedClient implements IJedisClient {

	private static final Logger log = LoggerFactory.getLogger(RedisShardInfoClient.class);

	/**
	 * One pool serves every call, and a connection is held only for the length of a single
	 * operation.
	 */
	private ShardedJedisPool jedisPool;
	
	public RedisShardInfoClient(ShardedJedisPool jedisPool){
		this.jedisPool=jedisPool;
	}
	
	private ShardedJedis getJedis(){
		return jedisPool.getResource();
	}
	
	private void closeJedis(ShardedJedis jedis){
		if(jedis!=null){
			jedisPool.returnResource(jedis);
		}
	}
	
	@Override
	public boolean keyExists(String key){
		// Stays null if getResource throws, and closeJedis skips null so nothing is returned to
		// the pool.
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.exists(key);
		} catch (Exception e) {
			log.error(" exists key error ,key is "+key, e);
			return false;
		}finally {
			closeJedis(jedis);
		}
	}

	/**
	 * DEL replies with the number of keys it removed, so true means the key existed before the
	 * call; unlike keyExists, exceptions reach the caller.
	 */
	public boolean keyDel(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.del(key)>0;
		}finally{
			closeJedis(jedis);
		}
	}

	@Override
	public boolean keyExpire(String key,int expire) throws Exception{
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// EXPIRE replies 0 when the key does not exist, so false here means the key was
			// absent.
			return jedis.expire(key, expire)>0;
		}finally{
			closeJedis(jedis);
		}
	}

	@Override
	public boolean expire(String key, Long value, long milliSeconds) {
		try {
			// Milliseconds are rounded up to whole seconds, e.g. 1500 becomes 2 and 999 becomes 1.
			return keyExpire(key, (int)((milliSeconds+999l)/1000l));
		} catch (Exception e) {
			log.error(" exists key error ,key is "+key, e);
			return false;
		}
	}

	@Override
	public Long keyTtl(String key) {
		// Redis answers -1 for a key with no expiry and -2 for a missing key; rateExpire depends
		// on the -1 case.
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.ttl(key);
		}finally{
			closeJedis(jedis);
		}
	}

	@Override
	public boolean add(String key, Object value,Date expiry,Integer hash) {
		return addOrSet(key, value, expiry, hash, TRUE,FALSE,FALSE);
	}

	/**
	 * With add set, the write happens only if the key is absent; with add and replace both clear,
	 * it is an upsert; with replace set, it happens only if the key exists. asStr stores
	 * value.toString() as UTF-8 instead of serialized bytes. The result is true only when Redis
	 * replied OK, and errors are logged and reported as false.
	 */
	private boolean addOrSet(String key, Object value,Date expiry,Integer hashCode,boolean add,boolean replace,boolean asStr){
		// A blank key throws before any connection is borrowed; every later failure is turned into
		// false instead.
		if (StringUtils.isBlank(key)) throw new IllegalArgumentException("Key must not null.");
		long start = System.currentTimeMillis();
		ShardedJedis jedis = null;
		boolean flag = false;
		try {
			int times = DateBaseUtil.getSecondTimeFromNow(expiry);
			// Non-positive second counts become Integer.MAX_VALUE, so the key gets the longest
			// expiry an int allows rather than an EX value Redis would reject.
			if(times<=0) times = Integer.MAX_VALUE;
			byte[] valueBytes = null;
			// A null value leaves valueBytes null.
			if(value!=null) valueBytes = asStr ? getBytes(value.toString()) : SerializeUtil.serialize(value);
			jedis = getJedis();
			if(add){
				// When the key already exists, NX makes Redis skip the write and reply without OK,
				// so add returns false and leaves the old value.
				flag = OK.equals(jedis.set(getBytes(key), valueBytes,NX,EX,times));
			}else{
				// set on an existing key takes the XX path and overwrites it, set on an absent key
				// takes the NX path, and replace on an absent key returns false at the next line
				// without writing.
				boolean exists= jedis.exists(key);
				if(replace&&!exists) return exists;
				if(exists){
					flag = OK.equals(jedis.set(getBytes(key), valueBytes,XX,EX,times));
				}else{
					flag = OK.equals(jedis.set(getBytes(key), valueBytes,NX,EX,times));
				};
			}
		} catch (Exception e) {
			log.error(" add key error ", e);
			flag = false;
		}
		finally {
			closeJedis(jedis);
		}
		// Every write is logged, failed ones included, with its elapsed milliseconds.
		log.info(" Operation key is "+key+", Operation type is "+(add?"add":"set")+", replace is "+replace+", user time is "+(System.currentTimeMillis()-start)+" ms, return is "+flag);
		return flag;
	}

	@Override
	public boolean addCoher(String key, Object value,int countLongToken) {
		// countLongToken is a count of milliseconds added to now, so 30000 gives an expiry 30
		// seconds ahead, which the Date path then turns into seconds.
		return add(key, value, new Date(System.currentTimeMillis()+countLongToken), null);

	}

	@Override
	public boolean add(String key, Object value,Date expiry) {
		return add(key, value, expiry, null);
	}

	@Override
	public boolean add(String key, Object value,Integer hash) {
		return add(key, value, null, hash);
	}

	@Override
	public boolean add(final String key, final Object value) {
		return add(key, value, null, null);
	}

	@Override
	public boolean set(String key, Object value,Date expiry,Integer hash) {
		return addOrSet(key, value, expiry, hash, FALSE ,FALSE,FALSE);
	}

	@Override
	public boolean set(String key, Object value,Date expiry) {
		return set(key, value, expiry, null);
	}
	@Override
	public boolean set(String key, Object value,Integer hash) {
		return set(key, value, null, hash);
	}

	@Override
	public boolean set(String key, Object value) {
		return set(key, value, null, null);
	}

	@Override
	public boolean replace(String key, Object value,Date expiry,Integer hash) {
		return addOrSet(key, value, expiry, hash, FALSE ,TRUE,FALSE);
	}

	@Override
	public boolean replace(String key, Object value,Date expiry) {
		return replace(key, value, expiry,null);
	}

	@Override
	public boolean replace(String key, Object value,Integer hash) {
		return replace(key, value, null,hash);
	}

	@Override
	public boolean replace(String key, Object value) {
		return replace(key, value, null, null);
	}


	/**
	 * Blank keys are skipped and so never appear in the map, and missing keys map to null. On an
	 * error, the map collected so far is returned after logging.
	 */
	private Map get(String[]keys,Integer[] hashcode,boolean asStr){
		if(keys==null||keys.length==0) throw new IllegalArgumentException("Key must not null.");
		ShardedJedis jedis = null;
		Map map = new HashMap();
		try {
			jedis = getJedis();
			Object o = null;
			byte[] tmp = null;
			for (String key : keys) {
				if(StringUtils.isNotBlank(key)) {
					if(asStr){
						o = jedis.get(key);
						map.put(key, o==null?null:o.toString());
					}else {
						tmp = jedis.get(getBytes(key));
						o = tmp==null?null:SerializeUtil.unserialize(tmp);
						map.put(key, o);
					}
				}
			}
		} catch (Exception e) {
			log.error(" get key "+keys+" error ", e);
		}finally {
			closeJedis(jedis);
		}
		return map;
	}
	@Override
	public Object get(String key,Integer hash,boolean asStr) {
		// Returns null for a missing key, a blank key or a failed read.
		return get(new String[]{key}, new Integer[]{hash}, asStr).get(key);
	}

	@Override
	public Object get(String key,Integer hash) {
		return get(key, hash, FALSE);
	}

	@Override
	public Object get(String key) {
		return get(key, null, FALSE);
	}

	@Override
	public Map getMulti(String[] key,Integer[] hash,boolean asStr) {
		return get(key, hash,asStr);
	}

	@Override
	public Map getMulti(String[] key,Integer[] hash) {
		return getMulti(key, hash, FALSE);
	}

	@Override
	public Map getMulti(String[] key) {
		return getMulti(key, null, FALSE);
	}

	@Override
	public Object[] getMultiArray(String[] key,Integer[] hash,boolean asStr) {
		Map tmp = get(key, hash, asStr);
		// The array follows the key order: keys {"a","","b"} with only b stored give {null, null,
		// value of b}.
		Object[]o = new Object[key.length];
		for (int i = 0; i < key.length; i++) {
			o[i] = tmp.get(key[i]);
		}
		return o;
	}

	@Override
	public Object[] getMultiArray(String[] key,Integer[] hash) {
		return getMultiArray(key, hash, FALSE);
	}

	@Override
	public Object[] getMultiArray(String[] key) {
		return getMultiArray(key, null, FALSE);
	}

	@Override
	public boolean delete(String key, Date date,Integer hash) {
		try {
			// Failures are logged and returned as false instead of thrown.
			return keyDel(key);
		} catch (Exception e) {
			log.error("delete key -- key is "+key, e);
			return false;
		}
	}

	@Override
	public boolean delete(String key,Date date) {
		return delete(key, date, null);
	}

	@Override
	public boolean delete(String key) {
		return delete(key, null, null);
	}

	@Override
	public boolean storeCounter(String key, Long counter,Integer hash) {
		return storeCounter(key, counter, null, hash);
	}

	@Override
	public boolean storeCounter(String key, Long counter,Date expiry,Integer hash) {
		// The counter is written as decimal text so INCRBY, DECRBY and getCounter's Long.valueOf
		// can read it; set mode overwrites any existing value.
		return addOrSet(key, counter, expiry, hash, FALSE ,FALSE, TRUE);
	}

	@Override
	public boolean storeCounter(String key, Long counter) {
		return storeCounter(key, counter, null,null);
	}

	@Override
	public boolean storeCounter(String key, Long counter,Date expiry) {
		return storeCounter(key, counter, expiry, null);
	}


	@Override
	public long decr(final String key, final long inc,final Integer hash) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// DECRBY treats a missing key as 0, so decr("k",3) on a new key returns -3; a
			// serialized, non-numeric value makes Redis reply with an error, which is thrown to
			// the caller.
			return jedis.decrBy(key, inc);
		}finally {
			closeJedis(jedis);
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
	public long incr(String key, long inc,Integer hash) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.incrBy(key, inc);
		}finally {
			closeJedis(jedis);
		}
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
	public long getCounter(String key,Integer hash) {
		// This takes two round trips, an existence check and then a text read; an absent key gives
		// -1 with a warning, and text that is not a number throws NumberFormatException.
		if(keyExists(key)){
			return Long.valueOf((String)get(new String[]{key}, new Integer[]{hash}, TRUE).get(key));
		}else{
			log.warn("key is not exit in redis"+key);
		}
		return -1;
	}

	@Override
	public long getCounter(String key) {
		return getCounter(key, null);
	}

	@Override
	public void setCacheName(String cacheName) {

	}

	/**
	 * Every byte-level key and field name uses UTF-8, which must match getString so that hkeys and
	 * hgetall give back the same names.
	 */
	private byte[] getBytes(String key) throws Exception{
		if(key==null) return null;
		return key.getBytes("UTF-8");
	}
	private String getString(byte[] bytes) throws Exception{
		if(bytes==null) return null;
		return new String(bytes, "UTF-8");

	}
	@Override
	public boolean hset(String key, String field, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// HSET replies 1 only for a new field, so false means an existing field was
			// overwritten.
			return jedis.hset(getBytes(key), getBytes(field), SerializeUtil.serialize(obj))>0;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public boolean hadd(String key, String field, Object obj) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// HSETNX writes only when the field is absent, so false means the field was already
			// there and stays unchanged.
			return jedis.hsetnx(getBytes(key), getBytes(field), SerializeUtil.serialize(obj))>0;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Object hget(String key, String field) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.hget(getBytes(key), getBytes(field)));
		} catch (Exception e) {
			// Unlike the other hash calls, hget logs errors and returns null instead of throwing.
			log.error(" hget key "+key+" error ", e);
		}finally {
			closeJedis(jedis);
		}
		return null;
	}
	@Override
	public boolean hexists(String key, String field) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hexists(getBytes(key), getBytes(field));
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Long hlen(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hlen(getBytes(key));
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public boolean hdel(String key, String field) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.hdel(getBytes(key),getBytes(field))>0;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Set<String> hkeys(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			Set<byte[]> keysByte = jedis.hkeys(getBytes(key));
			Set<String> keysStr = new HashSet(keysByte.size());
			for (byte[] bs: keysByte) {
				keysStr.add(getString(bs));
			}
			return keysStr;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Map<String, Object> hgetall(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			Map<byte[], byte[]> keysByte = jedis.hgetAll(getBytes(key));
			Map<String, Object> keysStr = new HashMap<String, Object>(keysByte.size());
			Set<Map.Entry<byte[], byte[]>> entrysSet = keysByte.entrySet();
			for (Map.Entry<byte[], byte[]> entry : entrysSet) {
				// Each field name is decoded from UTF-8 and each value is unserialized in turn.
				keysStr.put(getString(entry.getKey()), SerializeUtil.unserialize(entry.getValue()));
			}
			return keysStr;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public boolean llpush(String key, Object value) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// LPUSH replies with the new list length, which is at least 1 after a push, so this is
			// true whenever Redis accepted the push.
			return jedis.lpush(getBytes(key), SerializeUtil.serialize(value))>0;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public boolean lrpush(String key, Object value) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.rpush(getBytes(key), SerializeUtil.serialize(value))>0;
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Object llpop(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.lpop(getBytes(key)));
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Object lrpop(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.rpop(getBytes(key)));
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public Long llen(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.llen(getBytes(key));
		} finally {
			closeJedis(jedis);
		}
	}
	@Override
	public boolean sadd(String key,Object value) throws Exception{
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// SADD replies 0 when the serialized bytes are already a member, giving false.
			return jedis.sadd(getBytes(key),SerializeUtil.serialize(value))>0;
		}finally{
			closeJedis(jedis);
		}
	}

	@Override
	public Object spop(String key) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return SerializeUtil.unserialize(jedis.spop(getBytes(key)));
		}finally{
			closeJedis(jedis);
		}
	}

	/**
	 * The default queue key used by the no-argument putMsg, getMsg and length.
	 */
	private static String NULL = "NULL_NULL";
	@Override
	public void putMsg(String queueName,String msg) throws Exception {
		// Messages are appended on the right and getMsg pops from the left, so they come out in
		// the order they were put; they pass through SerializeUtil, which is why getMsg casts back
		// to String.
		lrpush(queueName, msg);
	}

	@Override
	public void putMsg(String msg) throws Exception {
		putMsg(NULL, msg);
	}

	@Override
	public String getMsg(String queueName) throws Exception {
		return (String)llpop(queueName);
	}

	@Override
	public String getMsg() throws Exception {
		return getMsg(NULL);
	}

	private static final boolean TRUE = true;
	private static final boolean FALSE = false;

	@Override
	public boolean storeLock(String key, Long counter,Integer hash) {
		return storeLock(key, counter, null,hash);
	}

	@Override
	public boolean storeLock(String key, Long counter) {
		return storeLock(key, counter, null, null);
	}

	@Override
	public boolean storeLock(String key, Long counter, Date expiry) {
		return storeLock(key, counter,expiry, null);
	}

	@Override
	public boolean storeLock(String key, Long counter, Date expiry,Integer hash) {
		// A lock is an add with a text value, so only the caller that creates the key gets true;
		// with no expiry it holds for Integer.MAX_VALUE seconds.
		return addOrSet(key, counter, expiry, hash, TRUE ,FALSE, TRUE);
	}
	
	@Override
	public long length() throws Exception{
		return length(NULL);
	}

	@Override
	public long length(String queueName) throws Exception {
		return llen(queueName);
	}

	@Override
	public Object lrange(String queueName,long start,long end) throws Exception {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// LRANGE bounds are inclusive, and negative indexes count from the end, so 0 and -1
			// return the whole list.
			List<byte[]> list = jedis.lrange(getBytes(queueName), start, end);
			List<Object>objectList=new ArrayList<Object>();
			for(byte[] bs:list){
				objectList.add(SerializeUtil.unserialize(bs));
			}
			return objectList;
		}finally{
			closeJedis(jedis);
		}
	}

	private static final int ZERO = 0;
	
	@Override
	public Long keyPTtl(String key) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			return jedis.pttl(key);
		}finally{
			closeJedis(jedis);
		}
	}

	@Override
	public long decrRate(String key, long inc, Date expiry,Integer hash) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			long count =jedis.decrBy(key, inc);
			// The connection goes back before rateExpire borrows one of its own.
			closeJedis(jedis);
			// Clearing the reference keeps the finally block from returning the same connection a
			// second time.
			jedis = null;
			rateExpire(key, expiry);
			return count;
		}finally{
			closeJedis(jedis);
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
	public long incrRate(String key, long inc, Date expiry,Integer hash) {
		ShardedJedis jedis = null;
		try {
			jedis = getJedis();
			// With an expiry 60 seconds away, the first call creates the key at inc with TTL -1,
			// so rateExpire sets 60 seconds. Later calls see a positive TTL and keep it, so the
			// count resets only when the original window runs out.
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

	@Override
	public long incrRate(String key, long inc, Date expiry) {
		return incrRate(key, inc, expiry, null);
	}

	@Override
	public long incrRate(String key, Date expiry) {
		return incrRate(key, 1, expiry, null);
	}

	// Sets the expiry only when the key has none yet (TTL of -1)
	private void rateExpire(String key, Date expiry) {
		try {
			int  times = DateBaseUtil.getSecondTimeFromNow(expiry);
			// keyTtl and keyExpire borrow a connection each; the rate calls return theirs first.
			long ttl = keyTtl(key);
			if(ttl==-1){
				keyExpire(key, times);
			}
		} catch (Exception e) {
			// Errors are only logged, so the rate call still returns its count even when no expiry
			// was applied.
			log.error(" rateExpire key "+key+" error ", e);
		}
	}
}
