/*
 * Declares an empty public class with no fields or methods.
 */
package com.melrolix.hd.tools.io.excel.read;

public class DateFormatText {

}
