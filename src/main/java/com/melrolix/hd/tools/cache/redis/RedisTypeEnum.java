package com.melrolix.hd.tools.cache.redis;

/**
 * The values of redis.type that choose a client other than the sharded one.
 */
public enum RedisTypeEnum {

  CLUSTER("cluster"), SENTINEL("sentinel");

  private final String name;

  private RedisTypeEnum(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
