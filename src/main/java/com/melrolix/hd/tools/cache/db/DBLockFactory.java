/*
 * Static entry to the shared DBLock; only the first DataSource passed is kept.
 */
package com.melrolix.hd.tools.cache.db;

import javax.sql.DataSource;

public class DBLockFactory {

	private DBLockFactory() {

	}
	
	public static DBLock newInstance(DataSource datasource) {
		return DBLock.newInstance(datasource);
	}

}
