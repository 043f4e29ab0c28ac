/*
 * Builds RedisClusterClient instances for a named configuration head. The static newInstance
 * methods delegate to the get inherited from AbstractFactory, on a single factory created when the
 * class loads. init reads the head's node list, timeouts, redirection limit, password and pool
 * settings from RedisFactory and opens a JedisCluster with them, using the password constructor
 * only when a password is set. Any failure during building is logged and rethrown as a
 * RuntimeException.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.hd.tools.uitl.AbstractFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

public class RedisClusterFactory extends AbstractFactory<String, RedisClusterClient>{
	
	private static final Logger logger = LoggerFactory.getLogger(RedisClusterFactory.class);
	
	
	/**
	 * Assigned once in the static block below, so it is set before any newInstance call can run.
	 */
	private static volatile RedisClusterFactory client=null;
	
	static {
		if(client==null){
			client=new RedisClusterFactory();
		}
	}
	
	/**
	 * The constructor is private, so the static field holds the only instance.
	 */
	private RedisClusterFactory(){
	}
	
	public static RedisClusterClient newInstance(String head){
		return client.get(head);
	}
	
	public static RedisClusterClient newInstance(){
		return newInstance("");
	}
	
	@Override
	protected RedisClusterClient init(String head) {
        try {
            RedisConfigBean bean = RedisFactory.getRedisConfigBean(head);
            Set<HostAndPort> jedisClusterNodes = this.getStringIp(head);

            String password =bean.getPassword();
            int connTimeout = bean.getConnTimeout();
            int readTimeout = bean.getReadTimeout();
            int maxredirections = bean.getMaxredirections();
            JedisPoolConfig config = RedisFactory.getJedisPoolConfig(head);
            JedisCluster jedisCluster = null;
            // Blank means null, empty or whitespace only, so a whitespace-only password connects
            // without one.
            if (StringUtils.isBlank(password)) {
                jedisCluster=new JedisCluster(jedisClusterNodes, connTimeout, readTimeout, maxredirections, config);
            } else {
                jedisCluster=new JedisCluster(jedisClusterNodes, connTimeout, readTimeout, maxredirections, password, config);
            }
            return new RedisClusterClient(jedisCluster);
        } catch (Exception e) {
            logger.error("init RedisClusterFactory error! ",e);
            throw new RuntimeException("init RedisClusterFactory error",e);
        }
	}

    /**
     * Each configured entry is split on ':' into host and port. An entry without a colon throws
     * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException; init
     * turns both into a RuntimeException.
     */
    private Set<HostAndPort> getStringIp(String head) {
        RedisConfigBean bean = RedisFactory.getRedisConfigBean(head);
        Set<HostAndPort> jedisClusterNodes = new HashSet<>();
        String[] clients = bean.getClient();
        for (String client : clients) {
            String[] split = client.split(":");
            jedisClusterNodes.add(new HostAndPort(split[0],Integer.valueOf(split[1])));
        }
        return jedisClusterNodes;
    }
}
