/*
 * Runs CacheMain on the cache-example.txt resource in set, add, rep and delete modes with the
 * prefix cachemaintest:. Each run checks both the printed summary and the keys left in Redis. The
 * modes run in order and each relies on the keys the previous one left.
 */
package com.melrolix.hd.tools.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolix.hd.tools.TestServers;

/** CacheMain loads cache-example.txt into the configured cache (Redis 16379) in each mode. */
public class CacheMainTest {

  private static final String P = "cachemaintest:";

  @BeforeClass
  public static void servers() {
    TestServers.redis(16379);
  }

  @Test
  public void loadsTheFileInEachMode() throws Exception {
    ICache c = CacheFactory.newCache();
    for (String k : new String[] { "city", "country", "old" }) {
      c.delete(P + k);
    }
    // Four lines are read and one of them counts as an error; the expected values come from the
    // resource file.
    assertTrue(main("set").contains("Now read file line is 4,Black line is 0, Error Line is 1."));
    assertEquals("Paris", c.get(P + "city"));
    assertEquals("defual", c.get(P + "country"));
    assertEquals("-1", c.get(P + "old"));

    // city is preset and country removed, so the add run shows it keeps an existing value yet
    // fills in a missing one.
    c.set(P + "city", "Rome");
    c.delete(P + "country");
    assertTrue(main("add").contains("Error Line is 1."));
    assertEquals("Rome", c.get(P + "city"));
    assertEquals("defual", c.get(P + "country"));

    assertTrue(main("rep").contains("Error Line is 2."));
    assertFalse(c.keyExists(P + "old"));

    assertTrue(main("delete").contains("Error Line is 3."));
    assertFalse(c.keyExists(P + "country"));
    assertTrue(c.keyExists(P + "city"));
  }

  private String main(String mode) throws Exception {
    String file = getClass().getResource("/cache-example.txt").getPath();
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is swapped to capture the summary and restored in finally, even if main throws.
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      CacheMain.main(new String[] { file, mode, P });
    } finally {
      System.setOut(out);
    }
    return buf.toString("UTF-8");
  }
}
