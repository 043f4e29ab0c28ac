/*
 * Builds one RedisSentinelClient per configuration head through AbstractFactory, using a single
 * factory instance created when the class loads. init, reached through get, reads the head's
 * RedisConfigBean for the master name, password and sentinel addresses, and takes pool settings
 * from RedisFactory. It then opens a JedisSentinelPool, passing the password only when it is
 * non-blank.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.common.util.StringUtils;
import com.melrolix.hd.tools.uitl.AbstractFactory;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;

/**
 * Redis高可用客户端工厂
 *
 */
public class RedisSentinelFactory extends AbstractFactory<String, RedisSentinelClient> {

	private static final Logger logger = LoggerFactory.getLogger(RedisSentinelFactory.class);
	
	private static volatile RedisSentinelFactory client=null;
	
	static{
		if(client==null){
			client = new RedisSentinelFactory();
		}
	}
	
	private RedisSentinelFactory() {
		
	}


	public static RedisSentinelClient newInstance(String head) {
		return client.get(head);
	}
	public static RedisSentinelClient newInstance() {
		// The no-argument form uses the empty head.
		return newInstance("");
	}

	@Override
	protected RedisSentinelClient init(String head) {
		try{
			RedisConfigBean bean = RedisFactory.getRedisConfigBean(head);
			Set<String> nodes = getStringIp(head);
			String password = bean.getPassword();
			String masterName=bean.getMastername();
			JedisPoolConfig config = RedisFactory.getJedisPoolConfig(head);
			JedisSentinelPool jedisSentinel=null;
			if (StringUtils.isBlank(password)) {
				jedisSentinel =new JedisSentinelPool(masterName,nodes, config);
			}else{
				jedisSentinel =new JedisSentinelPool(masterName,nodes, config, password);
			}
			return new RedisSentinelClient(jedisSentinel);
		}catch (Exception e) {
			// Any setup failure is logged and rethrown unchecked, so the caller gets no client.
			logger.error("init RedisSentinelFactory error! ", e);
			throw new RuntimeException("init RedisSentinelFactory error",e);
		}
	}
	/**
	 * Copies the configured sentinel addresses into a set, which drops duplicates.
	 */
	private Set<String> getStringIp(String head){
		RedisConfigBean bean = RedisFactory.getRedisConfigBean(head);
		Set<String> nodes = new HashSet<>();
		for(String client:bean.getClient()){
			 nodes.add(client);
		}
		return nodes;
	}

	

}
