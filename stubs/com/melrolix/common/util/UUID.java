// Stand-in for the shared utility library's UUID, which no registry serves.
package com.melrolix.common.util;

public class UUID {

  /** A unique token of 32 hex digits, safe in a cookie. */
  public static String getUUID() {
    return java.util.UUID.randomUUID().toString().replace("-", "");
  }
}
