/*
 * Writes beans or ResultSet rows into an .xlsx workbook with POI's streaming SXSSFWorkbook,
 * splitting rows into sheets of at most EXPORT_COUNT and rejecting exports at MAX_EXPORT.
 * File-name overloads create the file, open a stream, delegate to a stream overload and close the
 * stream in finally. The list path builds a local workbook in one pass, while the ResultSet path
 * adds one sheet per batch to the workbook field, which is why it is synchronized. Every cell is
 * written as a string.
 */
package com.melrolix.hd.tools.io.export.impl;

import com.melrolix.hd.tools.io.excel.ExcelException;
import com.melrolix.hd.tools.io.export.ExportFileUtil;
import com.melrolix.hd.tools.io.export.IExportFile;
import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * toexcel类
 */
public class ExportFileToExecl implements IExportFile{
	
	private static volatile ExportFileToExecl execl = null;
	private ExportFileToExecl(){}
	
	/**
	 * Data rows per sheet, not counting the header, so a full sheet with a header uses 60001 rows.
	 */
	private int EXPORT_COUNT = 60000;
	/**
	 * The list path rejects more than 200000 beans, while the ResultSet path rejects 200000 rows
	 * or more.
	 */
	private int MAX_EXPORT = 200000;
	
	/**
	 * Lazily creates the one shared instance, so the workbook and SHEET_INDEX fields are shared by
	 * every caller.
	 */
	public static ExportFileToExecl getInstance(){
		if(execl == null){
			execl = new ExportFileToExecl();
		}
		return execl;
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
		OutputStream os = new FileOutputStream(file);
		try {
			return this.writeFile(os, list, columnHead, null);
		} finally {
			// Closed in finally, so the file handle is released even when the export throws.
			os.close();
		}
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
		OutputStream os = new FileOutputStream(file);
		try {
			return this.writeFile(os, list, columnHead, field);
		} finally {
			os.close();
		}
	}

	@Override
	public boolean writeFile(OutputStream os, List<Object> list, String[] columnHead,
			String[] field) throws Exception {
		boolean flag = false;
		// A null or empty list returns false without writing to the stream, so a file made by a
		// file-name overload stays empty.
		if(list != null && list.size() > 0){
			List<String[]> sList = ExportFileUtil.getDataForObj(list, field);
			if(sList != null && sList.size() > 0){
				flag = exportExcel(columnHead, sList,os);
			}
		}
		return flag;
	}

	@Override
	public boolean writeFile(ResultSet rs, String fileName) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		OutputStream os = new FileOutputStream(file);
		try {
			return this.writeFile(os, rs, null, null);
		} finally {
			os.close();
		}
	}

	@Override
	public boolean writeFile(ResultSet rs, String fileName,
			String[] columnHead) throws Exception {
		File file = ExportFileUtil.createFile(fileName);
		OutputStream os = new FileOutputStream(file);
		try {
			return this.writeFile(os, rs, columnHead, null);
		} finally {
			os.close();
		}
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
		OutputStream os = new FileOutputStream(file);
		try {
			return this.writeFile(os, rs, columnHead, columnField);
		} finally {
			os.close();
		}
	}
	
	@Override
	public synchronized boolean writeFile(OutputStream os, ResultSet rs, String[] columnHead,
			String[] columnField) throws Exception {
		boolean flag = false;
		if(rs != null ){
			// each export starts from a fresh workbook
			workbook = new SXSSFWorkbook(10000);
			// Sheet numbering restarts too, because exportExcel(list, columnHead) names each sheet
			// from SHEET_INDEX.
			SHEET_INDEX = 1;
			List<String[]> list = new ArrayList<String[]>();
			int count = 0;
			rs.setFetchSize(5000);
			while (rs.next()) {
				int length = rs.getMetaData().getColumnCount();
				if(columnField != null){
					length = columnField.length;
				}
				String[] values = new String[length];
				for(int j=0;j<values.length;j++){
					Object value = null;
					String val = "";
					if(columnField != null){
						value = (rs.getObject(columnField[j]) == null) ? "" : rs.getObject(columnField[j]);
					}else{
						value = (rs.getObject(j+1) == null) ? "" : rs.getObject(j+1);
					}
					if(value instanceof java.util.Date){
						Date d = (java.util.Date) value;
						val = DateBaseUtil.format(d,DateBaseUtil.DateType.DATE_FORMAT_02);
					}else{
						if(value instanceof BigDecimal){
							BigDecimal b = (BigDecimal) value;
							val = b.toPlainString();
						}else if(value instanceof BigInteger){
							BigInteger b = (BigInteger) value;
							val = b.toString();
						}else if(value instanceof Integer){
							Integer b = (Integer) value;
							val = b.intValue() + "";
						}else if(value instanceof Double){
							Double b = (Double) value;
							val = b.doubleValue() + "";
						}else if(value instanceof Long){
							Long b = (Long) value;
							val = b.longValue() + "";
						}else{
							val = value + "";
						}
					}
					values[j] = val;
				}
				list.add(values);
				// Every 60000 buffered rows go into a new sheet and the buffer is cleared, so
				// 130000 rows give sheets of 60000, 60000 and 10000.
				if(list.size() >= EXPORT_COUNT){
					exportExcel(list,columnHead);
					list.clear();
					flag = true;
				}
				count ++;
			}
			if(list.size() > 0){
				exportExcel(list,columnHead);
				flag = true;
			}
			// The limit is checked only after every row has been read and converted; reaching
			// 200000 disposes the workbook's temporary files and throws before anything is written
			// to os.
			if(count >= MAX_EXPORT){
				workbook.dispose();
				throw new ExcelException("Data exceed the maximum 200000,plase use csv export。");
			}
				
			// A ResultSet with no rows still reaches this write with a workbook holding no sheets,
			// and flag stays false.
			workbook.write(os);
			workbook.dispose();
		}
		return flag;
	}

	private SXSSFWorkbook workbook = new SXSSFWorkbook(10000);
	private int SHEET_INDEX = 1;
	/**
	 * Appends one sheet named from SHEET_INDEX for the batch, with the header in row 0 when given
	 * and data from the next row on, then advances SHEET_INDEX.
	 */
	private void exportExcel(List<String[]> list,String[] columnHead) {
		Sheet sheet = workbook.createSheet("sheet"+SHEET_INDEX);
		int index = 0;
		Row row = null;
		if(columnHead != null){
			row = sheet.createRow(0);
			for(short i=0;i<columnHead.length;i++){
				Cell cell = row.createCell(i);
				RichTextString text = workbook.getCreationHelper().createRichTextString(columnHead[i]);
				cell.setCellValue(text);
			}
			index++;
		}
		for(int i= 0;i<list.size();i++){
			row = sheet.createRow(index);
			index++;
			String[] fieldStr = list.get(i);
			for(int j=0; j<fieldStr.length; j++){
				Cell cell = row.createCell(j);
				String value = fieldStr[j];
				cell.setCellValue(value);
			}
		}
		SHEET_INDEX++;
	}
	
	private boolean exportExcel(String[] headers, List<String[]> list,OutputStream out) throws Exception{
		boolean flag = false;
		
		// Strictly greater here, so exactly 200000 beans pass.
		if(list.size() > MAX_EXPORT){
			throw new ExcelException("Data exceed the maximum 200000,plase use csv export。");
		}
		int sheetCount = 1;
		// One sheet per started block of 60000, so 130000 beans give 130000/60000 + 1 = 3 sheets;
		// an exact multiple such as 120000 also gives 3, the last holding only the header.
		if(list.size() > EXPORT_COUNT){
			sheetCount = (list.size() / EXPORT_COUNT) + 1;
		}
		
		
		SXSSFWorkbook workbook = new SXSSFWorkbook(10000);
		try {
			for (int s = 0;s < sheetCount;s++) {
				Sheet sheet = workbook.createSheet("sheet"+(s+1));
				int index = 0;
				Row row = null;
				if(headers != null){
					row = sheet.createRow(0);
					for(short i=0;i<headers.length;i++){
						Cell cell = row.createCell(i);
						RichTextString text = workbook.getCreationHelper().createRichTextString(headers[i]);
						cell.setCellValue(text);
					}
					index++;
				}
				
				// min is the data-row count for sheet s plus one, capped at 60001; with 130000
				// beans and s = 2 it is 10001, so the loop reads list indexes 120000 to 129999.
				int min = (list.size()-s*EXPORT_COUNT+1) > (EXPORT_COUNT+1) ? (EXPORT_COUNT+1) : (list.size()-s*EXPORT_COUNT+1); 
				
				for(int i=1;i<min;i++){
					row = sheet.createRow(index);
					index++;
					String[] fieldStr = list.get(EXPORT_COUNT*s+i-1);
					for(int j=0; j<fieldStr.length; j++){
						Cell cell = row.createCell(j);
						String value = fieldStr[j];
						cell.setCellValue(value);
					}
				}
			}
			flag = true;
		} catch (Exception e) {
			// The finally block writes the workbook to out even after an exception, then dispose
			// removes SXSSF's temporary files, while the exception still propagates.
			throw new ExcelException(e);
		}finally{
			workbook.write(out);
			workbook.dispose();
		}
		
		return flag;
	}

	

	
}
