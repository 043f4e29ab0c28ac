/*
 * Batch-inserts rows through one PreparedStatement with auto-commit turned off, binding each row's
 * values by position according to the data types in the attribute list. Rows are committed in
 * chunks of 1000 and once more at the end. On SQLException the open transaction is rolled back and
 * the exception rethrown, and closeDB releases the statement and connection in every case.
 */
package com.melrolix.hd.tools.uitl;

import com.melrolix.hd.tools.io.excel.read.AttributeConfig;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装DB操作 
 *
 */
public class NativeDBUtil {

    private static Logger logger = LoggerFactory.getLogger(NativeDBUtil.class);

    /**
     * The returned count sums the lengths of the executeBatch result arrays, one entry per batched
     * row, and not the affected-row counts held inside them.
     */
    public static int nativeInsert(DataSource dataSource, String insertSQL, List<Object[]> parObject, List<AttributeConfig> attrList) throws SQLException {
        // A null or empty list returns 0 before any connection is taken.
        if (parObject == null || 0 == parObject.size()) {
            return 0;
        }

        Connection dataBaseConnection = null;
        PreparedStatement ps = null; 
        int dbInt = 0;
        try {
            dataBaseConnection = dataSource.getConnection();
            dataBaseConnection.setAutoCommit(false);

            ps = dataBaseConnection.prepareStatement(insertSQL);
            logger.info("insert SQL is : " + insertSQL + ", parObject size is " + parObject.size());
            // k counts every list entry, including skipped null rows, so a chunk can hold fewer
            // than 1000 real rows. With 2500 non-null rows, commits fall after rows 1000 and 2000,
            // and the last 500 go in the final flush below.
            int k = 0;
            for (Object[] objects : parObject) {
                k++;
                if(objects==null){
                    continue;
                }
                setPrepareStatement(ps, objects, attrList);
                ps.addBatch();

                if (k >= 1000) { //每1000条分批提交一次
                    k = 0;
                    dbInt = dbInt + ps.executeBatch().length;
                    dataBaseConnection.commit();
                }
            }

            // Flushes and commits the rows left after the last full chunk.
            dbInt = dbInt + ps.executeBatch().length;
            dataBaseConnection.commit();
            dataBaseConnection.setAutoCommit(true);
        } catch (SQLException ex) {
            // Rollback undoes only the chunk not yet committed. Earlier chunks stay in the table,
            // and dbInt, which counts them, is logged.
            if(null != dataBaseConnection){
                dataBaseConnection.rollback();
            }
            
            logger.error("insert SQL error is error Success insert into table numbers is: " + dbInt + ", But data number is " + parObject.size());

            throw ex;
        } finally {
            closeDB(null, ps, dataBaseConnection);
        }
        return dbInt;
    }

    /**
     * Binds objects[i] to parameter i+1 for each attribute, so objects needs at least
     * attrList.size() entries. A null value for a numeric or boolean type throws
     * NullPointerException when unboxed, and unknown type names reach setString through the STRING
     * default.
     */
    private static void setPrepareStatement(PreparedStatement ps, Object[] objects, List<AttributeConfig> attrList) throws SQLException {

        AttributeConfig attr = null;
        String dataType = null;
        BasicDataClassEnum enumType = null;
        int j = 0;
        Object object = null;
        for (int i = 0; i < attrList.size(); i++) {
            attr = attrList.get(i);
            j = i + 1;
            dataType = attr.getDataType();
            object = objects[i];
            enumType = BasicDataClassEnum.getDataTypeEnum(dataType);
            if (BasicDataClassEnum.isString(enumType)) {
                ps.setString(j, (String) object);
            } else if (BasicDataClassEnum.isDate(enumType)) {
                ps.setDate(j, new Date(((java.util.Date) object).getTime()));
            } else if (BasicDataClassEnum.isLong(enumType)) {
                ps.setLong(j, (Long) object);
            } else if (BasicDataClassEnum.isInt(enumType)) {
                ps.setInt(j, (Integer) object);
            } else if (BasicDataClassEnum.isDouble(enumType)) {
                ps.setDouble(j, (Double) object);
            } else if (BasicDataClassEnum.isFloat(enumType)) {
                ps.setFloat(j, (Float) object);
            } else if (BasicDataClassEnum.isShort(enumType)) {
                ps.setShort(j, (Short) object);
            } else if (BasicDataClassEnum.isBoolean(enumType)) {
                ps.setBoolean(j, (Boolean) object);
            } else if (BasicDataClassEnum.isByte(enumType)) {
                ps.setByte(j, (Byte) object);
            } else if (BasicDataClassEnum.isChar(enumType)) {
                ps.setString(j, (String) object);
            } else {
                ps.setString(j, (String) object);
            }
        }
    }

    /**
     * 关闭JDBC对象
     */
    public static void closeDB(ResultSet rs, Statement stmt, Connection conn) {
        // Each close has its own try, so a failure is logged and the remaining objects are still
        // closed; null arguments are skipped.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                logger.error("关闭ResultSet异常", e);
            }
        }

        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                logger.error("关闭Statement异常", e);
            }
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error("关闭Connection异常", e);
            }
        }
    }
}
