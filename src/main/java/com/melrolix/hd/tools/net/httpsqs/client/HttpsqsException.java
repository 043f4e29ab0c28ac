/*
 * Checked exception that carries an integer error code next to the usual message and cause; ERROR
 * groups the code values that callers compare against getErrorCode.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

/**
 * httpqs client exception class.
 * 
 */
public class HttpsqsException extends Exception {


	private static final long serialVersionUID = 1L;
	/**
	 * Set once by whichever constructor is used, since there is no setter.
	 */
	private int code;
	
	public HttpsqsException(int code) {
		super();
		this.code = code;
	}

	public HttpsqsException(String message, int code) {
		super(message);
		this.code = code;
	}

	public HttpsqsException(String message, Throwable cause,int code) {
		super(message, cause);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	/**
	 * These are plain int values; the exception does not check that a given code belongs to this
	 * set.
	 */
	public static class ERROR {
		// IOException
		public static int IO_EXCEPTION = 97;
		// 字符集
		public static int CHARSET_ERROR = 96;
		// putMsg
		public static int PUT_ERROR = 98;
		public static int HTTPSQS_ERROR = 99;
		//读取超出限制
		public static int READ_MAX_ERROR = 20;
		
		//循环队列写入数据报错
		public static int PUT_END = 11;
		
		//循环队列读取数据超过最后一个文件的结尾
		public static int GET_END = 12;
		
		//循环队列访问的指针位于最后一个文件的结尾
		public static int POS_OUT_RANGE = 13;
	}

}
