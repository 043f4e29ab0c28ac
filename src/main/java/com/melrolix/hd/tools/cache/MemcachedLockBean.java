/*
 * Plain holder pairing a lock key with two Long times, lockTime and loseTime, set by the
 * constructor or the setters; it has no behavior of its own.
 */
package com.melrolix.hd.tools.cache;

class MemcachedLockBean {
	
	public MemcachedLockBean(String key, Long lockTime, Long loseTime) {
		this.lockkey = key;
		this.lockTime = lockTime;
		this.loseTime = loseTime;
	}

	private String lockkey;
	private Long lockTime;
	private Long loseTime;
	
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

}
