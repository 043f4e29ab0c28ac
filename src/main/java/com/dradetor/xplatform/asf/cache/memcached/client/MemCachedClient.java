/*
 * Keeps the public call surface of an older memcached client while doing no work: each store,
 * delete and lock method returns false, each read returns null, each counter call returns -1, and
 * setCacheName does nothing. There are no fields and no shared state, so calls have no required
 * order. The signatures match those of ICache from add through setCacheName, but the class does
 * not declare that interface and has no expire, storeLock, decrRate or incrRate.
 */
package com.dradetor.xplatform.asf.cache.memcached.client;

import java.util.Date;
import java.util.Map;

/**
 * 旧memcached客户端的兼容类,所有方法均为空实现
 */
public class MemCachedClient {


	/**
	 * A false here does not mean the key already exists; it comes back for any input, including a
	 * null key or value.
	 */
	public boolean add(String key, Object value, Date expiry, Integer hashCode) {
		return false;
	}

	public boolean add(String key, Object value, Date expiry) {
		return false;
	}

	public boolean add(String key, Object value, Integer hashCode) {
		return false;
	}

	public boolean add(String key, Object value) {
		return false;
	}


	/**
	 * Nothing is written, so a later get on the same key still returns null.
	 */
	public boolean set(String key, Object value, Date expiry, Integer hashCode) {
		return false;
	}

	public boolean set(String key, Object value, Date expiry) {
		return false;
	}

	public boolean set(String key, Object value, Integer hashCode) {
		return false;
	}

	public boolean set(String key, Object value) {
		return false;
	}


	public boolean replace(String key, Object value, Date expiry, Integer hashCode) {
		return false;
	}

	public boolean replace(String key, Object value, Date expiry) {
		return false;
	}

	public boolean replace(String key, Object value, Integer hashCode) {
		return false;
	}

	public boolean replace(String key, Object value) {
		return false;
	}


	/**
	 * Callers get null even for keys they just passed to set, since nothing is stored; a null
	 * check is needed before casting the result.
	 */
	public Object get(String key, Integer hashCode, boolean asString) {
		return null;
	}

	public Object get(String key, Integer hashCode) {
		return null;
	}

	public Object get(String key) {
		return null;
	}


	/**
	 * Returns null, not an empty map, so callers that iterate the result must check for null
	 * first.
	 */
	public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString) {
		return null;
	}

	public Map getMulti(String[] keys, Integer[] hashCodes) {
		return null;
	}

	public Map getMulti(String[] keys) {
		return null;
	}


	public Object[] getMultiArray(String[] keys, Integer[] hashCodes, boolean asString) {
		return null;
	}

	public Object[] getMultiArray(String[] keys, Integer[] hashCodes) {
		return null;
	}

	public Object[] getMultiArray(String[] keys) {
		return null;
	}

	public boolean delete(String key, Date expiry, Integer hashCode) {
		return false;
	}

	public boolean delete(String key, Date expiry) {
		return false;
	}

	public boolean delete(String key) {
		return false;
	}


	public boolean storeCounter(String key, Long counter, Integer hashCode) {
		return false;
	}

	public boolean storeCounter(String key, Long counter) {
		return false;
	}


	public boolean storeCounter(String key, Long counter, Date expiry, Integer hashCode) {
		return false;
	}

	public boolean storeCounter(String key, Long counter, Date expiry) {
		return false;
	}


	/**
	 * -1 comes back whatever the key or delta, so a caller that treats -1 as a failure marker sees
	 * every call fail.
	 */
	public long decr(String key, long inc, Integer hashCode) {
		return -1;
	}

	public long decr(String key, long inc) {
		return -1;
	}

	public long decr(String key) {
		return -1;
	}


	public long incr(String key, long inc, Integer hashCode) {
		return -1;
	}

	public long incr(String key, long inc) {
		return -1;
	}

	public long incr(String key) {
		return -1;
	}


	public long getCounter(String key, Integer hashCode) {
		return -1;
	}

	public long getCounter(String key) {
		return -1;
	}

	public boolean keyExists(String key) {
		return false;
	}

	/**
	 * Ignored; later calls behave the same whatever name is set.
	 */
	public void setCacheName(String cacheName) {
	}

	/**
	 * Returns false for every lock key and expiry, so a caller never takes a lock through this
	 * method.
	 */
	public boolean addCoher(String lockKey, Object object, int expiry) {
		return false;
	}



}
