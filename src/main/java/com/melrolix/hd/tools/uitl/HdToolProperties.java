/*
 * Reads the hd-tool settings from GlobalConfig. The cache, lock, queue and counter values are
 * turned into EnumHDToolType, while the node and system values are returned as plain strings.
 */
package com.melrolix.hd.tools.uitl;

import com.melrolix.common.config.GlobalConfig;

import org.apache.commons.lang.StringUtils;

/******************************************************
 * HDTool 类，获取HD配置文件
 *****************************************************/
public class HdToolProperties {
  /**
   * Group name passed as the first GlobalConfig argument; the other constants are keys within that
   * group.
   */
  private static String HD_TOOL = "hd-tool";
  private static String CACHE = "tool.cache";
  private static String LOCK = "tool.lock";
  private static String QUEUE = "tool.queue";
  private static String COUNTER = "tool.counter";
  private static String SYSTEM = "tool.system";
  private static String NODE = "tool.node";

  /**
   * 取Cache 类型
   */
  public static EnumHDToolType getCacheType() {
    return getEnumHDToolType(GlobalConfig.getProperty(HD_TOOL, CACHE));
  }

  /**
   * 取Counter 类型
   */
  public static EnumHDToolType getCounterType() {
    return getEnumHDToolType(GlobalConfig.getProperty(HD_TOOL, COUNTER));
  }

  /**
   * 取Lock 类型
   */
  public static EnumHDToolType getLockType() {
    return getEnumHDToolType(GlobalConfig.getProperty(HD_TOOL, LOCK));
  }

  /**
   * 取消息队列类型
   */
  public static EnumHDToolType getQueueType() {
    return getEnumHDToolType(GlobalConfig.getProperty(HD_TOOL, QUEUE));
  }

  /**
   * Reads any key of the hd-tool group, for settings that have no dedicated getter.
   */
  public static String getToolProperties(String key) {
    return GlobalConfig.getProperty(HD_TOOL, key);
  }

  /**
   * A blank or null node setting is replaced by the literal string "weblogic.Name".
   */
  public static String getToolNode() {
    String str = GlobalConfig.getProperty(HD_TOOL, NODE);
    if (StringUtils.isBlank(str)) {
      str = "weblogic.Name";
    }
    return str;
  }

  public static String getToolSystem() {
    return GlobalConfig.getProperty(HD_TOOL, SYSTEM);
  }

  /**
   * Matches exactly and case-sensitively, so "Redis" or an unset value gives null, and each
   * get*Type method returns that null unchanged to its caller.
   */
  private static EnumHDToolType getEnumHDToolType(String str) {
    if (StringUtils.equals("redis", str)) {
      return EnumHDToolType.REDIS;
    } else if (StringUtils.equals("memcached", str)) {
      return EnumHDToolType.MEMCACHED;
    } else if (StringUtils.equals("httpsqs", str)) {
      return EnumHDToolType.HTTPSQS;
    } else if (StringUtils.equals("jvm", str)) {
      return EnumHDToolType.JVM;
    } else if (StringUtils.equals("db", str)) {
      return EnumHDToolType.DB;
    }
    return null;
  }
}
