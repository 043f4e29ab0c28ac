/*
 * Writes beans or ResultSet rows as comma-separated, GBK-encoded records through CsvWriter. Each
 * file-name overload creates the file, opens a FileOutputStream on it and delegates to one of two
 * stream overloads. Those write an optional header row, convert each row to strings, append a tab
 * to every value and flush after each record. Failures there are rethrown wrapped in
 * ExcelException, and the writer is closed in the finally block.
 */
package com.melrolix.hd.tools.io.export.impl;

import com.csvreader.CsvWriter;
import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.io.export.ExportFileUtil;
import com.melrolix.hd.tools.io.export.IExportFile;
import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

/**
 * csv导出类
 */
public class ExportFileToCsv implements IExportFile{
	
	private static volatile ExportFileToCsv csv = null;
	private ExportFileToCsv(){}
	
	/**
	 * Lazily creates the one shared instance; the class keeps no per-export fields, so every call
	 * can use it.
	 */
	public static ExportFileToCsv getInstance(){
		if(csv == null){
			csv = new ExportFileToCsv();
		}
		return csv;
	}
	
	@Override
	public boolean writeFile(List<Object> list, String fileName)
			throws Exception {
		return this.writeFile(list, fileName, null);
	}

	@Override
	public boolean writeFile(List<Object> list, String fileName, String[] columnHead)
			throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return this.writeFile(new FileOutputStream(file), list, columnHead, null);
	}

	@Override
	public boolean writeFile(List<Object> list, String[] field, String fileName)
			throws Exception {
		return this.writeFile(list, null, field, fileName);
	}

	@Override
	public boolean writeFile(List<Object> list, String[] columnHead,
			String[] field, String fileName) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return this.writeFile(new FileOutputStream(file),list, columnHead, field);
	}
	
	@Override
	public boolean writeFile(OutputStream os, List<Object> list, String[] columnHead,
			String[] field) throws Exception {
		CsvWriter writer = new CsvWriter(os,',', Charset.forName("GBK"));
		boolean flag = false;
		try {
			// A null or empty header array writes no header row, and headers go through the plain
			// writeRecord, so they get no tab.
			if(columnHead != null && columnHead.length > 0){
				writer.writeRecord(columnHead);
				writer.flush();
			}
			if(list != null && list.size() > 0){
				// With field null, columns come from the first bean's declared fields, in whatever
				// order reflection reports them.
				List<String[]> sList = ExportFileUtil.getDataForObj(list, field);
				if(sList != null && sList.size() > 0){
					for (String[] strs : sList) {
						String[] values = new String[strs.length];
						for(int j=0;j<strs.length;j++){
							// A tab is appended to each value, so "00123" is written as "00123\t".
							values[j] = (strs[j])+"\t";
						}
						// Passing true keeps surrounding whitespace, so the appended tab is not
						// trimmed away.
						writer.writeRecord(values,true);
						writer.flush(); 
					}
				}
				// Set only when the list has entries, so a null or empty list returns false even
				// if a header row was already written.
				flag = true;
			}
		} catch (Exception e) {
			throw new ExcelException(e);
		}finally{
			writer.close();
		}
		return flag;
	}

	@Override
	public boolean writeFile(ResultSet rs, String fileName) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return this.writeFile(new FileOutputStream(file),rs, null, null);
	}

	@Override
	public boolean writeFile(ResultSet rs, String fileName,String[] columnHead)
			throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return this.writeFile(new FileOutputStream(file),rs, columnHead, null);
	}

	@Override
	public boolean writeFile(ResultSet rs, String[] columnField,
			String fileName) throws Exception {
		return this.writeFile(rs, null, columnField, fileName);
	}

	@Override
	public boolean writeFile(ResultSet rs, String[] columnHead,
			String[] columnField, String fileName) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		return this.writeFile(new FileOutputStream(file),rs, columnHead, columnField);
	}
	
	@Override
	public boolean writeFile(OutputStream os, ResultSet rs, String[] columnHead,
			String[] columnField) throws Exception {
		CsvWriter writer = new CsvWriter(os,',', Charset.forName("GBK"));
		boolean flag = false;
		try {
			if(columnHead != null && columnHead.length > 0){
				writer.writeRecord(columnHead);
				writer.flush(); 
			}
			// With null columnField every column is written by position.
			if(rs != null){
				// The fetch size of 5000 is a hint asking the driver to bring rows over in batches
				// rather than all at once.
				rs.setFetchSize(5000);
				while (rs.next()) {
					// Without columnField, the width comes from the metadata; with it, each named
					// column is read by label in the given order, so {"id","name"} gives two cells
					// per row.
					int length = rs.getMetaData().getColumnCount();
					if(columnField != null){
						length = columnField.length;
					}
					String[] values = new String[length];
					for(int j=0;j<values.length;j++){
						Object value = null;
						String val = "";
						if(columnField != null){
							// SQL NULL becomes the empty string, which reaches the final string
							// branch and is written as just a tab.
							value = (rs.getObject(columnField[j]) == null) ? "" : rs.getObject(columnField[j]);
						}else{
							value = (rs.getObject(j+1) == null) ? "" : rs.getObject(j+1);
						}
						// java.sql.Date and Timestamp are subclasses of java.util.Date, so both
						// take this branch and use the DATE_FORMAT_02 pattern.
						if(value instanceof java.util.Date){
							Date d = (java.util.Date) value;
							val = DateBaseUtil.format(d, DateBaseUtil.DateType.DATE_FORMAT_02);
						}else{
							if(value instanceof BigDecimal){
								BigDecimal b = (BigDecimal) value;
								// Written plain and exact, so 12.50 stays "12.50" and 10000000 is
								// not "1.0E7".
								val = b.toPlainString();
							}else if(value instanceof BigInteger){
								BigInteger b = (BigInteger) value;
								val = b.toString();
							}else if(value instanceof Integer){
								Integer b = (Integer) value;
								val = b.intValue() + "";
							}else if(value instanceof Double){
								// Double uses Java's default text, so 0.5 becomes "0.5" but ten
								// million becomes "1.0E7".
								Double b = (Double) value;
								val = b.doubleValue() + "";
							}else if(value instanceof Long){
								Long b = (Long) value;
								val = b.longValue() + "";
							}else{
								val = value + "";
							}
						}
						values[j] = (val)+"\t";
					}
					writer.writeRecord(values,true);
					writer.flush(); 
				}
				// Unlike the list path, any non-null ResultSet returns true, even one with no
				// rows.
				flag = true;
			}
		} catch (Exception e) {
			throw new ExcelException(e);
		}finally{
			writer.close();
		}
		return flag;
	}

	

}
