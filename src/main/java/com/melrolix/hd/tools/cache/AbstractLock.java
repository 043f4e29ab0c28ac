/*
 * Implements a try-lock on top of an ICache supplied by a subclass through getClient(): a lock
 * counts as held while its key exists in the cache. Each public getLock and getLockTimeout
 * overload checks its numeric arguments and then passes into getPrivateLock. That method polls up
 * to loopNum times and creates the key through initStoreKey when it is absent and creation is
 * allowed. releaseLock and deleteLock remove the key. Cache failures are logged with the
 * subclass's getName() and reported as false; only the argument checks throw.
 */
package com.melrolix.hd.tools.cache;

import com.melrolix.hd.tools.uitl.AbstractFactory;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLock<K, V> extends AbstractFactory<K, V>
	implements ILock {

	private final static Logger logger = LoggerFactory
			.getLogger(AbstractLock.class);
	/**
	 * Value written into each lock key; nothing in this class reads it back, because the key's
	 * presence alone marks the lock as held.
	 */
	private final long LOCK_INIT = 1000;

	protected AbstractLock() {
	}

	/**
	 * @deprecated 不做任何操作，直接返回true <strong>建议使用getLockTimeout()</strong>
	 * */

	@Deprecated
	public boolean storeLock(String key) {
		// Neither touches the cache nor looks at the key, so true here does not mean a lock is
		// held.
		return true;
	}

	/**
	 * @deprecated 获取锁如果获取不到数据直接返回false <strong>建议使用getLockTimeout()</strong>
	 * createFlag true 获取不到的话，创建锁
	 * */
	
	@Deprecated
	public boolean getLock(String key, boolean createFlag) {
		// Makes one attempt with no sleep, and passes timeout -1 so initStoreKey stores the key
		// without an expiry; the key is created only when createFlag is true.
		return getPrivateLock(key, createFlag, false, 1, 0, -1);
	}

	/**
	 * getLock()方法的扩充
	 * @param key 锁key，需全局唯一
	 * @param timeout 锁的过期时间，设置锁的生命周期<strong> 注意:timeout是相对当前时间的毫秒数</strong>
	 * 
	 * */
	public boolean getLockTimeout(String key, boolean createFlag, long timeout) {
		// Zero passes this check and then behaves like no expiry, because initStoreKey sets one
		// only when timeout is greater than zero.
		if (timeout < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Timeout is [")
							.append(timeout)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		return getPrivateLock(key, createFlag, false, 1, 0, timeout);
	}

	/**
	 * @deprecated 获取锁如果获取不到数据直接返回false <strong>建议使用getLockTimeout()</strong>
	 * */
	@Deprecated
	public boolean getLock(String key) {
		// lockFlag true makes this overload create the absent key without any createFlag, unlike
		// getLock(key, false).
		return getPrivateLock(key, false, true, 1, 0, -1);
	}

	/**
	 * getLock()方法的扩充
	 * @param key 锁key，需全局唯一
	 * @param timeout 锁的过期时间，设置锁的生命周期<strong> 注意:timeout是相对当前时间的毫秒数</strong>
	 * */
	public boolean getLockTimeout(String key, long timeout) {
		if (timeout < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Timeout is [")
							.append(timeout)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		return getPrivateLock(key, false, true, 1, 0, timeout);
	}

	/**
	 * @deprecated 建议使用getLockTimeout()
	 * createFlag true 获取不到的话，创建锁
	 * */
	@Deprecated
	public boolean getLock(String key, boolean createFlag, long loopNum,
			long sleepTime) {
		if (loopNum <= 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [").append(key).append("] Loop Number is [")
							.append(loopNum)
							.append("] but is must greater than zero. ")
							.toString());
		if (sleepTime < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Sleep time is [")
							.append(sleepTime)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		return getPrivateLock(key, createFlag, false, loopNum, sleepTime, -1);
	}

	/**
	 * getLock()方法的扩充
	 * @param key 锁key，需全局唯一
	 * @param timeout 锁的过期时间，设置锁的生命周期<strong> 注意:timeout是相对当前时间的毫秒数</strong>
	 * */
	public boolean getLockTimeout(String key, boolean createFlag,
			long loopNum, long sleepTime, long timeout) {
		if (loopNum <= 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [").append(key).append("] Loop Number is [")
							.append(loopNum)
							.append("] but is must greater than zero. ")
							.toString());
		if (sleepTime < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Sleep time is [")
							.append(sleepTime)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		if (timeout < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Timeout is [")
							.append(timeout)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		return getPrivateLock(key, createFlag, false, loopNum, sleepTime,
				timeout);
	}
	
	/**
	 * @deprecated 建议使用getLockTimeout()
	 * loopNum 轮训次数
	 * sleepTime 睡眠时间
	 * 找不到直接创建
	 * */
	@Deprecated
	public boolean getLock(String key, long loopNum, long sleepTime) {
		if (loopNum <= 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [").append(key).append("] Loop Number is [")
							.append(loopNum)
							.append("] but is must greater than zero. ")
							.toString());
		if (sleepTime < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Sleep time is [")
							.append(sleepTime)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		// Same polling as the overload above, but it always creates the missing key, and with no
		// expiry since timeout is -1.
		return getPrivateLock(key, false, true, loopNum, sleepTime, -1);
	}

	/**
	 * getLock()方法的扩充
	 * @param key 锁key，需全局唯一
	 * @param timeout 锁的过期时间，设置锁的生命周期<strong> 注意:timeout是相对当前时间的毫秒数</strong>
	 * */
	public boolean getLockTimeout(String key, long loopNum, long sleepTime,
			long timeout) {
		if (loopNum <= 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [").append(key).append("] Loop Number is [")
							.append(loopNum)
							.append("] but is must greater than zero. ")
							.toString());
		if (sleepTime < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Sleep time is [")
							.append(sleepTime)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		if (timeout < 0)
			throw new IllegalArgumentException(
					new StringBuilder("key is [")
							.append(key)
							.append("] Timeout is [")
							.append(timeout)
							.append("] but is must greater than or equal to zero. ")
							.toString());
		return getPrivateLock(key, false, true, loopNum, sleepTime, timeout);
	}

	/**
	 * 针对LOCK 单独写逻辑 lockFlag true 又判断又添加操作 lockFlag false 单独判断不行创建锁
	 * */
	private boolean getPrivateLock(String key, boolean createFlag,
			boolean lockFlag, long loopNum, long sleepTime, long timeout) {
		long starttime = System.currentTimeMillis();
		try {
			// The client is fetched once and reused for every attempt; an exception from
			// getClient() lands in the catch below like any cache error.
			ICache client = getClient();
			boolean _flag = false;
			// Each attempt checks existence first, so an existing key fails the attempt and is
			// never overwritten; when the key is absent, lockFlag and createFlag are ORed, so
			// either one lets initStoreKey try the store, and its boolean becomes the result.
			for (int i = 0; i < loopNum; i++) {
				// 只判断
				if(client.keyExists(key)){
					_flag = false;
				}else{
					// 又判断 又初始化创建
					if(lockFlag || createFlag)
						_flag = initStoreKey(client, key, timeout);
					else
						_flag = false;
				}
				// The first successful store returns at once, skipping both the sleep and the info
				// log.
				if (_flag) {
					return _flag;
				}
				// A single-attempt call never sleeps; with more attempts the sleep also follows
				// the last failed one, so loopNum 3 and sleepTime 200 make a miss wait about 600
				// ms before returning false.
				if (sleepTime > 0 && loopNum > 1) {
					sleep(sleepTime);
				}
			}
			// Reached only when every attempt failed, so the logged flag is always false and the
			// time covers all attempts and sleeps.
			logger.info(new StringBuilder("getLock ").append(key).append(" is ")
					.append(_flag).append(",cost all time is=")
					.append(System.currentTimeMillis() - starttime).toString());
			return _flag;
		} catch (Exception e) {
			// Any exception, even in the middle of polling, ends the whole call with false, so the
			// caller cannot tell a cache failure from a lock held elsewhere.
			logger.error(new StringBuilder(String.valueOf(getName()))
					.append(" is hava error, key is ").append(key).append(" '")
					.toString(), e);
			return false;
		}
	}

	/**
	 * 睡眠
	 * */
	private void sleep(long sleepTime) {
		try {
			// Thread.sleep clears the interrupt status when it throws, so it is set again for the
			// caller; the later sleeps then end at once.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 初始锁
	 * */
	private boolean initStoreKey(ICache client, String key, long timeout) {
		// Example: timeout 5000 sets the expiry to the current time plus 5000 ms, while 0 or -1
		// takes the overload without a date, so this class gives the key no expiry.
		if(timeout>0)
			return client.storeLock(key, Long.valueOf(LOCK_INIT), new Date(System.currentTimeMillis()+timeout));
		else
			return client.storeLock(key, Long.valueOf(LOCK_INIT));
	}

	/**
	 * 解锁(删除key)
	 * */
	public boolean releaseLock(String key) {
		try {

			// Deletes the key whoever stored it; a false from the cache and a logged exception
			// both come back as false.
			return getClient().delete(key);
		} catch (Exception e) {
			logger.error(new StringBuilder(String.valueOf(getName()))
					.append(" is hava error, key is ").append(key).append(" '")
					.toString(), e);
			return false;
		}
	}
	/**
	 * 删除锁  && 删除key
	 */
	public boolean deleteLock(String key) {
		try {

			// Makes the same call as releaseLock, so the two methods have the same effect.
			return getClient().delete(key);
		} catch (Exception e) {
			logger.error(new StringBuilder(String.valueOf(getName()))
					.append(" is hava error, key is ").append(key).append(" '")
					.toString(), e);
			return false;
		}
	}


	/**
	 * Called on every lock attempt and release; a null return makes the next client call throw,
	 * which the callers catch, log and turn into false.
	 */
	protected abstract ICache getClient();

	/**
	 * Used only to label error logs; String.valueOf turns a null name into the text null.
	 */
	protected abstract String getName();

}
