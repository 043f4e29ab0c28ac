/*
 * Writes lists of objects or JDBC result-set rows as delimited text, one record per line, with the
 * fields of each record joined by the `split` separator. The file-name overloads create the file
 * through `ExportFileUtil` and open a `FileOutputStream`, then hand off to one of the two
 * `OutputStream` methods, which do all the writing and close the stream when done. `getInstance`
 * returns a single shared instance, so `split` and `enter` are shared state: changing them through
 * the setters affects every caller.
 */
package com.melrolix.hd.tools.io.export.impl;

import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.io.export.ExportFileUtil;
import com.melrolix.hd.tools.io.export.IExportFile;
import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public class ExportFileToTxt  implements IExportFile{
	/**
	 * Shared instance, created by whichever `getInstance` overload runs first.
	 */
	private static volatile ExportFileToTxt txt = null;
	private String split = ",";
	private String enter = "\n";

	private ExportFileToTxt() {
	}
	private ExportFileToTxt(String split, String enter) {
		this.split = split;
		this.enter = enter;
	}

	public static ExportFileToTxt getInstance() {
		if (txt == null) {
			txt = new ExportFileToTxt();
		}
		return txt;
	}

	/**
	 * `split` and `enter` only take effect if this call creates the instance; otherwise the
	 * existing instance is returned unchanged.
	 */
	public static ExportFileToTxt getInstance(String split, String enter) {
		if (txt == null) {
			txt = new ExportFileToTxt(split, enter);
		}
		return txt;
	}

	@Override
	public boolean writeFile(List<Object> list, String fileName)throws Exception {
		return writeFile(list,fileName,null );
	}

	@Override
	public boolean writeFile(List<Object> list, String fileName,String[] columnHead) throws Exception{
		File file = ExportFileUtil.createFile(fileName);
		return writeFile( new FileOutputStream(file),list,columnHead,null);
	}

	@Override
	public boolean writeFile(List<Object> list, String[] fields,String fileName) throws Exception{
		return writeFile( list,null,fields,fileName);
	}

	@Override
	public boolean writeFile(List<Object> list, String[] columnHead,
							 String[] fields, String fileName) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return writeFile(new FileOutputStream(file),list,columnHead,fields);
	}

	@Override
	public boolean writeFile(OutputStream os,List<Object> list,String[] columnHead,String[] fields) throws Exception{
		// Closing this wrapper in `finally` also closes the stream passed in, so callers cannot
		// keep writing to `os` afterwards.
		BufferedOutputStream out = new BufferedOutputStream(os);
		boolean flag = false;
		try{
			// A header is written only when it has at least one entry, and it is followed by the
			// configurable `enter` line break.
			if (null != columnHead && columnHead.length > 0) {
				// `getBytes` with no argument encodes with the platform default charset.
				out.write(arrayToStr(columnHead).getBytes());
				out.write(enter.getBytes());
			}
			// A null list writes the header alone and returns false; an empty list still returns
			// true.
			if (null != list) {
				List<String[]> sList = ExportFileUtil.getDataForObj(list, fields);
				if (null != sList && sList.size() > 0) {
					for (int i = 0; i < sList.size(); i++) {
						String[] strs = sList.get(i);
						out.write(arrayToStr(strs).getBytes());
						// No break is written after the last row, so for example 3 rows produce 2
						// breaks and the text ends without a trailing line break.
						if ((i != sList.size() - 1)) {
							out.write(enter.getBytes());
						}
					}
				}
				flag = true;
			}
		}catch (Exception e) {
			// Every failure, including I/O errors, reaches the caller as an `ExcelException`.
			throw new ExcelException(e);
		}finally{
			out.close();
		}
		return flag;
	}
	
	/**
	 * 非POI导出文件
	 * @param rs
	 * @param fileName
	 */
	@Override
	public boolean writeFile(ResultSet rs, String fileName) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return writeFile(new FileOutputStream(file),rs,null,null);
	}
	
	/**
	 * 非POI导出文件
	 * @param rs
	 * @param fileName
	 * @param columnHead
	 * @throws Exception
	 * @throws IOException
	 * @throws SQLException
	 */
	@Override
	public boolean writeFile(ResultSet rs, String fileName,String[] columnHead) throws Exception{
		File file = ExportFileUtil.createFile(fileName);
		return writeFile(new FileOutputStream(file),rs,columnHead,null);
	}
	
	/**
	 * 非POI导出文件
	 * @param rs
	 * @param columnField
	 * @param fileName
	 * @throws Exception
	 * @throws IOException
	 * @throws SQLException 
	 */
	@Override
	public boolean writeFile(ResultSet rs,String[] columnField,String fileName) throws Exception{
		return writeFile(rs,null,columnField, fileName);
	}
	
	/**
	 *非POI导出文件
	 * @param rs
	 * @param columnHead
	 * @param fileName
	 * @throws Exception
	 * @throws IOException
	 * @throws SQLException
	 */
	@Override
	public boolean writeFile(ResultSet rs,String[] columnHead,String[] columnField,String fileName) throws Exception{
		File file = ExportFileUtil.createFile(fileName);
		// Opens the file in append mode, unlike the other file-name overloads, which truncate it.
		return writeFile(new FileOutputStream(file, true),rs,columnHead,columnField);
	}
	
	/**
	 *非POI导出文件
	 * @param rs
	 * @param columnHead
	 * @param fileName
	 * @throws Exception
	 * @throws IOException
	 * @throws SQLException
	 */
	@Override
	public boolean writeFile(OutputStream os,ResultSet rs,String[] columnHead,String[] columnField) throws Exception{
		BufferedOutputStream out = new BufferedOutputStream(os);
		boolean flag = false;
		try{
			if (null != columnHead && columnHead.length > 0) {
				out.write(arrayToStr(columnHead).getBytes());
				// The result-set path always uses `"\n"` here and between rows, regardless of the
				// `enter` setting.
				out.write("\n".getBytes());
			}
			// With null columnField every column is written by position.
			if (null != rs) {
				// Passes a hint of 5000 rows per fetch to the JDBC driver.
				rs.setFetchSize(5000);
				while (rs.next()){
					// With `columnField` set, the row width is the number of field names, and
					// values are read by column label instead of by 1-based position.
					int length = rs.getMetaData().getColumnCount();
					if(columnField != null){
						length = columnField.length;
					}
					
					String[] values = new String[length];
					for (int j = 0; j < values.length; j++) {
						Object value = null;
						String val = "";
						if(columnField!= null){
							// A SQL NULL becomes an empty string, which then falls through to the
							// final branch and is written as an empty field.
							value = rs.getObject(columnField[j])==null?"":rs.getObject(columnField[j]);
						}else{
							value = rs.getObject(j+1)==null?"":rs.getObject(j+1);
						}
						// `java.sql.Date` and `Timestamp` are subclasses of `java.util.Date`, so
						// they also take this branch and are formatted with `DATE_FORMAT_02`.
						if(value instanceof Date){
							Date d = (Date)value;
							val = DateBaseUtil.format(d, DateBaseUtil.DateType.DATE_FORMAT_02);
						}else if(value instanceof   BigDecimal){
							BigDecimal b = (BigDecimal)value;
							// `toPlainString` avoids exponent notation; for example, a value
							// stored as `1E+3` is written as `1000`.
							val = b.toPlainString();
						}else if(value instanceof   BigInteger){
							BigInteger b = (BigInteger)value;
							val = b.toString();
						}else if(value instanceof   Integer){
							Integer b = (Integer)value;
							val = b.intValue()+"";
						}else if(value instanceof   Double){
							Double b = (Double)value;
							// `Double` uses Java's default conversion, so large or small values
							// can appear in exponent form, such as `1.0E7`.
							val = b.doubleValue()+"";
						}else if(value instanceof   Long){
							Long b = (Long)value;
							val = b.longValue()+"";
					    }else {
							val = value +"";
						}
						values[j] = val ;
					}
					out.write(arrayToStr(values).getBytes());
					// `isLast` decides whether a break follows, so the final row ends without one,
					// as in the list path.
					if(!rs.isLast()){
						out.write("\n".getBytes());
					}
					
				}
				flag = true;
			}
		}catch (Exception e) {
			throw new ExcelException(e);
		}finally{
			out.close();
		}
		return flag;
	}

	
	/**
	 * Joins the values with `split` and applies no quoting or escaping, so a value that contains
	 * the separator turns into extra columns; for example, `{"a","b"}` becomes `a,b`, and a null
	 * element is written as `null`.
	 */
	private String arrayToStr(String[] strs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			if (i == strs.length - 1)
				sb.append(strs[i]);
			else
				sb.append(strs[i] + split);
		}
		return sb.toString();
	}

	public String getSplit() {
		return split;
	}

	/**
	 * Changes the separator of the shared instance for every later export.
	 */
	public void setSplit(String split) {
		this.split = split;
	}

	public String getEnter() {
		return enter;
	}

	public void setEnter(String enter) {
		this.enter = enter;
	}

}
