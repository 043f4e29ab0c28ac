// Stand-in for the shared configuration library's GlobalConfig, which no registry serves.
// A group is the file <group>.properties on the classpath, read once and kept.
package com.melrolix.common.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GlobalConfig {

  private static final ConcurrentMap<String, Properties> GROUPS = new ConcurrentHashMap<String, Properties>();

  /** The value of key in group, trimmed; null when the group or the key is absent. */
  public static String getProperty(String group, String key) {
    String value = load(group).getProperty(key);
    return value == null ? null : value.trim();
  }

  /** null when absent; a value that is no number throws NumberFormatException. */
  public static Integer getIntegerProperty(String group, String key) {
    String value = getProperty(group, key);
    return value == null || value.isEmpty() ? null : Integer.valueOf(value);
  }

  /** false when absent. */
  public static boolean getBooleanProperty(String group, String key) {
    return Boolean.parseBoolean(getProperty(group, key));
  }

  private static Properties load(String group) {
    Properties properties = GROUPS.get(group);
    if (properties != null) {
      return properties;
    }
    properties = new Properties();
    InputStream in = GlobalConfig.class.getClassLoader().getResourceAsStream(group + ".properties");
    if (in != null) {
      try {
        properties.load(new InputStreamReader(in, "UTF-8"));
        in.close();
      } catch (Exception e) {
        throw new IllegalStateException("cannot read " + group + ".properties", e);
      }
    }
    Properties old = GROUPS.putIfAbsent(group, properties);
    return old == null ? properties : old;
  }
}
