package com.melrolix.hd.tools.uitl;

/**
 * 导出方式枚举 execl 方式 csv方式 txt方式
 */
public enum EnumExportToolType 
{
  /**
   * The three export formats, used as they stand. No file extension is attached to them.
   */
  EXECL , CSV , TXT   ;
}
