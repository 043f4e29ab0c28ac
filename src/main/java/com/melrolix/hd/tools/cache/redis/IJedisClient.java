package com.melrolix.hd.tools.cache.redis;

import com.melrolix.hd.tools.cache.ICache;
import com.melrolix.hd.tools.queue.IQueue;

import java.util.Map;
import java.util.Set;

public interface IJedisClient extends ICache, IQueue {
	/**
	 * Raw option tokens for SET. NX writes only if the key is absent, XX only if present, EX takes
	 * seconds and PX milliseconds.
	 */
	public static final byte[] NX = { 'N', 'X' };
	public static final byte[] XX = { 'X', 'X' };
	public static final byte[] EX = { 'E', 'X' };
	public static final byte[] PX = { 'P', 'X' };
	/**
	 * Status reply Redis sends for a successful SET. Writers compare against it to decide success.
	 */
	public static final String OK = "OK";
	// redis hash operator
	// 插入或更新
	public boolean hset(String key, String field, Object obj) throws Exception;

	// 插入
	public boolean hadd(String key, String field, Object obj) throws Exception;
	
	/**
	 * Value of one field of the hash at key.
	 */
	public Object hget(String key, String field) throws Exception;
	// 是否存在
	public boolean hexists(String key, String field) throws Exception;
	//redis方式: hlen
	public Long hlen(String key) throws Exception;
	// 删除
	public boolean hdel(String key, String field) throws Exception;
	//获取key 下所有的 filed
	public Set<String> hkeys(String key) throws Exception;
	//获取key 下所有的 filed 和value
	public Map<String, Object> hgetall(String key) throws Exception;
	
	
	// redis list operator，可模拟mc queue
	// 左插入队列
	public boolean llpush(String key, Object obj) throws Exception;
	// 右插入队列
	public boolean lrpush(String key, Object obj) throws Exception;
	// 左pop对象
	public Object llpop(String key) throws Exception;
    //范围读取,对应redis 指令为lrange KEY START STOP	
	public Object lrange(String key,long start,long end) throws Exception;
	// 右pop对象
	public Object lrpop(String key) throws Exception;

	/**
	 * Number of elements in the list at key.
	 */
	public Long llen(String key) throws Exception;

	// redis set operator
	// 添加元素
	public boolean sadd(String key, Object obj) throws Exception;

	// 随机删除并返回元素
	public Object spop(String key) throws Exception;

	// 返回key过期的时间，秒为单位
	public Long keyTtl(String key);
	// 返回key过期的时间，毫秒为单位
		public Long keyPTtl(String key);
	// 给一个keyTtl设置过期时间，秒为单位
	public boolean keyExpire(String key, int seconds) throws Exception;
}
