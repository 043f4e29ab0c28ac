/*
 * Database-backed ICache that keeps a counter as one row per value: storeCounter writes rows 1 to
 * n, incr inserts rows above the current value and decr deletes rows from the top, with the
 * current value read through the db.counter.get statement. Only delete, storeCounter, incr, decr
 * and getCounter touch the database; the other cache methods return false or null, and the rate
 * methods throw. A single shared instance comes from newInstance, which keeps the DataSource of
 * its first call. incr and decr synchronize on that instance, which orders them only within one
 * JVM, and every statement gets its connection from DBUtils.getConnection.
 */
package com.melrolix.hd.tools.cache.db;

import com.melrolix.hd.tools.cache.ICache;
import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBCounterClient implements ICache {

	private static volatile DBCounterClient client = null;
	/**
	 * Source for every connection this client opens; it is fixed once the shared instance exists.
	 */
	private DataSource datasource = null;
	private static final Logger logger = LoggerFactory
			.getLogger(DBCounterClient.class);

	private DBCounterClient(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * 获取DBCounterClient的实例
	 */
	public static synchronized DBCounterClient newInstance(DataSource datasource) {
		// Only the first call constructs, so a later call with a different DataSource still gets
		// the client bound to the first one.
		if (client == null) {
			client = new DBCounterClient(datasource);
		}
		return client;
	}

	/**
	 * The add, set, replace, get and multi-get methods below store and read nothing; counters are
	 * written only through storeCounter, incr and decr.
	 */
	@Override
	public boolean add(String key, Object value, Date expiry, Integer hashCode) {
		return false;
	}

	@Override
	public boolean addCoher(String key, Object value, int expiry) {
		return false;
	}

	@Override
	public boolean add(String key, Object value, Date expiry) {
		return false;
	}

	@Override
	public boolean add(String key, Object value, Integer hashCode) {
		return false;
	}

	@Override
	public boolean add(String key, Object value) {
		return false;
	}

	@Override
	public boolean set(String key, Object value, Date expiry, Integer hashCode) {
		return false;
	}

	@Override
	public boolean set(String key, Object value, Date expiry) {
		return false;
	}

	@Override
	public boolean set(String key, Object value, Integer hashCode) {
		return false;
	}

	@Override
	public boolean set(String key, Object value) {
		return false;
	}

	@Override
	public boolean replace(String key, Object value, Date expiry,
			Integer hashCode) {
		return false;
	}

	@Override
	public boolean replace(String key, Object value, Date expiry) {
		return false;
	}

	@Override
	public boolean replace(String key, Object value, Integer hashCode) {
		return false;
	}

	@Override
	public boolean replace(String key, Object value) {
		return false;
	}

	@Override
	public Object get(String key, Integer hashCode, boolean asString) {
		return null;
	}

	@Override
	public Object get(String key, Integer hashCode) {
		return null;
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString) {
		return null;
	}

	@Override
	public Map getMulti(String[] keys, Integer[] hashCodes) {
		return null;
	}

	@Override
	public Map getMulti(String[] keys) {
		return null;
	}

	@Override
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes,
			boolean asString) {
		return null;
	}

	@Override
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes) {
		return null;
	}

	@Override
	public Object[] getMultiArray(String[] keys) {
		return null;
	}

	/**
	 * expiry and hashCode are not used; the two shorter overloads reach this method with nulls.
	 */
	@Override
	public boolean delete(String key, Date expiry, Integer hashCode) {
		/**
		 * 删除key
		 */
		String sql_del = DBConfig.getCounterDelete();
		boolean flag = false;
		try {
			// Passes 0 as the value argument, while decr passes each row value; any exception is
			// logged and rethrown as CounterRunTimeException, so false comes only from deleteKey
			// itself.
			flag = DBUtils.deleteKey(DBUtils.getConnection(datasource), key, 0,
					sql_del);
		} catch (Exception e) {
			logger.info("delete key error", e);
			throw new CounterRunTimeException(e);
		}

		return flag;
	}

	@Override
	public boolean delete(String key, Date expiry) {
		return delete(key, expiry, null);
	}

	@Override
	public boolean delete(String key) {
		return delete(key, null);
	}

	@Override
	public boolean storeCounter(String key, Long counter, Integer hashCode) {
		return storeCounter(key, counter, null, hashCode);
	}

	@Override
	public boolean storeCounter(String key, Long counter, Date expiry,
			Integer hashCode) {
		/**
		 * key存在则先删除，再写入counter
		 */
		String sql_get = DBConfig.getMaxCounter();
		// The existence check reads the current value, so a key whose value is 0 or less counts as
		// absent and its rows are not deleted first; this lookup sits outside the try and is not
		// wrapped.
		long count = DBUtils.keyExists(DBUtils.getConnection(datasource), key,
				sql_get);
		if (count > 0) {
			delete(key);
		}
		String sql_add = DBConfig.getCounterAdd();
		boolean flag = false;
		try {
			// flag keeps only the result of the last insert, e.g. counter 3 writes rows 1, 2 and 3
			// and returns what the insert of 3 reported.
			if (counter > 1) {
				if (counter <= 1000) {
					for (long i = 1; i <= counter; i++) {
						flag = DBUtils.addCounter(
								DBUtils.getConnection(datasource), key, i,
								expiry, sql_add);
					}
				} else {
					// Thrown after the old rows were already deleted, then wrapped in
					// CounterRunTimeException by the catch below.
					throw new DataCounterException(
							"storeCounter init counter size is 1000");
				}
			} else {
				// Values of 1 or less, including 0 and negatives, write a single row with that
				// value; a null counter fails the comparison above with a NullPointerException,
				// which is wrapped the same way.
				flag = DBUtils.addCounter(DBUtils.getConnection(datasource),
						key, counter, expiry, sql_add);
			}
		} catch (Exception e) {
			logger.info("store counter error", e);
			throw new CounterRunTimeException(e);
		}
		return flag;
	}

	@Override
	public boolean storeCounter(String key, Long counter) {
		return storeCounter(key, counter, null, null);
	}

	@Override
	public boolean storeCounter(String key, Long counter, Date expiry) {
		return storeCounter(key, counter, expiry, null);
	}

	@Override
	public synchronized long decr(String key, long inc, Integer hashCode) {
		/**
		 * 1. key不存在&&值为1，不能减 2. key存在&&值为1，不能减
		 * 
		 */
		String sql_get = DBConfig.getMaxCounter();
		String sql_data_count = DBConfig.getCounterExists();
		try {
			// count is the current value (db.counter.get); dataCount is the row count
			// (db.counter.isExists).
			long count = DBUtils.keyExists(DBUtils.getConnection(datasource),
					key, sql_get);
			long dataCount = DBUtils.keyExists(
					DBUtils.getConnection(datasource), key, sql_data_count);
			boolean flag = false;
			long return_val = 0;
			// A single row is not enough, e.g. count 1 with one row skips this block and the check
			// below throws.
			if (count > 0 && dataCount > 1) {
				// e.g. count 5, inc 3: the rows for 5, 4 and 3 are deleted and 2 is returned.
				long value = count - inc;
				if (value > 0) {
					String sql_del = DBConfig.getCounterDelete();
					// flag reflects only the last delete, the row for value + 1.
					for (long i = count; i > value; i--) {
						flag = DBUtils.deleteKey(
								DBUtils.getConnection(datasource), key, i,
								sql_del);
					}
				} else {
					flag = true;
				}
				if (flag) {
					return_val = value;
				}
			}
			// Any result of 0 or less throws, so decr never returns 0; with count 3 and inc 3
			// nothing is deleted.
			if (return_val <= 0) {
				throw new DataCounterException("数据库计数器无法减小存储在由指定的值的key的数量");
			} else {
				return return_val;
			}
		} catch (Exception e) {
			logger.info("incr counter error,", e);
			// Every failure, including the DataCounterException above, leaves as a plain
			// RuntimeException wrapping it, not as CounterRunTimeException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public long decr(String key, long inc) {
		return this.decr(key, inc, null);
	}

	@Override
	public long decr(String key) {
		return decr(key, 1);
	}

	@Override
	public synchronized long incr(String key, long inc, Integer hashCode) {
		/**
		 * key存在则在当前值上加inc，key不存在则初始化为1
		 */
		String sql_get = DBConfig.getMaxCounter();
		String sql_add = DBConfig.getCounterAdd();
		try {
			long count = DBUtils.keyExists(DBUtils.getConnection(datasource),
					key, sql_get);
			// Every inserted row gets this fixed far-future expiry, parsed again on each call.
			Date expiry = DateBaseUtil.parse("2099-12-30 00:00:00",
					DateBaseUtil.DateType.DATE_FORMAT_02);
			boolean flag = false;
			long return_val = 0;
			// count is the db.counter.get result, so 0 or less is treated as a missing key.
			if (count > 0) {
				// Adds a row for each value up to count + inc, e.g. 4 + 2 writes 5 and 6;
				// earlier rows are left in place.
				long value = count + inc;
				for (long i = count + 1; i <= value; i++) {
					flag = DBUtils.addCounter(DBUtils.getConnection(datasource),
							key, i, expiry, sql_add);
				}
				if (flag) {
					return_val = value;
				}
			} else {
				// The first increment ignores inc, e.g. incr(key, 5) on a new key returns 1.
				flag = DBUtils.addCounter(DBUtils.getConnection(datasource),
						key, 1L, expiry, sql_add);
				if (flag) {
					return_val = 1;
				}
			}
			// Throws when addCounter reports false, or when an inc of 0 or less writes no row.
			if (return_val <= 0) {
				throw new DataCounterException("数据库计数器无法增加存储在由指定的值的key的数量");
			} else {
				return return_val;
			}
		} catch (Exception e) {
			logger.info("incr counter error,", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public long incr(String key, long inc) {
		return incr(key, inc, null);
	}

	@Override
	public long incr(String key) {
		return incr(key, 1);
	}

	/**
	 * Reads the current value directly; hashCode is unused, and this read is not synchronized with
	 * incr or decr.
	 */
	@Override
	public long getCounter(String key, Integer hashCode) {
		String sql_get = DBConfig.getMaxCounter();
		return DBUtils.keyExists(DBUtils.getConnection(datasource), key,
				sql_get);
	}

	@Override
	public long getCounter(String key) {
		return getCounter(key, null);
	}

	/**
	 * From here on, apart from the rate methods, each method is a no-op returning false.
	 */
	@Override
	public boolean keyExists(String memkey) {
		return false;
	}

	@Override
	public void setCacheName(String cacheName) {
	}

	@Override
	public boolean storeLock(String key, Long amount, Integer hashCode) {
		return false;
	}

	@Override
	public boolean expire(String key, Long value, long timeout) {
		return false;
	}

	@Override
	public boolean storeLock(String key, Long amount) {
		return false;
	}

	@Override
	public boolean storeLock(String key, Long amount, Date expiry) {
		return false;
	}

	@Override
	public boolean storeLock(String key, Long amount, Date expiry, Integer hashcode) {
		return false;
	}

	/**
	 * Rate counters are not available in this client; every decrRate and incrRate overload ends in
	 * a throw like this.
	 */
	@Override
	public long decrRate(String key, long inc, Date expiry, Integer hashCode) {
		throw new UnsupportedOperationException("decrRate in DB moder is not supported!");
	}

	@Override
	public long decrRate(String key, long inc, Date expiry) {
		return decrRate(key, inc, expiry, null);
	}

	@Override
	public long decrRate(String key, Date expiry) {
		return decrRate(key, 1L, expiry, null);
	}

	@Override
	public long incrRate(String key, long inc, Date expiry, Integer hashCode) {
		throw new UnsupportedOperationException("incrRate in DB moder is not supported!");
	}

	@Override
	public long incrRate(String key, long inc, Date expiry) {
		return incrRate(key, inc, expiry, null);
	}

	@Override
	public long incrRate(String key, Date expiry) {
		return incrRate(key, 1L, expiry, null);
	}

}
