/*
 * Turns beans into rows of strings for the export writers by calling each property's no-argument
 * getter through reflection, and creates the target file before a writer opens it.
 */
package com.melrolix.hd.tools.io.export;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导出文件类
 */

public class ExportFileUtil {
	private static Logger logger = LoggerFactory.getLogger(ExportFileUtil.class);
	
	/**
	 * 获取对象原始数据
	 * @param list
	 * @param field
	 * @return
	 */
	public static List<String[]> getDataForObj(List<Object> list,String[] field){
		
		if(list != null){
			List<String[]> sList = new ArrayList<String[]>();
			for (Object obj : list) {
				Class clazz = obj.getClass();
				//没有指定字段,获取全部字段
				if(field == null){
					// With no names given, they are taken from the first object's own declared
					// fields, private ones included; because field is reassigned, every later
					// object is read with those same names.
					Field[] fieldArray = clazz.getDeclaredFields();
					field = new String[fieldArray.length];
					for(int i=0;i<fieldArray.length;i++){
						field[i] = fieldArray[i].getName();
					}
				}
				String[] fields = new String[field.length];
				for(int i=0;i<field.length;i++){
					Method method;
					try {
						// The getter must be declared on the object's own class, so "name" looks
						// up getName; an inherited, missing or failing getter, like a null result,
						// yields an empty cell rather than stopping the export.
						method = clazz.getDeclaredMethod("get"+toUpperCaseFirst(field[i]));
						Object value = method.invoke(obj);
						fields[i] = (value == null) ? "" : value.toString();
					} catch (Exception e) {
						logger.warn("pass file error",e);
						fields[i] = "";
					}
				}
				sList.add(fields);
			}
			return sList;
		}
		
		return null;
	}
	
	private static String toUpperCaseFirst(String name){
		char[] chars = name.toCharArray();
		// Only ASCII a-z is shifted, so subtracting 32 turns 'n' into 'N'; an empty name throws
		// here, and the caller's catch turns that into an empty cell.
		if(chars[0] >= 'a' && chars[0] <= 'z'){
			chars[0] -= 32;
		}
		return new String(chars);
	}
	
	public static File createFile(String fileName) throws Exception{
		File file = new File(fileName);
		// An existing file is reused as it is, while a missing parent directory makes
		// createNewFile throw.
		if(!file.exists()){
			file.createNewFile();
		}
		return file;
	}
	
}
