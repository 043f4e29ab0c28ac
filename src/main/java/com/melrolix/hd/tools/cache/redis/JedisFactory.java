/*
 * Holds the pool setup for Redis. getJedisPoolConfig fills a JedisPoolConfig with idle counts, an
 * eviction time and borrow/idle testing, all read from the redis group of GlobalConfig.
 * newInstance throws UnsupportedOperationException and points callers to the cache and lock
 * factories.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.common.config.GlobalConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;

public class JedisFactory {

	private static final Logger logger = LoggerFactory
			.getLogger(JedisFactory.class);

	private static volatile JedisClient client = null;

	private static final String REDIS = "redis";

	public static JedisClient newInstance() {
		throw new UnsupportedOperationException("no supported, please use ICache cache = CacheFactory.newCache() or ILock lock = LockFactory.newLock()"); 
	}

	private static void init() {

	}

	/**
	 * The properties are looked up each time this runs; the minEvictable.timeout value feeds a
	 * millisecond setting.
	 */
	private static JedisPoolConfig getJedisPoolConfig() {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMinIdle(GlobalConfig.getIntegerProperty(REDIS,
				"redis.socket.min.conncect"));
		config.setMaxIdle(GlobalConfig.getIntegerProperty(REDIS,
				"redis.socket.max.conncect"));
		config.setMinEvictableIdleTimeMillis(GlobalConfig.getIntegerProperty(
				REDIS, "redis.socket.minEvictable.timeout"));
		config.setTestOnBorrow(GlobalConfig.getBooleanProperty(REDIS,
				"redis.socket.testOnBorrow"));
		config.setTestWhileIdle(GlobalConfig.getBooleanProperty(REDIS,
				"redis.socket.setTestWhileIdle"));
		return config;
	}


}
