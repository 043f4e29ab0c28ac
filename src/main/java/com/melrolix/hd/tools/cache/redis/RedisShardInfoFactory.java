/*
 * Hands out RedisShardInfoClient instances by cache name from one singleton factory. init reads
 * the shard list and password through RedisFactory.getRedisConfigBean and the pool settings
 * through getJedisPoolConfig, then wraps them in one new ShardedJedisPool. Any failure is logged
 * and rethrown as a RuntimeException.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.hd.tools.uitl.AbstractFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

/**
 * redisClient 工厂(对外), 内部私有一个生成cache的工厂，按照不同的cacheName 生成不同的client
 * 
 */
public class RedisShardInfoFactory extends AbstractFactory<String, RedisShardInfoClient> {

	private static final Logger logger = LoggerFactory.getLogger(RedisShardInfoFactory.class);

	private static volatile RedisShardInfoFactory client = null;

	private RedisShardInfoFactory() {}

	public static RedisShardInfoClient newInstance(String cacheName) {
		return client.get(cacheName);
	}

	public static RedisShardInfoClient newInstance(){
		// The empty string selects the default configuration name.
		return newInstance("");
	}

	static {
		if (client == null) {
			client = new RedisShardInfoFactory();
		}
	}

	@Override
	protected RedisShardInfoClient init(String head){
		try {

			List<JedisShardInfo> shardInfoList = getStringIp(head);
			JedisPoolConfig config = RedisFactory.getJedisPoolConfig(head);
			ShardedJedisPool jedisPool = new ShardedJedisPool(config,shardInfoList);
			return new RedisShardInfoClient(jedisPool);
		} catch (Exception e) {
			logger.error("init RedisShardInfoFactory error! ", e);
			throw new RuntimeException("init RedisShardInfoFactory error", e);
		}
	}


	private  List<JedisShardInfo> getStringIp(String head) {
		RedisConfigBean bean = RedisFactory.getRedisConfigBean(head);
		List<JedisShardInfo> shardInfoList = new ArrayList<>();
		String [] services = bean.getClient();
		String password = bean.getPassword();
		JedisShardInfo info = null;
		for (String service:services){
			// An entry such as "cache1:6380" gives host cache1 and port 6380; an entry with no
			// colon or a non-numeric port throws, which init's catch turns into a
			// RuntimeException.
			String[] ipPort =service.split(":");
			info=new JedisShardInfo(ipPort[0],Integer.valueOf(ipPort[1]));
			// The same password is set on every shard, and a blank password leaves none set.
			if(StringUtils.isNotBlank(password)){
				info.setPassword(password);
			}
			shardInfoList.add(info);
		}
		return shardInfoList;
	}
}
