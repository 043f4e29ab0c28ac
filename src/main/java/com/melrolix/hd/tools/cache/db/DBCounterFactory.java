/*
 * Static shortcut to the shared DBCounterClient; only the DataSource of the first call is kept.
 */
package com.melrolix.hd.tools.cache.db;

import javax.sql.DataSource;

public class DBCounterFactory {

	private DBCounterFactory() {

	}
	
	public static DBCounterClient newInstance(DataSource datasource) {
		return DBCounterClient.newInstance(datasource);
	}

}
