/*
 * Checked exception that only wraps a cause.
 */
package com.melrolix.hd.tools.io.business;

public class BusinessException extends Exception {

  private static final long serialVersionUID = 1L;

  public BusinessException(Throwable cause) {
    super(cause);
  }
}
