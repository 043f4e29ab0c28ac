/*
 * Lists the supported file extensions and checks names against them without regard to case.
 */
package com.melrolix.hd.tools.uitl;

import com.melrolix.hd.tools.io.excel.ExcelException;

import org.apache.commons.lang.StringUtils;

public enum FileType
{
  XLS( "xls" ),
  XLSX( "xlsx" ) ,
  TXT( "txt" ),
  CSV( "csv" );
  
  private String typeName ;
  
  FileType( String name ){
    this.typeName = name ;
  }
  
  public String getTypeName()
  {
    return typeName;
  }
  
  /**
   * Returns the stored lowercase name when the argument matches it ignoring case, so "XLSX" gives
   * "xlsx"; no match or null gives an empty string.
   */
  public static String getName( String name )
  {
     for( FileType fileType : FileType.values() ){
       if( fileType.typeName.equalsIgnoreCase( name ) ) return fileType.typeName ;
     }
     return StringUtils.EMPTY ;
  }
  
  public static void  checkFileType( String name )throws ExcelException
  {
    if( StringUtils.isBlank(name) ) throw new ExcelException("TypeName is null!");
    final FileType[] array = FileType.values() ;
    // Lowercasing first lets the exact comparison below accept any case, so "CSV" passes; blank
    // names were already rejected above.
    String typeName = name.toLowerCase() ;
    boolean result = false ;
    for( FileType fileType : array ){
       if( fileType.typeName.equals( typeName ) )
       {
          result = true ;
          break ;
       }
    }
    if( !result ) throw new ExcelException( "File Type "+name+" is not support! ");
  }
}
