/*
 * Maps Java type names such as "int" or "Integer" to their Class objects and back, so a type
 * string from attribute configuration can choose a JDBC setter. Every lookup scans values() in
 * declaration order and falls back to the String entry when nothing matches. The is* predicates
 * group the primitive and wrapper constants of one type, so callers can branch once per type.
 */
package com.melrolix.hd.tools.uitl;

import java.util.Calendar;
import java.util.Date;

/*****************************************************
 * 基本类型class枚举
 *****************************************************/
public enum BasicDataClassEnum
{
    /**
     * Each type appears twice: the wrapper (*_PACK) under its simple class name and the primitive
     * (*_BASIC) under its keyword. Every Class is distinct, so a class lookup matches at most one
     * constant.
     */
    LONG_PACK("Long",Long.class),LONG_BASIC("long",long.class), //long 
    INT_PACK("Integer",Integer.class),INT_BASIC("int",int.class) , //int 
    DOUBLE_PACK("Double",Double.class) ,DOUBLE_BASIC("double",double.class) , //double 
    FLOAT_PACK("Float",Float.class) ,FLOAT_BASIC("float",float.class) , //float 
    CHAR_PACK("Character",Character.class),CHAR_BASIC("char",char.class) , //char 
    BYTE_PACK("Byte",Byte.class) ,BYTE_BASIC("byte",byte.class) , //byte 
    BOOLEAN_PACK("Boolean",Boolean.class),BOOLEAN_BASIC("boolean",boolean.class) , //boolean  
    SHORT_PACK("Short",Short.class),SHORT_BASIC("short",short.class) , //short
    STRING("String",String.class) ,DATE("Date",Date.class) ,CALENDAR("Calendar",Calendar.class) ; //other 
    
    private String typeName ;
    private Class  typeClass ;
    
    BasicDataClassEnum( String typeName , Class zlass )
    {
        this.typeName = typeName ;
        this.typeClass = zlass ;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public Class getZlass()
    {
        return typeClass;
    }
    
    /**
     * Matches the type name exactly and case-sensitively: "Integer" gives Integer.class, while
     * "integer", null or an unknown name all fall through to String.class.
     */
    public static Class getZlass( String typeName )
    {
        for( BasicDataClassEnum basicDataClassEnum : BasicDataClassEnum.values() )
        {
           if( basicDataClassEnum.getTypeName().equals(typeName) )
           {
               return basicDataClassEnum.getZlass() ;
           }
        }
       return String.class ;
    }
    
    /**
     * Compares classes by identity, so int.class yields "int" and Integer.class yields "Integer".
     * A null or unlisted class, such as the subclass java.sql.Date, yields "String".
     */
    public static String getDataTypeName( Class zlass )
    {
        for( BasicDataClassEnum basicDataClassEnum : BasicDataClassEnum.values() )
        {
           if( basicDataClassEnum.getZlass() == zlass )
           {
               return basicDataClassEnum.getTypeName() ;
           }
        }
       return "String" ;
    }
    
    /**
     * Runs the same identity search as getDataTypeName but returns the constant, with STRING as
     * the fallback.
     */
    public static BasicDataClassEnum getDataTypeEnum( Class zlass )
    {
        for( BasicDataClassEnum basicDataClassEnum : BasicDataClassEnum.values() )
        {
           if( basicDataClassEnum.getZlass() == zlass )
           {
               return basicDataClassEnum ;
           }
        }
       return STRING ;
    }
    
    /**
     * NativeDBUtil uses this to turn a configured type name into a constant. A misspelt or null
     * name becomes STRING, so the value is then bound as a string.
     */
    public static BasicDataClassEnum getDataTypeEnum( String typeName )
    {
        for( BasicDataClassEnum basicDataClassEnum : BasicDataClassEnum.values() )
        {
           if( basicDataClassEnum.getTypeName().equals(typeName) )
           {
               return basicDataClassEnum ;
           }
        }
       return STRING ;
    }

    public static boolean isString( BasicDataClassEnum dataType )
    {
       if( dataType == STRING ) return true ;
       return false ;
    }
    
    /**
     * Only DATE counts here; CALENDAR is tested separately by isCalendar.
     */
    public static boolean isDate( BasicDataClassEnum dataType )
    {
       if( dataType == DATE ) return true ;
       return false ;
    }
    
    /**
     * Both forms count, so LONG_BASIC and LONG_PACK each return true; a null argument returns
     * false.
     */
    public static boolean isLong( BasicDataClassEnum dataType )
    {
       if( dataType == LONG_BASIC || dataType == LONG_PACK ) return true ;
       return false ;
    }
    
    public static boolean isInt( BasicDataClassEnum dataType )
    {
       if( dataType == INT_BASIC || dataType == INT_PACK ) return true ;
       return false ;
    }
    
    public static boolean isDouble( BasicDataClassEnum dataType )
    {
       if( dataType == DOUBLE_BASIC || dataType == DOUBLE_PACK ) return true ;
       return false ;
    }
    
    public static boolean isFloat( BasicDataClassEnum dataType )
    {
       if( dataType == FLOAT_BASIC || dataType == FLOAT_PACK ) return true ;
       return false ;
    }
    
    public static boolean isShort( BasicDataClassEnum dataType )
    {
       if( dataType == SHORT_BASIC || dataType == SHORT_PACK ) return true ;
       return false ;
    }
    
    public static boolean isBoolean( BasicDataClassEnum dataType )
    {
       if( dataType == BOOLEAN_BASIC || dataType == BOOLEAN_PACK ) return true ;
       return false ;
    }
    
    public static boolean isByte( BasicDataClassEnum dataType )
    {
       if( dataType == BYTE_BASIC || dataType == BYTE_PACK ) return true ;
       return false ;
    }
    
    public static boolean isCalendar( BasicDataClassEnum dataType )
    {
       if( dataType == CALENDAR ) return true ;
       return false ;
    }
    
    public static boolean isChar( BasicDataClassEnum dataType )
    {
       if( dataType == CHAR_BASIC || dataType == CHAR_PACK ) return true ;
       return false ;
    }

}
