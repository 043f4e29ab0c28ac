/*
 * Looks up the statement text for database locks and counters in GlobalConfig under the "db"
 * group, one fixed property key per getter; DBLock and DBCounterClient pass the results to
 * DBUtils.
 */
package com.melrolix.hd.tools.cache.db;

import com.melrolix.common.config.GlobalConfig;

public class DBConfig {
	/**
	 * These are public and non-final, so reassigning one changes what its getter looks up.
	 */
	public static String DB = "db";
	public static String DBLOCKEXISTS = "db.lock.isExists";
	public static String DBLOCKADD = "db.lock.add";
	public static String DBLOCKDELETE = "db.lock.delete";

	public static String DBCOUNTERDELETE = "db.counter.delete";
	public static String DBCOUNTERGET = "db.counter.get";
	public static String DBCOUNTERADD = "db.counter.add";
	public static String DBCOUNTEREXISTS = "db.counter.isExists";

	public static String getLockExists() {
		return getDBProperties(DBLOCKEXISTS);
	}

	public static String getLockAdd() {
		return getDBProperties(DBLOCKADD);
	}

	public static String getLockDelete() {
		return getDBProperties(DBLOCKDELETE);
	}

	public static String getCounterDelete() {
		return getDBProperties(DBCOUNTERDELETE);
	}

	public static String getMaxCounter() {
		return getDBProperties(DBCOUNTERGET);
	}

	public static String getCounterAdd() {
		return getDBProperties(DBCOUNTERADD);
	}

	public static String getCounterExists() {
		return getDBProperties(DBCOUNTEREXISTS);
	}

	/**
	 * Every getter ends here; the value is fetched on each call, and this class keeps no copy.
	 */
	public static String getDBProperties(String key) {
		return GlobalConfig.getProperty(DB, key);
	}

}
