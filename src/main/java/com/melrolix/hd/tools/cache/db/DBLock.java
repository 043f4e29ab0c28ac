/*
 * Database lock: a key is held while a row for it exists, checked with db.lock.isExists, created
 * with db.lock.add and removed with db.lock.delete. One shared instance exists per JVM, bound to
 * the DataSource of the first newInstance call. Every getLock, getLockTimeout and storeLock call
 * goes through getPrivateLock, and the plain overloads default to one attempt, no wait and a
 * timeout of -1. Database errors are logged and reported as false rather than thrown.
 */
package com.melrolix.hd.tools.cache.db;

import com.melrolix.hd.tools.cache.ILock;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBLock implements ILock {

	private static volatile DBLock dbLock = null;
	private DataSource datasource = null; 
	private static final Logger logger = LoggerFactory.getLogger(DBLock.class);
	
	private DBLock(DataSource datasource){
		this.datasource = datasource;
	}
	/**
	 * 获取DBLock的实例
	 */
	public static synchronized DBLock newInstance(DataSource datasource) {
		// A later call with another DataSource still returns the lock bound to the first one.
		if (dbLock == null) {
			dbLock = new DBLock(datasource);
		}
		return dbLock;
	}

	@Override
	public boolean deleteLock(String key) {
		String sql_del = DBConfig.getLockDelete();
		boolean flag = false;
		try {
			// Errors are logged and printed, and the method then returns false.
			flag = DBUtils.deleteKey(DBUtils.getConnection(datasource), key, 0, sql_del);
		} catch (Exception e) {
			logger.info("delete key error", e);
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public boolean getLock(String key) {
		return getPrivateLock(key, true , false , 1 , 0l , -1l);
	}

	@Override
	public boolean getLock(String key, boolean autoRelease) {
		return getPrivateLock(key, autoRelease , false , 1 , 0l , -1l);
	}

	@Override
	public boolean getLock(String key, boolean autoRelease, long loop, long wait) {
		return getPrivateLock(key, autoRelease , false , loop , wait , -1l);
	}

	@Override
	public boolean getLock(String key, long loop, long wait) {
		return getPrivateLock(key, true , false , loop , wait , -1l);
	}

	@Override
	public boolean getLockTimeout(String key, boolean autoRelease, long timeout) {
		return getPrivateLock(key, autoRelease , false, 1 , 0l , timeout);
	}

	@Override
	public boolean getLockTimeout(String key, boolean autoRelease, long loop, long wait, long timeout) {
		return getPrivateLock(key, autoRelease , false , loop , wait , timeout);
	}

	@Override
	public boolean getLockTimeout(String key, long timeout) {
		return getPrivateLock(key, true , false, 1 , 0l , timeout);
	}

	@Override
	public boolean getLockTimeout(String key, long loop, long wait, long timeout) {
		return getPrivateLock(key, true , false, loop , wait , timeout);
	}

	/**
	 * Tries up to loop times and sleeps wait milliseconds after each failed attempt, including the
	 * last, e.g. loop 3 and wait 100 make three checks and sleep up to 300 ms; loop 0 or less
	 * makes no attempt. With autoRelease false no row is ever inserted, so the call can only
	 * return false; every caller passes false for force.
	 */
	private boolean getPrivateLock(String key, boolean autoRelease , boolean force, long loop, long wait, long timeout) {
		
		boolean flag = false;
		try{
			for(int i=0 ; i<loop ; i++){
				String sql_isExists = DBConfig.getLockExists();
				long count = DBUtils.keyExists(DBUtils.getConnection(datasource), key, sql_isExists);
				// A row that is already present means the key is held, so this attempt fails.
				if (count > 0) {
					flag = false;
				} else if	(force || autoRelease) {
					String sql_add = DBConfig.getLockAdd();
					// timeout is handed to addLock along with the new row.
					flag = DBUtils.addLock(DBUtils.getConnection(datasource), key, timeout, sql_add);
				}
				if(flag){
					break;
				}
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop goes on, and each later sleep throws
					// again at once while the flag stays set.
					Thread.currentThread().interrupt();
				}
			}
			
			logger.info("----get lock----" + key + " is " + flag);
			return flag;
		} catch (Exception e) {
			// An exception ends the loop, and the last flag value is returned.
			logger.error("----get lock----, key is " + key, e);
		}
		return flag;
		
	}

	@Override
	public boolean releaseLock(String key) {
		return deleteLock(key);
	}

	/**
	 * Behaves the same as getLock(key).
	 */
	@Override
	public boolean storeLock(String key) {
		return getPrivateLock(key, true , false , 1 , 0l , -1l);
	}

}
