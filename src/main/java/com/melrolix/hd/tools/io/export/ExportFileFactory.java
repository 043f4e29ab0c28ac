/*
 * Maps an export type to one of three shared writer instances (CSV, Excel or text), each
 * implementing IExportFile, and callers then pick a writeFile overload on the result. The
 * type-specific getters skip the check and return the same instances.
 */
package com.melrolix.hd.tools.io.export;

import com.melrolix.hd.tools.io.export.impl.ExportFileToCsv;
import com.melrolix.hd.tools.io.export.impl.ExportFileToExecl;
import com.melrolix.hd.tools.io.export.impl.ExportFileToTxt;
import com.melrolix.hd.tools.uitl.EnumExportToolType;

/**
 * 功能导出文件工厂
 */
public class ExportFileFactory {

	/**
	 * 获取对应导出文件对象
	 * @param con
	 * @return
	 */
	public final static IExportFile getExportFile(EnumExportToolType con){
		// Compared by identity, so a null type, or any constant other than these three, falls
		// through to the CSV writer below.
		if(EnumExportToolType.EXECL == con){
			return ExportFileToExecl.getInstance();
		}else if(EnumExportToolType.CSV == con){
			return ExportFileToCsv.getInstance();
		}else if(EnumExportToolType.TXT == con){
			return ExportFileToTxt.getInstance();
		}
		return ExportFileToCsv.getInstance();
	}
	
	/**
	 * 获取对应导出文件对象 csv
	 * @return
	 */
	public final static IExportFile getCsvExportFile(){
		return ExportFileToCsv.getInstance();
	}
	
	/**
	 * 获取对应导出文件对象 excel
	 * @return
	 */
	public final static IExportFile getExcelExportFile(){
		return ExportFileToExecl.getInstance();
	}
	
	/**
	 * 获取对应导出文件对象 txt
	 * @return
	 */
	public final static IExportFile getTxtExportFile(){
		return ExportFileToTxt.getInstance();
	}
	
	/**
	 * 获取对应导出文件对象 txt
	 * @param split
	 * @param enter
	 * @return
	 */
	public final static IExportFile getTxtExportFile(String split,String enter){
		return ExportFileToTxt.getInstance(split,enter);
	}
}
