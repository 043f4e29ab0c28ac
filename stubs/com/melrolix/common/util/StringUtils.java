// Stand-in for the shared utility library's StringUtils, which no registry serves.
package com.melrolix.common.util;

public class StringUtils {

  /** true for null, "" and whitespace only. */
  public static boolean isBlank(String str) {
    return str == null || str.trim().isEmpty();
  }
}
