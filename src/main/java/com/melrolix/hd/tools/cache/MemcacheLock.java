/*
 * Memcached-backed lock: the static prototype serves requests through the inherited get, and this
 * class supplies init, which builds an instance for the key, and getClient, which asks
 * JavaMemcachedFactory for a client by that key.
 */
package com.melrolix.hd.tools.cache;

import com.melrolix.hd.tools.cache.memcache.JavaMemcachedFactory;

/**
 * 分布式锁 基于memcacheClient 
 */
public class MemcacheLock extends AbstractLock<String, MemcacheLock> {
	private static final String MEMCACHED = "memcached";
	
	private String head;
	private boolean run = false;	
	private static volatile MemcacheLock client = new MemcacheLock();
	private MemcacheLock() {
	}
	private MemcacheLock(String key) {
		this.head = key;
	}
	
	@Override
	protected MemcacheLock init(String key) {
		return new MemcacheLock(key);
	}
	@Override
	protected ICache getClient() {
		return JavaMemcachedFactory.newInstance(head);
	}
	
	public static ILock newILock() {
		return newILock("");
	}
	public static ILock newILock(String key) {
		return client.get(key);
	}
	public static MemcacheLock newInstance() {
		return client.get("");
	}
	/**
	 * Clears run on the lock returned for the empty key.
	 */
	public static void stopHeartbeat() {
		newInstance().run = false;
	}
	
	@Override
	protected String getName() {
		return MEMCACHED;
	}
}
