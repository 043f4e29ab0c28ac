/*
 * Holds one in-memory lock entry: the key, lockTime as the moment of acquisition in milliseconds,
 * and loseTime as its lifetime in milliseconds. The cleanup thread drops the entry once lockTime
 * plus loseTime has passed, and a loseTime of 0 or below never expires.
 */
package com.melrolix.hd.tools.cache.jdk;

/**
 * Native Java Bean
 */

class NativeJavaBean {
    private String lockkey;
    private Long lockTime;
    private Long loseTime;

    public NativeJavaBean(String lockkey, Long lockTime, Long loseTime) {
        this.lockkey = lockkey;
        this.lockTime = lockTime;
        this.loseTime = loseTime;
    }

    public String getLockkey() {
        return lockkey;
    }

    public void setLockkey(String lockkey) {
        this.lockkey = lockkey;
    }

    public Long getLockTime() {
        return lockTime;
    }

    public void setLockTime(Long lockTime) {
        this.lockTime = lockTime;
    }

    public Long getLoseTime() {
        return loseTime;
    }

    public void setLoseTime(Long loseTime) {
        this.loseTime = loseTime;
    }

    public String toString() {
        return "lockkey=" + lockkey + ", lockTime=" + lockTime + ", loseTime=" + loseTime;
    }
}
