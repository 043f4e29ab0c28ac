/*
 * Holds one group of Redis settings as plain fields, each with a getter and a setter. Nothing is
 * checked, converted or derived here, so a caller reads back exactly what was set. A field that is
 * never set keeps the Java default: 0 for each int, false for each boolean, and null for the
 * Strings and the client array.
 */
package com.melrolix.hd.tools.cache.redis;

/**
 * One redis setting group, read by RedisFactory from redis.properties under a head.
 */
public class RedisConfigBean {

  private String name;
  private String type;
  private String cluster;
  /**
   * getClient returns this same array, and setClient keeps the caller's array, so a change made to
   * either array shows through the other.
   */
  private String[] client;
  private String password;
  private String mastername;
  /**
   * The timeouts and counts are stored as given, with no check on sign or unit, so 0 or a negative
   * value passes through unchanged.
   */
  private int connTimeout;
  private int readTimeout;
  /**
   * initConncect, minConncect and maxConncect are not compared with each other here, so a minimum
   * above the maximum is kept as it stands.
   */
  private int initConncect;
  private int minConncect;
  private int maxConncect;
  private int maxwaitTimeout;
  private int minEvictableTimeout;
  private int maxredirections;
  /**
   * Both flags read false until a setter is called.
   */
  private boolean testOnBorrow;
  private boolean testWhileIdle;
  /**
   * These two are plain ints, so a millisecond value above Integer.MAX_VALUE (about 24.8 days)
   * cannot be held.
   */
  private int softMinEvictableIdleTimeMillis;
  private int timeBetweenEvictionRunsMillis;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getCluster() {
    return cluster;
  }

  public void setCluster(String cluster) {
    this.cluster = cluster;
  }

  public String[] getClient() {
    return client;
  }

  public void setClient(String[] client) {
    this.client = client;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getMastername() {
    return mastername;
  }

  public void setMastername(String mastername) {
    this.mastername = mastername;
  }

  public int getConnTimeout() {
    return connTimeout;
  }

  public void setConnTimeout(int connTimeout) {
    this.connTimeout = connTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public int getInitConncect() {
    return initConncect;
  }

  public void setInitConncect(int initConncect) {
    this.initConncect = initConncect;
  }

  public int getMinConncect() {
    return minConncect;
  }

  public void setMinConncect(int minConncect) {
    this.minConncect = minConncect;
  }

  public int getMaxConncect() {
    return maxConncect;
  }

  public void setMaxConncect(int maxConncect) {
    this.maxConncect = maxConncect;
  }

  public int getMaxwaitTimeout() {
    return maxwaitTimeout;
  }

  public void setMaxwaitTimeout(int maxwaitTimeout) {
    this.maxwaitTimeout = maxwaitTimeout;
  }

  public int getMinEvictableTimeout() {
    return minEvictableTimeout;
  }

  public void setMinEvictableTimeout(int minEvictableTimeout) {
    this.minEvictableTimeout = minEvictableTimeout;
  }

  public int getMaxredirections() {
    return maxredirections;
  }

  public void setMaxredirections(int maxredirections) {
    this.maxredirections = maxredirections;
  }

  public boolean isTestOnBorrow() {
    return testOnBorrow;
  }

  public void setTestOnBorrow(boolean testOnBorrow) {
    this.testOnBorrow = testOnBorrow;
  }

  public boolean isTestWhileIdle() {
    return testWhileIdle;
  }

  public void setTestWhileIdle(boolean testWhileIdle) {
    this.testWhileIdle = testWhileIdle;
  }

  public int getSoftMinEvictableIdleTimeMillis() {
    return softMinEvictableIdleTimeMillis;
  }

  public void setSoftMinEvictableIdleTimeMillis(int softMinEvictableIdleTimeMillis) {
    this.softMinEvictableIdleTimeMillis = softMinEvictableIdleTimeMillis;
  }

  public int getTimeBetweenEvictionRunsMillis() {
    return timeBetweenEvictionRunsMillis;
  }

  public void setTimeBetweenEvictionRunsMillis(int timeBetweenEvictionRunsMillis) {
    this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
  }
}
