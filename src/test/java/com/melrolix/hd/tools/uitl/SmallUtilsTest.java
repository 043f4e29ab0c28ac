/*
 * Checks several small helper classes: URL query parsing, Fibonacci numbers, date parsing and
 * formatting, system-property substitution and escaped splitting, dotted value paths over maps,
 * lists and beans, and a batch insert through JDBC into an in-memory H2 database. The H2 test
 * works in a named in-memory database that DB_CLOSE_DELAY=-1 keeps alive after its last connection
 * closes.
 */
package com.melrolix.hd.tools.uitl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import com.melrolix.hd.tools.io.excel.read.AttributeConfig;

public class SmallUtilsTest {

  /**
   * The path segment code in valuePathsOverMapsListsAndBeans is expected to reach this getter,
   * giving c7.
   */
  public static class Item {
    public String getCode() { return "c7"; }
  }

  @Test
  public void urlQueryMap() throws Exception {
    Map<String, String> expected = new HashMap<String, String>();
    expected.put("a", "1");
    expected.put("bb", "22");
    assertEquals(expected, new UrlUtil("http://127.0.0.1/p?a=1&bb=22").getQueryMap());
    // A key with no = and a key with an empty value are both expected to map to the empty string,
    // so both of the next two URLs must give the same map.
    expected.put("c", "");
    assertEquals(expected, new UrlUtil("http://127.0.0.1/p?a=1&bb=22&c").getQueryMap());
    assertEquals(expected, new UrlUtil("http://127.0.0.1/p?a=1&bb=22&c=").getQueryMap());
  }

  @Test
  public void fibonacci() {
    // Index 1 is expected to give 0 and index 10 to give 34, so the sequence is counted from 1:
    // F(1)=0, F(2)=1, F(3)=1, and so on up to F(10)=34.
    assertEquals(BigInteger.ZERO, AlgorUtil.newInstance().getFibonacci(1));
    assertEquals(BigInteger.valueOf(34), AlgorUtil.newInstance().getFibonacci(10));
  }

  @Test
  public void dateFormatChosenByLength() throws Exception {
    // Two input layouts are parsed without a pattern being named: 19 characters with separators
    // here, 8 digits in the next check.
    assertEquals("20240102030405",
        DateBaseUtil.format(DateBaseUtil.parse("2024-01-02 03:04:05"), "yyyyMMddHHmmss"));
    assertEquals("2024-01-02", DateBaseUtil.format(DateBaseUtil.parse("20240102"), "yyyy-MM-dd"));
    // A formatter handed out is the caller's own: setting its zone changes no other caller's dates.
    DateBaseUtil.getSimpleDateFormat("yyyy-MM-dd").setTimeZone(TimeZone.getTimeZone("GMT-12"));
    // A shared formatter now set to GMT-12 would print 2024-01-01 here unless the default zone is
    // itself GMT-12, so passing means format does not use the instance handed out above.
    assertEquals("2024-01-02", DateBaseUtil.format(DateBaseUtil.parse("20240102"), "yyyy-MM-dd"));
  }

  @Test
  public void systemPropertiesAndEscapedSplits() {
    System.setProperty("utils.test.dir", "/tmp");
    // A set property is replaced by its value and an unset one by nothing, giving /tmp/x-.
    assertEquals("/tmp/x-", StringUtil.changeFromSystem("${utils.test.dir}/x-${utils.test.unset}"));
    // changeSplit is expected to put a backslash before each separator, and reductionSplit to
    // split only at unescaped separators and drop the backslash, so a\,b,c gives a,b and c.
    String escaped = StringUtil.changeSplit("a,b", ",");
    assertEquals("a\\,b", escaped);
    assertArrayEquals(new String[] {"a,b", "c"}, StringUtil.reductionSplit(escaped + ",c", ","));
  }

  @Test
  public void valuePathsOverMapsListsAndBeans() throws Exception {
    Map<String, Object> inner = new HashMap<String, Object>();
    inner.put("item", new Item());
    Map<String, Object> root = new HashMap<String, Object>();
    root.put("a", Collections.singletonMap("b", Arrays.asList(inner)));
    // The path walks map key a, map key b, list index 0, map key item, then the getter for code.
    assertEquals("c7", ObjectUtil.getValueFromObject(root, "{a.b.0.item.code}"));
    // A key missing partway along the path is expected to give null rather than throw.
    assertEquals(null, ObjectUtil.getValueFromObject(root, "{a.x.0}"));
  }

  @Test
  public void nativeInsertBindsByDataType() throws Exception {
    JdbcDataSource ds = new JdbcDataSource();
    ds.setURL("jdbc:h2:mem:utils_native;DB_CLOSE_DELAY=-1");
    try (Connection c = ds.getConnection()) {
      c.createStatement().execute("create table t(name varchar(9), n int)");
      // One AttributeConfig per placeholder, in order, tells nativeInsert how to bind each value:
      // String for the first column, Integer for the second.
      AttributeConfig name = new AttributeConfig(), n = new AttributeConfig();
      name.setDataType("String");
      n.setDataType("Integer");
      // Three rows go in with a null in the middle and 2 is expected back, so the null row is
      // skipped and the count is of rows inserted; the sum 1+2=3 confirms both rows landed.
      assertEquals(2, NativeDBUtil.nativeInsert(ds, "insert into t values(?,?)",
          Arrays.asList(new Object[] {"x", 1}, null, new Object[] {"y", 2}), Arrays.asList(name, n)));
      ResultSet rs = c.createStatement().executeQuery("select sum(n) from t");
      rs.next();
      assertEquals(3, rs.getInt(1));
    }
  }
}
