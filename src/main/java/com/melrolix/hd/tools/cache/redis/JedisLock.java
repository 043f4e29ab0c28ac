/*
 * Supplies Redis-backed locks. A shared instance created in the static block passes newILock's
 * head to AbstractLock.get. init builds a JedisLock bound to that head, and getClient resolves the
 * ICache for that head through RedisFactory.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.hd.tools.cache.AbstractLock;
import com.melrolix.hd.tools.cache.ICache;
import com.melrolix.hd.tools.cache.ILock;

public class JedisLock extends AbstractLock<String,JedisLock> {
	
	private static volatile JedisLock jedisLock = null;
	
	private static final String REDIS = "redis";

	private static volatile JedisLock client = null;
	
	private String head;
		
	
	static{
		if (client == null) {
			client = new JedisLock();
		}
	}
	
	protected JedisLock(){
		
	}
	
	private JedisLock(String head) {
		this.head = head;
	}
	

	@Override
	protected JedisLock init(String k) {		
		return new JedisLock(k);
	}
	
	public static ILock newILock(String head){
		return client.get(head);
	}
	
	public static ILock newILock(){
		return newILock("");
	}

	@Override
	protected ICache getClient() {
		return RedisFactory.getFactory(head);
	}

	@Override
	protected String getName() {
		return REDIS;
	}

}
