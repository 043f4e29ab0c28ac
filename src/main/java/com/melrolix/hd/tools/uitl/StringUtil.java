/*
 * Replaces ${name} placeholders with system properties, escapes a separator with a backslash, and
 * undoes that escape while splitting. subString is a bounds-tolerant substring that both separator
 * routines use to read a window that may run past the end.
 */
package com.melrolix.hd.tools.uitl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 字符工具类
 */
public final class StringUtil {
	
	/**
	 * 将字符串中的${*}转化为参数
	 * @param str 字符串
	 * @return 转化后的字符串
	 */
	public static String changeFromSystem(String str){
		if(StringUtils.isBlank(str)){
			return str;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0 , end = 0;
		boolean needSystem = false;
		String value = null;
		int length = str.length();
		
		// "a${user.home}b" gives "a", the property value, then "b"; a missing property becomes "",
		// a '}' outside ${ } is copied, and text after an unclosed "${" is dropped.
		for(int index = 0 ; index < length ; index ++){
			char now = str.charAt(index);
			char next = (index+1) >= length ? ' ' : str.charAt(index+1);
			if(now == '$' && next == '{'){
				end = index;
				start = index+2;
				needSystem = true;
				// 跳过"${"(循环本身再加一)
				index += 1;
				continue;
			}
			if(now == '}'){
				end = index;
				if(!needSystem){
					sb.append(now);
				}else{
					value = System.getProperty(str.substring(start, end));
					sb.append(value == null ? "" : value);
				}
				start = index + 1;
				needSystem = false;
				continue;
			}
			if(!needSystem){
				sb.append(now);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 将给出的split符号增加一个转移字符
	 * @param str 需要处理的字符串
	 * @param split 替换的符号
	 * @return 处理过的新字符串
	 */
	public static String changeSplit(String str , String split){
		if(StringUtils.isBlank(str) || StringUtils.isBlank(split)){
			return str;
		}
		int subNum = split.length();
		char escape = '\\';
		int start = 0;
		int length = str.length();
		StringBuilder sb = new StringBuilder();
		while(start < length){
			char now = str.charAt(start);
			// Each position is tested against the whole separator, so ",," with "," becomes "\,\,"
			// and a multi-character separator is escaped as one unit.
			String sub = subString(str, start, start+subNum);
			if(StringUtils.equals(split, sub)){
				sb.append(escape+split);
				start += subNum;
			}else{
				sb.append(now);
				start++;
			}
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * 将经过changeSplit的字符串还原并切割
	 * @param str 需要切割的字符串
	 * @param split 还原并切割的符号
	 * @return 处理过后的字符串
	 */
	public static String [] reductionSplit(String str , String split){
		if(StringUtils.isBlank(str) || StringUtils.isBlank(split)){
			return new String []{str};
		}
		
		List<String> list = new ArrayList<String>();
		int subNum = split.length();
		char escape = '\\';
		int start = 0;
		int length = str.length();
		StringBuilder sb = new StringBuilder();
		
		while(start < length){
			char now = str.charAt(start);
			String sub = subString(str, start, start+subNum);
			// A backslash followed by the separator becomes a literal separator, e.g. "a\,b,c"
			// with "," gives ["a,b", "c"]; a backslash before anything else is kept.
			if(now == escape && !StringUtils.equals(sub, split)){
				sub = subString(str, start+1, start+subNum+1);
				if(StringUtils.equals(split, sub)){
					sb.append(split);
					start += (subNum+1);
				}else{
					sb.append(now);
					start++;
				}
				continue;
			}
			if(StringUtils.equals(sub, split)){
				list.add(sb.toString());
				sb = new StringBuilder();
				start += subNum;
				continue;
			}
			sb.append(now);
			start++;
		}
		
		// An empty last piece is dropped, so "a," gives ["a"] while ",a" gives ["", "a"].
		if(sb.length() != 0){
			list.add(sb.toString());
		}
		
		return list.toArray(new String[]{});
	}
	
	/**
	 * 截取子字符串(增加了允许超过原始字符串的大小)
	 * @param src 原字符串
	 * @param start 开始位置
	 * @param end 结束位置
	 * @return 定制化的子字符串
	 */
	public static String subString(String src,int start , int end){
		if(start > end){
			return "";
		}
		
		int size = src.length();
		
		// An end past the string clips to its length and a start past it gives "", e.g.
		// subString("abc", 2, 5) is "c".
		if(size < start){
			return "";
		}
		if(size < end){
			return src.substring(start);
		}
		
		return src.substring(start, end);
	}
}
