package com.melrolix.hd.tools.uitl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.melrolix.hd.tools.uitl.operate.Operation;

// Not in package uitl.operate: Operation lists the classes of the first folder that holds that
// package, and a test folder there would hide the operators.
public class OperationTest {

  @Test
  public void ternaryOnAValueOfTheMap() throws Exception {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("age", 20);
    assertEquals("adult", Operation.newInstance().operation("{age}>=18?adult:minor", map));
    map.put("age", 12);
    assertEquals("minor", Operation.newInstance().operation("{age}>=18?adult:minor", map));
  }
}
