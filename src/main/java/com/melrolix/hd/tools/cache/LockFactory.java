/*
 * Chooses an ILock implementation from an EnumHDToolType: memcached, Redis and JVM locks in every
 * overload, and the DB lock only in the DataSource overload. Overloads without a type read it from
 * HdToolProperties.getLockType() and delegate to the typed overload. Any other type, including
 * null, throws IllegalArgumentException.
 */
package com.melrolix.hd.tools.cache;

import com.melrolix.hd.tools.cache.db.DBLockFactory;
import com.melrolix.hd.tools.cache.jdk.NativeJavaFactory;
import com.melrolix.hd.tools.cache.redis.JedisLock;
import com.melrolix.hd.tools.uitl.EnumHDToolType;
import com.melrolix.hd.tools.uitl.HdToolProperties;

import javax.sql.DataSource;

public final class LockFactory {
	
	/**
	 * With no DataSource available, a DB type falls through to the exception.
	 */
	public static final ILock newLock(EnumHDToolType type) {
		if (EnumHDToolType.MEMCACHED == type) {
			return MemcacheLock.newInstance();
		}else if(EnumHDToolType.REDIS == type){
			return JedisLock.newILock();
		}else if(EnumHDToolType.JVM == type){
			return NativeJavaFactory.newInstance();
		} else {
			throw new IllegalArgumentException(
					" Lock type is not support. Support type is MEMCACHED, REDIS. But type is "+ type);
		}
	}
	/**
	 * Uses the configured type, so a configured DB type throws here; the DataSource overload is
	 * the only path to a DB lock.
	 */
	public static final ILock newLock(String key) {
		return newLock(HdToolProperties.getLockType(), key);
	}
	
	public static final ILock newLock(DataSource datasource) {
		return newLock(HdToolProperties.getLockType(), datasource);
	}
	
	/**
	 * The key reaches only the memcached and Redis locks; the JVM branch ignores it.
	 */
	public static final ILock newLock(EnumHDToolType type, String key) {
		if (EnumHDToolType.MEMCACHED == type) {
			return MemcacheLock.newILock(key);
		}else if(EnumHDToolType.REDIS == type){
			return JedisLock.newILock(key);
		}else if(EnumHDToolType.JVM == type){
			return NativeJavaFactory.newInstance();
		} else {
			throw new IllegalArgumentException(
					" Lock type is not support. Support type is MEMCACHED, REDIS. But type is "+ type);
		}
	}
	
	/**
	 * The DataSource is used only for DB; the other types ignore it and get their keyless lock.
	 */
	public static final ILock newLock(EnumHDToolType type, DataSource datasource) {
		if (EnumHDToolType.MEMCACHED == type) {
			return MemcacheLock.newILock();
		}else if(EnumHDToolType.REDIS == type){
			return JedisLock.newILock();
		}else if(EnumHDToolType.JVM == type){
			return NativeJavaFactory.newInstance();
		}else if(EnumHDToolType.DB == type){
			return DBLockFactory.newInstance(datasource);
		}
		else {
			throw new IllegalArgumentException(
					" Lock type is not support. Support type is MEMCACHED, REDIS. But type is "+ type);
		}
	}
	
	public static final ILock newLock() {
		return newLock(HdToolProperties.getLockType());
	}

}
