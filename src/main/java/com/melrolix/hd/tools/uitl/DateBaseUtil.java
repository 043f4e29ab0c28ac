/*
 * Parses and formats dates through six shared SimpleDateFormat instances, one per DateType. When a
 * method gets a pattern or a source string instead of a DateType, getDateType picks the format
 * from that string's length alone. Methods that touch the shared formats are static synchronized
 * and so run one at a time on the class, since SimpleDateFormat keeps mutable state during parse
 * and format.
 */
package com.melrolix.hd.tools.uitl;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DateBaseUtil
{
  public enum DateType{ DATE_FORMAT_01,DATE_FORMAT_02,DATE_FORMAT_03,DATE_FORMAT_04,DATE_FORMAT_05,DATE_FORMAT_06  }
  private static Map<DateType, DateFormat > dateFormat = 
      new HashMap<DateBaseUtil.DateType, DateFormat>() ;
  static 
  {
    dateFormat.put( DateType.DATE_FORMAT_01 , new SimpleDateFormat("yyyyMMddHHmmss") );
    dateFormat.put( DateType.DATE_FORMAT_02 , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") );
    dateFormat.put( DateType.DATE_FORMAT_03 , new SimpleDateFormat("yyyyMMddHHmmssSSS") );
    dateFormat.put( DateType.DATE_FORMAT_04 , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS") );
    dateFormat.put( DateType.DATE_FORMAT_05 , new SimpleDateFormat("yyyy-MM-dd") );
    dateFormat.put( DateType.DATE_FORMAT_06 , new SimpleDateFormat("yyyyMMdd") );
  }
  
  public synchronized static Date parse(String source , DateType type) throws ParseException
  {
    return dateFormat.get( type ).parse(source);
  }
  
  /**
   * Only the pattern's length is used, so any 10-character pattern, whatever its letters, parses
   * as "yyyy-MM-dd".
   */
  public synchronized static Date parse(String source ,String pattern) throws ParseException
  {
    return dateFormat.get( getDateType(pattern) ).parse(source);
  }
  
  /**
   * Detects the format from the source's own length, so a 14-character input parses with
   * "yyyyMMddHHmmss"; blank input returns null instead of throwing.
   */
  public synchronized static Date parse(String source) throws ParseException
  {
    if( StringUtils.isBlank(source) )return null;
    return parse( source , getDateType( source ) );
  }
  
  /**
   * Lengths 8, 10, 14, 17, 19 and 23 select the format of that width, for example 19 picks
   * "yyyy-MM-dd HH:mm:ss". Blank input or any other length falls back to DATE_FORMAT_01.
   */
  private static  DateType getDateType(String source){
     DateType type = null;
     if(StringUtils.isBlank(source)){
       type = DateType.DATE_FORMAT_01;
     }  else {
     final int length = source.length();
      
     switch(length)
     {
       case 8  : 
             type = DateType.DATE_FORMAT_06;
             break;
       case 10 : 
             type = DateType.DATE_FORMAT_05;
             break;
       case 14 : 
             type = DateType.DATE_FORMAT_01;
             break;
       case 17 : 
             type = DateType.DATE_FORMAT_03;
             break;
       case 19 : 
             type = DateType.DATE_FORMAT_02;
             break;
       case 23 : 
             type = DateType.DATE_FORMAT_04;
             break;
       default : 
             type = DateType.DATE_FORMAT_01 ;
     }
   }
     return type;
     
   
  }
  
  /**
   * Returns a copy of the instance held in the map, chosen by the pattern's length, so the caller
   * may use it outside the lock.
   */
  public synchronized static SimpleDateFormat getSimpleDateFormat( String pattern )
  {
    return (SimpleDateFormat) dateFormat.get( getDateType(pattern) ).clone() ;
  }
  
  public synchronized static String format(Date date , DateType type) throws ParseException
  {
    return dateFormat.get( type ).format(date);
  }
  
  /**
   * 获取指定日期与当前时间的差距秒数
   */
  public static int getSecondTimeFromNow( Date date ){
    if( date != null ){
      final Date now = new Date();
      // Subtracting 1 ms before dividing and adding 1 after rounds a future gap up to whole
      // seconds: 1000 ms gives 1, and 1001 ms gives 2.
      long t = date.getTime() - now.getTime() - 1 ;
      t = (t/1000)+1 ;
      // Gaps beyond the int range are clamped to Integer.MAX_VALUE; a null date returns
      // Integer.MIN_VALUE instead.
      return t > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)t ;
    }
    return Integer.MIN_VALUE ;
  }
  
  public synchronized static String format(Date date ,String pattern)
  {
    return dateFormat.get( getDateType(pattern) ).format(date);
  }
}
