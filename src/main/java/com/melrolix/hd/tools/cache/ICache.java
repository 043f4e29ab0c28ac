/*
 * Declares the operations a cache backend offers to this library: keyed add, set and replace,
 * single and multi get, delete, numeric counters, existence checks, lock storage and rate counters
 * with an absolute expiry. Most operations come as overloads that drop trailing optional
 * arguments, expiry first and then hashCode; what a shorter overload supplies in their place is
 * left to each implementation. In the code shown, AbstractLock relies on keyExists, storeLock and
 * delete, and CacheMain relies on add, set and delete.
 */
package com.melrolix.hd.tools.cache;

import java.util.Date;
import java.util.Map;

/**
 * 缓存接口类
 * <p>
 * 封装LOCKKEY
 */

public interface ICache {

    public boolean add(String key, Object value, Date expiry, Integer hashCode);

    public boolean addCoher(String lockKey, Object object, int expiry);

    public boolean add(String key, Object value, Date expiry);

    public boolean add(String key, Object value, Integer hashCode);

    public boolean add(String key, Object value);

    public boolean set(String key, Object value, Date expiry, Integer hashCode);

    /**
     * CacheMain calls this Date overload only when an expiry argument was given, and the
     * two-argument form otherwise.
     */
    public boolean set(String key, Object value, Date expiry);

    public boolean set(String key, Object value, Integer hashCode);

    public boolean set(String key, Object value);

    public boolean replace(String key, Object value, Date expiry, Integer hashCode);

    public boolean replace(String key, Object value, Date expiry);

    public boolean replace(String key, Object value, Integer hashCode);

    public boolean replace(String key, Object value);

    public Object get(String key, Integer hashCode, boolean asString);

    public Object get(String key, Integer hashCode);

    public Object get(String key);

    public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString);

    public Map getMulti(String[] keys, Integer[] hashCodes);

    public Map getMulti(String[] keys);

    public Object[] getMultiArray(String[] keys, Integer[] hashCodes, boolean asString);

    public Object[] getMultiArray(String[] keys, Integer[] hashCodes);

    public Object[] getMultiArray(String[] keys);

    public boolean delete(String key, Date expiry, Integer hashCode);

    public boolean delete(String key, Date expiry);

    /**
     * AbstractLock's releaseLock and deleteLock hand this result to their callers unchanged, while
     * CacheMain ignores it.
     */
    public boolean delete(String key);

    // counter api
    public boolean storeCounter(String key, Long counter, Integer hashCode);

    public boolean storeCounter(String key, Long counter);

    public boolean storeCounter(String key, Long counter, Date expiry, Integer hashCode);

    public boolean storeCounter(String key, Long counter, Date expiry);

    public long decr(String key, long inc, Integer hashCode);

    public long decr(String key, long inc);

    public long decr(String key);

    public long incr(String key, long inc, Integer hashCode);

    public long incr(String key, long inc);

    public long incr(String key);

    public long getCounter(String key, Integer hashCode);

    public long getCounter(String key);

    /**
     * AbstractLock calls this before every storeLock, and a true here fails that attempt without
     * any write.
     */
    public boolean keyExists(String key);

    public void setCacheName(String cacheName);

    /**
     * This method and every one below have no counterpart in MemCachedClient, so that class cannot
     * stand in for an ICache.
     */
    public boolean expire(String key, Long value, long timeout);

    /**
     * @param key
     * @param value
     * @return boolean
     * @description 存锁，没有这个KEY生成并赋值，返回TRUE， 若有这个KEY则不赋值并返回FALSE
     */
    public boolean storeLock(String key, Long value, Integer failureTime);

    /**
     * @param key
     * @param value
     * @return boolean
     * @description 设置锁，若没有这个KEY，则生成KEY并赋值
     */

    public boolean storeLock(String key, Long value);

    /**
     * @param key
     * @param value
     * @param timeAt 锁的失效时间
     * @param hashCode
     * @description 存锁，并设置锁的失效时间
     */
    public boolean storeLock(final String key, final Long value, final Date timeAt, final Integer hashCode);

    /**
     * AbstractLock passes the current time plus its timeout as timeAt, so this is an absolute
     * moment, not a duration; a false return is read as the lock not taken.
     */
    public boolean storeLock(final String key, final Long value, final Date timeAt);
    
    /**
     * @param key
     * @param failureTime 锁的失效时间
     * @description 递减计数，限流
     */
    public long decrRate(String key, long inc, Date failureTime, Integer hashCode);

    /**
     * failureTime is an absolute Date, so a caller holding a duration must first add it to the
     * current time, as AbstractLock does for locks.
     */
    public long decrRate(String key, long inc, Date failureTime);

    public long decrRate(String key, Date failureTime);

    /**
     * @param key
     * @param inc
     * @param failureTime
     * @param hashCode
     * @description 递增计数，限流
     */
    public long incrRate(String key, long inc, Date failureTime, Integer hashCode);

    public long incrRate(String key, long inc, Date failureTime);

    public long incrRate(String key, Date failureTime);
}
