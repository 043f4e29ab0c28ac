/*
 * Contract shared by the CSV, Excel and text writers: each writes either a list of beans or a JDBC
 * ResultSet, to a named file or a given stream, optionally with a header row and a chosen set of
 * property or column names.
 */
package com.melrolix.hd.tools.io.export;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.List;

/**
 * 导出文件接口
 */

public interface IExportFile {
	
	public boolean writeFile(List<Object> list,String fileName)throws Exception;
	public boolean writeFile(List<Object> list,String fileName,String[] columnHead)throws Exception;
	/**
	 * The two three-argument list forms differ only by argument order: a String[] before the file
	 * name selects fields, and one after it supplies headers.
	 */
	public boolean writeFile(List<Object> list,String[] fields,String fileName)throws Exception;
	public boolean writeFile(List<Object> list,String[] columnHead,String[] field,String fileName)throws Exception;
	public boolean writeFile(ResultSet rs,String fileName)throws Exception;
	public boolean writeFile(ResultSet rs,String fileName,String[] columnHead)throws Exception;
	public boolean writeFile(ResultSet rs,String[] columnField,String fileName)throws Exception;
	public boolean writeFile(ResultSet rs,String[] columnHead,String[] columnField,String fileName)throws Exception;
	public boolean writeFile(OutputStream os,ResultSet rs,String[] columnHead,String[] columnField)throws Exception;
	public boolean writeFile(OutputStream os,List<Object> list,String[] columnHead,String[] field)throws Exception;
	
}
