package com.melrolix.hd.tools.cache;

/**
 * A lock is held while its key exists in a shared cache. In AbstractLock, getLock(key) and
 * getLock(key, loopNum, sleepTime) always create a missing key. The flag overloads create one only
 * when flag is true. The getLockTimeout forms behave the same but take an expiry in ms relative to
 * now, where 0 means none. loopNum must be above zero and sleepTime and timeout at least zero, or
 * IllegalArgumentException is thrown. storeLock there stores nothing and returns true.
 */
public interface ILock {

	/**
	 * store Lock key to cache
	 * 
	 * @param key
	 *            as key
	 * @return return true is sucess, otherwise false.
	 */
	public boolean storeLock(final String key);

	/**
	 * 获取锁，key不存在则创建锁，否则返回false<p> <strong>建议使用getLockTimeout()</strong>
	 * @category get Lock key form cache
	 * @param key
	 *            as key
	 * @return true if the Lock key was stored; false if Lock key is exists.
	 */
	public boolean getLock(final String key);

	/**
	 * get Lock key form cache, if key is not exists, your can request flag is true. 
	 * flag为true时key不存在则创建锁
	 * <strong>建议使用getLockTimeout()</strong>
	 * @param key
	 *            as key
	 * @param flag
	 *            as request, true or false.
	 * @return true if the Lock key was stored; false if Lock key is exists.
	 */
	public boolean getLock(final String key, final boolean flag);

	/**
	 * 获取锁如果获取不到数据直接返回false <strong>建议使用getLockTimeout()</strong>
	 * 按loopNum次数轮询，每次间隔sleepTime毫秒
	 * */						
	public boolean getLock(final String key, final boolean flag,
			final long loopNum, final long sleepTime);

	/**
	 * 按loopNum次数轮询获取锁，key不存在则创建锁
	 * <strong>建议使用getLockTimeout()</strong>
	 * */
	public boolean getLock(final String key, final long loopNum,
			final long sleepTime);

	
	/* ---------------------- new getLock() method ---------------------- */
	
	/**
	 * 获取锁
	 * @param key
	 *            as key
	 * @param timeout
	 *            as lock expire time, unit is ms, 1000ms
	 * @return return true is sucess, otherwise false.
	 */
	public boolean getLockTimeout(final String key, final long timeout);
	
	/**
	 * get Lock key form cache, if key is not exists, your can request
	 * 
	 * @param key
	 *            as key
	 * @param flag
	 *            as request, true or false
	 * @param timeout
	 *            as lock expire time, unit is ms, 1000ms
	 * @return return true is sucess, otherwise false.
	 */
	public boolean getLockTimeout(final String key, final boolean flag,
			final long timeout);

	/**
	 * Get Lock key form cache,if key is not exists, Your can request
	 * 
	 * @param key
	 *            as key
	 * @param loopNum
	 *            as loop times
	 * @param sleepTime
	 *            as sleep time between tries, unit is ms, 1000ms
	 * @param timeout
	 *            as lock expire time, unit is ms, 1000ms
	 * @return return true is sucess, otherwise false.
	 */
	public boolean getLockTimeout(final String key, final long loopNum,
			final long sleepTime, final long timeout);
	

	/**
	 * get Lock key form cache,if key is not exists, Your can request
	 * 
	 * @param key
	 *            as key
	 * @param flag
	 *            as request, true or false.
	 * @param loopNum
	 *            as loop times
	 * @param sleepTime
	 *            as sleep times between tries, unit is ms, 1000ms
	 * @param timeout
	 *            as lock expire time, unit is ms, 1000ms
	 * @return return true is sucess, otherwise false.
	 */
	public boolean getLockTimeout(final String key, final boolean flag,
			final long loopNum, final long sleepTime, final long timeout);
	
	

	/* ---------------------- new getLock() method ---------------------- */
	

	/**
	 * release Lock key
	 * 
	 * @param key
	 *            as key
	 */
	public boolean releaseLock(final String key);

	/**
	 * 删除锁
	 * */
	public boolean deleteLock(final String key);
	
}
