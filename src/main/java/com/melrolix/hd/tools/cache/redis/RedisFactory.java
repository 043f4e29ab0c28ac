/*
 * Resolves Redis settings for an optional configuration head and returns a client or queue for the
 * deployment type those settings name. Each public entry point fetches a RedisConfigBean through
 * the single instance's inherited get, whose init override builds the bean from the "redis"
 * properties group. The bean's type then picks the cluster, sentinel or shard factory. The same
 * bean also feeds the Jedis pool limits and timeouts.
 */
package com.melrolix.hd.tools.cache.redis;

import com.dradetor.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.queue.IQueue;
import com.melrolix.hd.tools.uitl.AbstractFactory;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.JedisPoolConfig;

public class RedisFactory extends AbstractFactory<String, RedisConfigBean> {

	/**
	 * Set once in the static initializer, so it is non-null before any static method here can run.
	 */
	private static volatile RedisFactory client = null;

	private RedisFactory() {
	}

	static {
		if (client == null) { // 不加锁的完成单例
			client = new RedisFactory();
		}
	}

	/**
	 * 兼容老的版本
	 */
	public static MemCachedClient newInstanceByCompatible() {
		// Always reads the unprefixed keys; there is no head argument here.
		String configHead = "";
		String redisType = getRedisConfigBean(configHead).getType();
		MemCachedClient client = null;
		// Any type other than the cluster or sentinel name, including null, falls through to the
		// shard factory.
		if (RedisTypeEnum.CLUSTER.getName().equals(redisType)) {
			client = RedisClusterFactory.newInstance(configHead);
		} else if (RedisTypeEnum.SENTINEL.getName().equals(redisType)) {
			client = RedisSentinelFactory.newInstance(configHead);
		} else {
			client = RedisShardInfoFactory.newInstance(configHead);
		}
		return client;
	}

	public static IJedisClient getFactory() {
		return getFactory(null);
	}

	public static IQueue getQueueFactory() {
		return getQueueFactory(null);
	}

	public static IJedisClient getFactory(String head) {
		// Null and blank heads both become "", which later yields an empty key prefix.
		String configHead = StringUtils.isBlank(head) ? "" : head;
		// Example: head "order" makes every lookup use keys like "order_redis.type".
		String redisType = getRedisConfigBean(configHead).getType();
		IJedisClient client = null;
		if (RedisTypeEnum.CLUSTER.getName().equals(redisType)) {
			client = RedisClusterFactory.newInstance(configHead);
		} else if (RedisTypeEnum.SENTINEL.getName().equals(redisType)) {
			client = RedisSentinelFactory.newInstance(configHead);
		} else {
			client = RedisShardInfoFactory.newInstance(configHead);
		}
		return client;
	}

	public static IQueue getQueueFactory(String head) {
		// Same selection as getFactory, but the result is typed as a queue, so each factory's
		// instance must also implement IQueue.
		String configHead = StringUtils.isBlank(head) ? "" : head;
		String redisType = getRedisConfigBean(configHead).getType();
		IQueue queue = null;
		if (RedisTypeEnum.CLUSTER.getName().equals(redisType)) {
			queue = RedisClusterFactory.newInstance(configHead);
		} else if (RedisTypeEnum.SENTINEL.getName().equals(redisType)) {
			queue = RedisSentinelFactory.newInstance(configHead);
		} else {
			queue = RedisShardInfoFactory.newInstance(configHead);
		}
		return queue;
	}

	/**
	 * The head is passed on as given and is not normalised to "" as in getFactory.
	 */
	public static JedisPoolConfig getJedisPoolConfig(String head) {
		JedisPoolConfig config = new JedisPoolConfig();
		RedisConfigBean bean = getRedisConfigBean(head);
		// The minimum idle count comes from the init setting and the maximum idle count from the
		// min setting.
		config.setMinIdle(bean.getInitConncect());
		config.setMaxIdle(bean.getMinConncect());
		config.setMinEvictableIdleTimeMillis(bean.getMinEvictableTimeout());
		config.setTestOnBorrow(bean.isTestOnBorrow());
		config.setTestWhileIdle(bean.isTestWhileIdle());
		// 一个连接最大超时时长
		config.setMaxWaitMillis(bean.getMaxwaitTimeout());
		// 最大连接数
		config.setMaxTotal(bean.getMaxConncect());
		config.setSoftMinEvictableIdleTimeMillis(bean.getSoftMinEvictableIdleTimeMillis());
		config.setTimeBetweenEvictionRunsMillis(bean.getTimeBetweenEvictionRunsMillis());
		return config;
	}

	public static RedisConfigBean getRedisConfigBean(String head) {
		return client.get(head);
	}

	@Override
	protected RedisConfigBean init(String k) {
		return getRedisConfigBeanFromProperties(k);
	}

	private RedisConfigBean getRedisConfigBeanFromProperties(String head) {

		// The underscore separates the head from the key, so "order" gives
		// "order_redis.socket.max.conncect".
		String prefix = StringUtils.isBlank(head) ? "" : head + "_";

		RedisConfigBean bean = new RedisConfigBean();
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value, so each
		// numeric key read this way is required.
		bean.setConnTimeout(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.connect.timeout")));
		bean.setInitConncect(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.init.conncect")));
		bean.setMastername(
				GlobalConfig.getProperty("redis", prefix + "redis.cluster.mastername"));
		bean.setMaxConncect(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.max.conncect")));
		bean.setMaxredirections(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.cluster.maxredirections")));
		bean.setMaxwaitTimeout(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.maxwait.timeout")));
		bean.setMinConncect(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.min.conncect")));
		bean.setMinEvictableTimeout(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.minEvictable.timeout")));
		// The name keeps the trailing underscore, or is "" when there is no head.
		bean.setName(prefix);
		bean.setPassword(
				GlobalConfig.getProperty("redis", prefix + "redis.cluster.password"));
		bean.setReadTimeout(Integer.parseInt(GlobalConfig.getProperty("redis",
				prefix + "redis.socket.read.timeout")));
		bean.setTestOnBorrow(GlobalConfig.getBooleanProperty("redis",
				prefix + "redis.socket.testOnBorrow"));
		bean.setTestWhileIdle(GlobalConfig.getBooleanProperty("redis",
				prefix + "redis.socket.setTestWhileIdle"));
		bean.setType(GlobalConfig.getProperty("redis", prefix + "redis.type"));
		bean.setCluster(GlobalConfig.getProperty("redis", prefix + "redis.cluster"));

		// 默认30000毫秒
		Integer timeMills = GlobalConfig.getIntegerProperty("redis",
				prefix + "redis.socket.softMinEvictableIdleTimeMillis");
		// The integer lookup can return null, so this key is optional and defaults to 30000 ms.
		bean.setSoftMinEvictableIdleTimeMillis(timeMills == null ? 30000 : timeMills);

		Integer evictionRun = GlobalConfig.getIntegerProperty("redis",
				prefix + "redis.socket.timeBetweenEvictionRunsMillis");
		bean.setTimeBetweenEvictionRunsMillis(evictionRun == null ? 30000 : evictionRun);

		// The cluster value must be non-null; each comma-separated entry is itself a property key.
		// Example: "a,b" reads keys a and b into a two-element array.
		final String[] services = bean.getCluster().split(",");
		String[] clients = new String[services.length];
		for (int i = 0; i < services.length; i++) {
			clients[i] = GlobalConfig.getProperty("redis", services[i]);
		}
		bean.setClient(clients);

		return bean;
	}
}
