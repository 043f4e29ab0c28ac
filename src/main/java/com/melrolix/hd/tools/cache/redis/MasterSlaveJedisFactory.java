/*
 * Builds one shared MasterSlaveJedisClient from the "redis" section of GlobalConfig. On the first
 * call, newInstance runs init. init joins the comma-separated address list from getStringIp and
 * the pool settings from getJedisPoolConfig into a RedisManager. Later calls return the stored
 * instance.
 */
package com.melrolix.hd.tools.cache.redis;

import com.melrolix.common.config.GlobalConfig;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;

public class MasterSlaveJedisFactory {

    private static final Logger logger = LoggerFactory.getLogger(MasterSlaveJedisFactory.class);
    private static volatile MasterSlaveJedisClient client = null;
    private static final String REDIS = "redis" ;

    /**
     * Returns the stored client, calling init only while the static field is still null.
     */
    public static MasterSlaveJedisClient newInstance() {
        if (client == null) {
            if (client == null) {
                init();
            }
        }
        return client;
    }

    private static void init() {
        client = new MasterSlaveJedisClient(new RedisManager(getStringIp(), getJedisPoolConfig()));
    }

    /**
     * redis.master and redis.cluster hold names of other properties whose values are the
     * addresses. With master "m1" and cluster "m1,s1", the result is the value of m1, then the
     * value of s1, joined by a comma.
     */
    private static String getStringIp() {

            String master = GlobalConfig.getProperty(REDIS, "redis.master");

            String cluster = GlobalConfig.getProperty(REDIS, "redis.cluster");
            StringBuffer sb = new StringBuffer();
            if(StringUtils.isNotBlank(master)){
                String mas = GlobalConfig.getProperty(REDIS, master);
                sb.append(mas);
                sb.append(",");
                String[] services = cluster.split(",");
                for (String service : services) {
                    // The master's name is skipped here because its address was already appended
                    // first.
                    if(!service.equals(master)){
                        String clu = GlobalConfig.getProperty(REDIS, service);
                        sb.append(clu + ",");
                    }
                }
            }else{
                String[] services = cluster.split(",");
                for (String service : services) {
                    String clu = GlobalConfig.getProperty(REDIS, service);
                    sb.append(clu + ",");
                }
            }
            String str = sb.toString();
            // Every append ends with a comma, so the last character is dropped.
            return str.substring(0, str.length() - 1);

    }

    /**
     * 获取配置池配置
     * 
     * @return
     */
    private static JedisPoolConfig getJedisPoolConfig() {
        // Idle-connection bounds, eviction time and connection testing all come from the same
        // redis section.
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMinIdle(GlobalConfig.getIntegerProperty(REDIS, "redis.socket.min.conncect"));
        config.setMaxIdle(GlobalConfig.getIntegerProperty(REDIS, "redis.socket.max.conncect"));
        config.setMinEvictableIdleTimeMillis(GlobalConfig.getIntegerProperty(REDIS,
                "redis.socket.minEvictable.timeout"));
        config.setTestOnBorrow(GlobalConfig.getBooleanProperty(REDIS, "redis.socket.testOnBorrow"));
        config.setTestWhileIdle(GlobalConfig.getBooleanProperty(REDIS, "redis.socket.setTestWhileIdle"));
        return config;
    }

}
