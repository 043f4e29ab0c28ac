/*
 * Hands out cache clients by backend type through static methods only, and the class keeps no
 * state of its own. Each newCache overload compares the given EnumHDToolType with the supported
 * constants and delegates to the matching backend factory. The overloads without a type first read
 * it from HdToolProperties: the cache type for the lock caches, the counter type for the
 * DataSource one. A type with no branch, null included, ends in an IllegalArgumentException whose
 * message names the type.
 */
package com.melrolix.hd.tools.cache;

import com.dradetor.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.melrolix.hd.tools.cache.db.DBCounterFactory;
import com.melrolix.hd.tools.cache.memcache.JavaMemcachedFactory;
import com.melrolix.hd.tools.cache.redis.JedisFactory;
import com.melrolix.hd.tools.cache.redis.RedisFactory;
import com.melrolix.hd.tools.uitl.EnumHDToolType;
import com.melrolix.hd.tools.uitl.HdToolProperties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分布式缓存工厂类
 * <p>用于缓存、锁</p>
 * 
 */
public class CacheFactory {
	private final static Logger logger = LoggerFactory.getLogger(CacheFactory.class);
	protected final static String MEMCACHED_PROPERTY = "memcached";
	
	protected final static String MEMCACHED_JAVA = "memcached_java";
	
	protected final static String MEMCACHED_CLASS = "memcached.class";
	
	
	/**
	 * 返回IMemcachedClient 普通memcached客户端
	 * 
	 * @return IMemcachedClient
	 */
	public static IMemcachedClient newMemcachedClient() {
		// Always memcached, whatever type HdToolProperties holds.
		return JavaMemcachedFactory.newInstance();
	}


	/**
	 * 返回Redis客户端
	 * @return ICache
	 */
	public static ICache newRedisClient() {
		// Always built through JedisFactory, whereas newCache with REDIS goes through
		// RedisFactory, a different factory class.
		return JedisFactory.newInstance();
	}
	
	/**
	 * 兼容老client的方法；返回MemCachedClient
	 * 目前已支持redis Memcached
	 * */
	public static MemCachedClient newMemcachedClientByCompatible() {
		// DB or null reaches the throw below, since only MEMCACHED and REDIS have branches here.
		final EnumHDToolType type = HdToolProperties.getCacheType();
		if(EnumHDToolType.MEMCACHED == type){
			return JavaMemcachedFactory.newInstanceByCompatible();
		}else if(EnumHDToolType.REDIS == type) {
			return RedisFactory.newInstanceByCompatible();
		}
		throw new IllegalArgumentException(new StringBuilder(" Lock type is not support.")
											.append(" Support type is MEMCACHED, REDIS.")
											.append(" But type is ")
											.append(type)
											.toString());
	}
	
	/**
	 * 
	 * 返回新的分布式cache 根据类型返回对应的分布式缓存(LOCK)
	 * 
	 * @param type
	 * 			分布式缓存的类别
	 * 	MEMCACHED　　
	 *  REDIS
	 * @return ICache
	 */
	public static ICache newCache(EnumHDToolType type) {
		// Enum constants are compared by identity, so a null type matches neither branch and
		// throws instead of failing with a NullPointerException.
		if(EnumHDToolType.MEMCACHED == type){
			return JavaMemcachedFactory.newInstance();
		}else if(EnumHDToolType.REDIS == type) {
			return RedisFactory.getFactory();
		}
		throw new IllegalArgumentException(new StringBuilder(" Lock type is not support.")
											.append(" Support type is MEMCACHED, REDIS.")
											.append(" But type is ")
											.append(type)
											.toString());
	}
	
	/**
	 * 内部方法调用
	 * 获取调用方项目对应的缓存(lock)
	 */
	public final static ICache newCache() {
		return newCache(HdToolProperties.getCacheType());
	}

	/**
	 * 
	 * 使用自己逻辑的LOCK KEY(前缀)
	 * @param head
	 * 			自己需要使用锁的KEY
	 * @param type
	 * 			分布式缓存的类别
	 * 	MEMCACHED　　
	 *  REDIS
	 * @return ICache
	 */
	public static ICache newCache(EnumHDToolType type, String head) {
		if(EnumHDToolType.MEMCACHED == type){
			// head goes to the backend factory as the key prefix the caller chose; how it is
			// applied is up to that factory.
			return JavaMemcachedFactory.newInstance(head);
		}else if(EnumHDToolType.REDIS == type) {
			return RedisFactory.getFactory(head);
		}
		throw new IllegalArgumentException(new StringBuilder(" Lock type is not support.")
											.append(" Support type is MEMCACHED, REDIS.")
											.append(" But type is ")
											.append(type)
											.toString());
	}
	
	/**
	 * 
	 * 使用DB来做计数器
	 * @param dataSource 
	 * 			使用方的dataSource
	 * @param type
	 * 			计数器的类别
	 * 	DB　　
	 * @return ICache
	 */
	public static ICache newCache(EnumHDToolType type, DataSource dataSource) {
		// Only DB is accepted, so MEMCACHED or REDIS passed here throw even though the other
		// overloads support them.
		if(EnumHDToolType.DB == type){
			return DBCounterFactory.newInstance(dataSource);
		}
		throw new IllegalArgumentException(new StringBuilder(" hd-tools properties is not lock.counter support.")
											.append(" Support type is DB.")
											.append(" But type is ")
											.append(type)
											.toString());
	}
	
	/**
	 * 内部方法调用
	 * 
	 * @param head 锁的TOKEN
	 * @return ICache
	 */
	public final static ICache newCache(String head) {
		// Reads the cache type, not the counter type, so the properties decide between memcached
		// and redis.
		return newCache(HdToolProperties.getCacheType(), head);
	}

	/**
	 * 
	 * 使用自己当前的DB来做计数器
	 * @param dataSource 使用方的dataSource
	 * @return ICache
	 */
	public static ICache newCache(DataSource dataSource) {
		// Uses the counter type, so the properties must name DB or this call throws.
		return newCache(HdToolProperties.getCounterType(), dataSource);
	}
}
