package com.melrolix.hd.tools.cache;

/**
 * The memcached client interface. 
 * <p>
 * 扩展后的memcached 客户端的接口.
 * 
 */
public interface IMemcachedClient extends ICache {
}
