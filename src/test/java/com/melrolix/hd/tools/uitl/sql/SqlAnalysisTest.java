/*
 * Checks the two SQL parsers that turn #name# placeholders into ? marks and collect the values to
 * bind, taken from a bean or a map. The select parser also drops a braced condition whose value is
 * blank and expands a comma list into one ? per item.
 */
package com.melrolix.hd.tools.uitl.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SqlAnalysisTest {

  public static class User {
    private String name = "bob";
    /**
     * age has no getter, yet 30 is expected among the bound values, so values are read from fields
     * and not only through getters.
     */
    private int age = 30;
    public String getName() { return name; }
  }

  @Test
  public void namedParametersOfABean() throws Exception {
    AnalysisSQL a = new AnalysisSQL("update t set age=#age# where name=#name#", new User());
    assertEquals("update t set age=? where name=?", a.getFactSQL().trim());
    assertArrayEquals(new Object[] {30, "bob"}, a.getSqlParams());
  }

  @Test
  public void blankConditionDroppedAndInExpanded() throws Exception {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("name", " ");
    map.put("ids", "4,5,6");
    map.put("age", 30);
    AnalysisSelectSQL a = new AnalysisSelectSQL(
        "select * from t where 1=1 {and name=#name#} {and id in #ids#} {and age>#age#}", map);
    // The blank name drops its whole braced condition, and 4,5,6 becomes (?,?,?) with three
    // separate string values.
    assertEquals("select * from t where 1=1 and id in (?,?,?) and age> ?",
        a.getFactSQL().replaceAll("\\s+", " ").trim());
    Object[] values = new Object[a.getWhere().size()];
    for (int i = 0; i < values.length; i++) {
      // getWhere is keyed from 1 in placeholder order, like JDBC parameter indexes.
      values[i] = a.getWhere().get(i + 1).getValue();
    }
    assertArrayEquals(new Object[] {"4", "5", "6", 30}, values);
  }
}
