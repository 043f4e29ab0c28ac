/*
 * Back-end kinds that the hd-tool configuration values can select.
 */
package com.melrolix.hd.tools.uitl;

/******************************************************
 * HD工具实现类型枚举
 *****************************************************/
public enum EnumHDToolType {
  MEMCACHED, REDIS, HTTPSQS, JVM, DB;
}
