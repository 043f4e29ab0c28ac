/*
 * Unchecked counterpart of HttpsqsException with no error code; getMasterStatus in both clients
 * declares it.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

/**
 * httpqs client runtime exception.
 * 
 */
public class HttpsqsRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -2715769283693379749L;

	public HttpsqsRuntimeException() {
		super();
	}

	public HttpsqsRuntimeException(String message) {
		super(message);
	}

	public HttpsqsRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
