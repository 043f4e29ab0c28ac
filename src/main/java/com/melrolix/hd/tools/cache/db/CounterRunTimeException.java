/*
 * Unchecked exception that DBCounterClient throws to wrap database failures in delete and
 * storeCounter; each constructor passes straight to RuntimeException.
 */
package com.melrolix.hd.tools.cache.db;

public class CounterRunTimeException extends RuntimeException {
	
	private static final long serialVersionUID = 5843469977808007954L;

	public CounterRunTimeException() {
		
	}
	
	public CounterRunTimeException(String message , Throwable cause) {
		super(message , cause);
	}
	
	public CounterRunTimeException(String message) {
		super(message);
	}
	
	public CounterRunTimeException(Throwable cause) {
		super(cause);
	}
	
}
