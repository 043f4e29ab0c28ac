/*
 * Sends single Redis commands through one JedisPool that points at the first host:port of the
 * address list. Each public method wraps one Jedis call in a lambda and passes it to execute.
 * execute borrows a connection, runs the call and always gives the connection back. The other
 * addresses in the list are never read here, so every read and write goes to that one server.
 */
package com.melrolix.hd.tools.cache.redis;

import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Runs the commands of MasterSlaveJedisClient on pooled connections to the master. It is built
 * from "host:port,host:port,...", whose first entry is the master; the others are its replicas,
 * which follow the master by Redis replication.
 */
class RedisManager {

    /**
     * The only pool; it is created once in the constructor and shared by every command.
     */
    private final JedisPool master;

    RedisManager(String ips, JedisPoolConfig config) {
        String[] hostPort = ips.split(",")[0].trim().split(":");
        master = new JedisPool(config, hostPort[0], Integer.parseInt(hostPort[1]));
    }

    /**
     * Lets each command be a lambda over a borrowed Jedis, so the borrow-and-return logic is
     * written only in execute.
     */
    private interface Command<T> {
        T run(Jedis jedis);
    }

    private <T> T execute(Command<T> command) {
        // Blocks or fails according to the pool config when every connection is in use.
        Jedis jedis = master.getResource();
        try {
            return command.run(jedis);
        } finally {
            // On a pooled Jedis, close returns the connection to the pool rather than ending it.
            // Because it sits in finally, the connection also goes back when the command throws,
            // so failed calls do not drain the pool.
            jedis.close();
        }
    }

    public boolean exists(final String key) {
        return execute(j -> j.exists(key));
    }

    public long del(final String key) {
        return execute(j -> j.del(key));
    }

    public long expire(final String key, final int seconds) {
        return execute(j -> j.expire(key, seconds));
    }

    public long expire(final byte[] key, final int seconds) {
        return execute(j -> j.expire(key, seconds));
    }

    public Long ttl(final String key) {
        return execute(j -> j.ttl(key));
    }

    /**
     * Redis SETNX answers 1 when it stored the value and 0 when the key already existed.
     */
    public long setnx(final String key, final String value) {
        return execute(j -> j.setnx(key, value));
    }

    public long setnx(final byte[] key, final byte[] value) {
        return execute(j -> j.setnx(key, value));
    }

    public String set(final String key, final String value) {
        return execute(j -> j.set(key, value));
    }

    public String set(final byte[] key, final byte[] value) {
        return execute(j -> j.set(key, value));
    }

    public String get(final String key) {
        return execute(j -> j.get(key));
    }

    public byte[] get(final byte[] key) {
        return execute(j -> j.get(key));
    }

    public long incrBy(final String key, final long inc) {
        return execute(j -> j.incrBy(key, inc));
    }

    public long decrBy(final String key, final long inc) {
        return execute(j -> j.decrBy(key, inc));
    }

    public long hset(final byte[] key, final byte[] field, final byte[] value) {
        return execute(j -> j.hset(key, field, value));
    }

    public long hsetnx(final byte[] key, final byte[] field, final byte[] value) {
        return execute(j -> j.hsetnx(key, field, value));
    }

    public byte[] hget(final byte[] key, final byte[] field) {
        return execute(j -> j.hget(key, field));
    }

    public boolean hexists(final byte[] key, final byte[] field) {
        return execute(j -> j.hexists(key, field));
    }

    public Long hlen(final byte[] key) {
        return execute(j -> j.hlen(key));
    }

    public long hdel(final byte[] key, final byte[] field) {
        return execute(j -> j.hdel(key, field));
    }

    public Set<byte[]> hkeys(final byte[] key) {
        return execute(j -> j.hkeys(key));
    }

    public Map<byte[], byte[]> hgetAll(final byte[] key) {
        return execute(j -> j.hgetAll(key));
    }

    public long lpush(final byte[] key, final byte[] value) {
        return execute(j -> j.lpush(key, value));
    }

    public long rpush(final byte[] key, final byte[] value) {
        return execute(j -> j.rpush(key, value));
    }

    /**
     * Redis answers nil for an empty or missing list, and that comes back here as null.
     */
    public byte[] lpop(final byte[] key) {
        return execute(j -> j.lpop(key));
    }

    public byte[] rpop(final byte[] key) {
        return execute(j -> j.rpop(key));
    }

    public Long llen(final byte[] key) {
        return execute(j -> j.llen(key));
    }

    public long sadd(final byte[] key, final byte[] value) {
        return execute(j -> j.sadd(key, value));
    }

    public byte[] spop(final byte[] key) {
        return execute(j -> j.spop(key));
    }
}
