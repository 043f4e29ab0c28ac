/*
 * Wraps JDBC calls on a table of keyed rows with expiry times. A caller gets a connection from a
 * DataSource and passes it, with its own SQL, to keyExists, addLock, addCounter or deleteKey. Each
 * of these closes that connection in its finally block, so one connection serves one call. The SQL
 * must match the parameter order each method binds. The write methods commit on success and
 * rethrow failures, while keyExists wraps them in CounterRunTimeException.
 */
package com.melrolix.hd.tools.cache.db;

import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * db util
 */
public class DBUtils {

    /**
     * Errors throughout this class are logged at info level; the query, add and delete methods
     * rethrow them.
     */
    private static final Logger logger = LoggerFactory.getLogger(DBUtils.class);

    /**
     * 获取连接
     *
     * @return
     */
    public static Connection getConnection(DataSource datasource) {
        // A null DataSource, or a SQLException from it, yields null rather than an exception. When
        // the other methods are handed a null connection, they log and return 0 or false.
        if (datasource != null) {
            try {
                logger.info("begin getConeection");
                return datasource.getConnection();
            } catch (SQLException e) {
                logger.info("get connection error", e);
            }
        }
        return null;
    }

    /**
     * 关闭连接
     *
     * @param conn
     */
    public static void closeConnection(Connection conn) {
        // Null is skipped and close failures are only logged, so these helpers can run in finally
        // blocks without replacing an exception already in flight.
        if (conn != null) {
            try {
                logger.info("close getConeection");
                conn.close();
            } catch (SQLException e) {
                logger.info("close connection error", e);
            }
        }
    }

    /**
     * 关闭声明
     *
     * @param statement
     */
    public static void closeStatement(PreparedStatement statement) {
        if (statement != null) {
            try {
                logger.info("close statement");
                statement.close();
            } catch (Exception e) {
                logger.info("close statement error", e);
            }
        }
    }

    /**
     * 关闭结果集
     *
     * @param rs
     */
    public static void closeResult(ResultSet rs) {
        if (rs != null) {
            try {
                logger.info("close ResultSet");
                rs.close();
            } catch (Exception e) {
                logger.info("close resultSet error", e);
            }
        }
    }

    /**
     * 查询key
     *
     * @param conn
     * @param key
     * @param sql
     * @return
     */
    public static long keyExists(Connection conn, String key, String sql) {
        // Stays 0 when the connection is null or the query returns no rows. With several rows, the
        // loop keeps the first column of the last one.
        long count = 0;
        if (conn != null) {
            logger.info("begin keyExists,key:" + key);
            PreparedStatement statement = null;
            ResultSet rs = null;
            try {
                statement = conn.prepareStatement(sql);

                // The SQL must take the key as parameter 1 and the current time, formatted with
                // DATE_FORMAT_02, as parameter 2.
                statement.setString(1, key);
                String dateStr = DateBaseUtil.format(new Date(), DateBaseUtil.DateType.DATE_FORMAT_02);
                statement.setString(2, dateStr);
                rs = statement.executeQuery();

                while (rs.next()) {
                    count = rs.getLong(1);
                }
            } catch (Exception e) {
                logger.info("get key error ", e);
                // The method declares no checked exceptions, so every failure, SQLException
                // included, leaves as this exception after the finally block closes resources.
                throw new CounterRunTimeException(e);
            } finally {
                // Resources close in reverse order of opening: result set, then statement, then
                // the caller's connection.
                closeResult(rs);
                closeStatement(statement);

                closeConnection(conn);
            }
        } else {
            logger.info("get connection error ");
        }
        return count;
    }

    /**
     * 添加key
     *
     * @param conn
     * @param key
     * @param timeout
     * @param sql
     * @return
     */
    public static boolean addLock(Connection conn, String key, long timeout, String sql) throws Exception {
        boolean flag = false;

        if (conn != null) {

            PreparedStatement statement = null;
            try {
                logger.info("begin addLock,key:" + key);
                // With auto-commit off, the insert takes effect only at the explicit commit below.
                conn.setAutoCommit(false);

                statement = conn.prepareStatement(sql);

                // Parameter 1 is a 32-character id, a 36-character random UUID with its four
                // hyphens removed. Parameter 2 is the key and parameter 3 the expiry as text.
                statement.setString(1, UUID.randomUUID().toString().replaceAll("-", ""));
                statement.setString(2, key);
                // A negative timeout stores the far-future date, meaning no expiry. Otherwise the
                // timeout counts in milliseconds from now, so 5000 stores the moment five seconds
                // ahead and 0 stores the current time.
                if (timeout < 0) {
                    statement.setString(3, DateBaseUtil.format(DateBaseUtil.parse("2099-12-30 00:00:00", DateBaseUtil.DateType.DATE_FORMAT_02), DateBaseUtil.DateType.DATE_FORMAT_02));
                } else {

                    long currentTime = System.currentTimeMillis();
                    long dateTime = currentTime + timeout;
                    Date date = new Date(dateTime);
                    statement.setString(3, DateBaseUtil.format(date, DateBaseUtil.DateType.DATE_FORMAT_02));
                }

                statement.executeUpdate();
                conn.commit();
                // Failures are rethrown, so false comes back only for a null connection.
                flag = true;
                logger.info("end addLock");
            } catch (Exception e) {
                logger.info("add key error ", e);
                throw e;
            } finally {
                closeStatement(statement);

                closeConnection(conn);
            }
        } else {
            logger.info("get connection error ");
        }
        return flag;
    }

    /**
     * 添加计数器
     *
     * @param conn
     * @param key
     * @param value
     * @param expiry
     * @param sql
     * @return
     */
    public static boolean addCounter(Connection conn, String key, long value, Date expiry, String sql) throws Exception {
        boolean flag = false;

        if (conn != null) {

            PreparedStatement statement = null;
            try {
                logger.info("begin addCounter,key:" + key);
                conn.setAutoCommit(false);

                statement = conn.prepareStatement(sql);

                // Same layout as addLock, but the counter value is parameter 3, which moves the
                // expiry to parameter 4.
                statement.setString(1, UUID.randomUUID().toString().replaceAll("-", ""));
                statement.setString(2, key);
                statement.setLong(3, value);
                // A null expiry falls back to the same far-future date addLock uses for a negative
                // timeout.
                if (expiry == null) {
                    expiry = DateBaseUtil.parse("2099-12-30 00:00:00", DateBaseUtil.DateType.DATE_FORMAT_02);
                }

                statement.setString(4, DateBaseUtil.format(expiry, DateBaseUtil.DateType.DATE_FORMAT_02));


                statement.executeUpdate();
                conn.commit();
                flag = true;
                logger.info("end addCounter");
            } catch (Exception e) {
                logger.info("add key error ", e);
                throw e;
            } finally {
                closeStatement(statement);

                closeConnection(conn);
            }
        } else {
            logger.info("get connection error ");
        }
        return flag;
    }

    /**
     * 删除key
     *
     * @param conn
     * @param key
     * @param value
     * @param sql
     * @return
     */
    public static boolean deleteKey(Connection conn, String key, long value, String sql) throws Exception {
        // Returns true on success. Any failure is rethrown, so false is returned only for a null
        // connection.
        boolean flag = true;
        if (conn != null) {

            PreparedStatement statement = null;
            try {
                logger.info("begin deleteKey,key:" + key);
                // A value of 0 deletes by key alone. Any other value appends a lock_value
                // condition bound as parameter 2, so the caller's SQL must end in a WHERE clause
                // whose only parameter is the key.
                if (value != 0) {
                    sql += " and lock_value=?";
                }
                conn.setAutoCommit(false);

                statement = conn.prepareStatement(sql);

                statement.setString(1, key);
                if (value != 0) {
                    statement.setLong(2, value);
                }

                // The commit runs before the row count is checked. When no row matched,
                // DataCounterException is raised, and the catch below logs and rethrows it.
                int updated = statement.executeUpdate();
                conn.commit();
                if (updated == 0) {
                    throw new DataCounterException("delete key error");
                }
                logger.info("end deleteKey");
            } catch (Exception e) {
                logger.info("delete key error", e);
                flag = false;
                throw e;
            } finally {
                closeStatement(statement);

                closeConnection(conn);
            }

        } else {
            logger.info("get connection error ");
            flag = false;
        }
        return flag;
    }

}
