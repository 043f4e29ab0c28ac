/*
 * Bulk-loads a text file into the configured cache from the command line: args[0] is the file,
 * args[1] the mode, args[2] an optional key prefix and args[3] an optional expiry date. main runs
 * file2Redis, which reads the file line by line and splits each non-blank line on commas.
 * Depending on the mode it then deletes, adds or sets the prefix plus the first field, and prints
 * running counts of read, blank and malformed lines. The helpers that parse args never throw; a
 * missing or bad argument falls back to a default.
 */
package com.melrolix.hd.tools.cache;

import com.melrolix.hd.tools.uitl.DateBaseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 主程序
 */
public class CacheMain {

	/**
	 * The mode given as args[1]: ADD writes like SET but with add, so existing keys are kept.
	 */
	public enum CacheMainType {
		DELETE,
		ADD,
		SET,
		/**
		 * REP: a line whose last field is -1 deletes the key; otherwise the key is set.
		 */
		REP}
	public static void main(String[] args) {
		// A failure inside the try of file2Redis is printed, not rethrown; only an exception from
		// creating the cache leaves main.
		file2Redis(args);
	}

	
	/**
	 * Writes 10,000,001 keys, from 00000000001 to 00010000001, each with its key repeated three
	 * times as value; readLine is incremented before the write and checked after it, so the loop
	 * runs once past 10,000,000.
	 */
	@SuppressWarnings("unused")
	private static void auto2Redis(String[] args) {
		
		ICache cache = CacheFactory.newCache();
		int readLine = 0;
		String key = null;
		long start = System.currentTimeMillis();
		do{
			readLine++;
			key = get11String(readLine);
			cache.set(get11String(readLine), new StringBuilder(key).append(key).append(key).toString());
			if(readLine % 10000 == 0) {
				long end = System.currentTimeMillis();
				System.out.println(new StringBuilder("Now read file line is ").append(readLine)
						.append(",Use time is  ").append((end-start)).append(" ms").toString());
			}
		}while(readLine <= 10000000);
	}

	/**
	 * Left-pads with zeros to 11 characters, e.g. 42 becomes 00000000042; a number with 11 or more
	 * digits comes back unchanged, and a null argument throws.
	 */
	private static String get11String(Integer number) {
		final String digits = number.toString();
		final StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 11 - digits.length(); i++) {
			sb.append("0");
		}
		sb.append(digits);
		return sb.toString();
	}
	
	
	private static void file2Redis(String[] args) {
		FileReader reader = null;
		BufferedReader breader = null;
		// Created before the try, so a factory failure is not caught here and leaves through main.
		final ICache cache = CacheFactory.newCache();
		try {

			// A missing args[0] throws inside the try and is only printed; the other arguments
			// fall back to defaults.
			final String file = args[0];
			final CacheMainType type = getType(args);
			final Date expiry = expiry(args);
			final String head = head(args);
			System.out.println(new StringBuilder("Now read file ")
									.append(file).append(", Module type is ").append(type)
									.append(", Effective date is ").append(expiry)
									.append(", Head String is ").append(head)
									.toString());
			reader = new FileReader(new File(file));
			breader = new BufferedReader(reader);
			String line = null;
			String[] lines = null;
			int blankLine = 0;
			int readLine = 0;
			int errorLine = 0;
			long start = System.currentTimeMillis();
			while (breader.ready()) {
				line = breader.readLine();
				readLine++;
				if (StringUtils.isNotBlank(line)) {
					// StringUtils.split treats adjacent commas as one and drops empty tokens, so
					// a,,b gives two fields, not three; the field counts checked below are taken
					// after this merging.
					lines = StringUtils.split(line, ',');
					switch(type) {
						case DELETE:
							if(lines.length == 1){
								// Keys are always the prefix followed by the first field, so with
								// an empty prefix the field is the key; in this mode a line with
								// two fields such as k,v counts as an error.
								cache.delete(new StringBuilder(head).append(lines[0]).toString());
							} else {
								errorLine++;
							}
							break;
								
						case SET :
							// Cache return values are ignored, so a failed write is neither
							// counted nor reported; errorLine counts only lines with the wrong
							// number of fields.
							if(lines.length == 2){
								if(expiry == null)
									cache.set(new StringBuilder(head).append(lines[0]).toString(), lines[1]);
								else
									cache.set(new StringBuilder(head).append(lines[0]).toString(), lines[1], expiry);
							}else if(lines.length == 1) {
								// A one-field line stores the fixed placeholder value instead of
								// being rejected.
								if(expiry == null)
									cache.set(new StringBuilder(head).append(lines[0]).toString(), "defual");
								else
									cache.set(new StringBuilder(head).append(lines[0]).toString(), "defual", expiry);
							}else{
								errorLine++;
							}
							break;
						case ADD :
							if(lines.length == 2){
								if(expiry == null)
									cache.add(new StringBuilder(head).append(lines[0]).toString(), lines[1]);
								else
									cache.add(new StringBuilder(head).append(lines[0]).toString(), lines[1], expiry);
							}else if(lines.length == 1) {
								if(expiry == null)
									cache.add(new StringBuilder(head).append(lines[0]).toString(), "defual");
								else
									cache.add(new StringBuilder(head).append(lines[0]).toString(), "defual", expiry);
							}else{
								errorLine++;
							}
							break;
						case REP :
							// With three fields the third is only a marker: -1 deletes, anything
							// else sets the second field as value. With two fields the second is
							// the marker, and a set stores the placeholder, not that field; e.g.
							// k1,v1 sets prefix+k1 to the placeholder.
							if(lines.length == 3){
								if(StringUtils.equals(lines[2], "-1") ) {
									cache.delete(new StringBuilder(head).append(lines[0]).toString());
								}else{
									if(expiry == null)
										cache.set(new StringBuilder(head).append(lines[0]).toString(), lines[1]);
									else
										cache.set(new StringBuilder(head).append(lines[0]).toString(), lines[1], expiry);
								}
							} else {
								if(lines.length == 2){
									if(StringUtils.equals(lines[1], "-1") ) {
										cache.delete(new StringBuilder(head).append(lines[0]).toString());
									}else{
										if(expiry == null)
											cache.set(new StringBuilder(head).append(lines[0]).toString(), "defual");
										else
											cache.set(new StringBuilder(head).append(lines[0]).toString(), "defual", expiry);
									}
								} else {
									errorLine++;
								}
							}
							break;
						default:
							break;
					}
				}else{
					blankLine++;
				}
				// Progress is printed every 1000 lines, blank ones included, and once more after
				// the loop with the final totals.
				if(readLine % 1000 == 0) {
					long end = System.currentTimeMillis();
					System.out.println(new StringBuilder("Now read file line is ").append(readLine)
							.append(",Black line is ").append(blankLine)
							.append(", Error Line is ").append(errorLine).append(".")
							.append(",Use time is  ").append((end-start)).append(" ms").toString());
				}
			}
			long end = System.currentTimeMillis();
			System.out.println(new StringBuilder("Now read file line is ").append(readLine)
					.append(",Black line is ").append(blankLine)
					.append(", Error Line is ").append(errorLine).append(".")
					.append(",Use time is  ").append((end-start)).append(" ms").toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the FileReader beneath it, so reader needs no
			// close of its own.
			try {
				if (breader != null) {
					breader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String head(String[] args) {
		String head = "";
		try{
			// A missing args[2] throws and is swallowed, which leaves the empty prefix.
			head =  StringUtils.isNotBlank(args[2])?args[2]:"";
		} catch(Exception e) {
			
		}
		return head;
	}


	private static Date expiry(String[] args) {
		try{
			final String time = args[3];
			// Any exception, whether from a missing args[3] or from DateBaseUtil.parse, gives
			// null, which selects the overloads without an expiry.
			return DateBaseUtil.parse(time);
		} catch(Exception e) {
			return null;
		}
	}


	private static CacheMainType getType(String[] args) {
		try{
			final String type = args[1];
			if(StringUtils.isNotBlank(type)){
				// Matching is exact and case-sensitive: delete, add and rep pick their modes, and
				// anything else, e.g. ADD or set, as well as a blank or missing argument, falls
				// back to SET.
				if("delete".equals(type)){
					return CacheMainType.DELETE;
				}else if("add".equals(type)){
					return CacheMainType.ADD;
				}else if("rep".equals(type)){
					return CacheMainType.REP;
				}
				return CacheMainType.SET;
			}
			return CacheMainType.SET;
		} catch(Exception e) {
			return CacheMainType.SET;
		}
	}
	
	
}
