/*
 * Checked exception built from a message, a cause or both. With only a cause, Throwable uses that
 * cause's toString as the message.
 */
package com.melrolix.hd.tools.io.excel;

public class ExcelException extends Exception {

  private static final long serialVersionUID = 1L;

  public ExcelException(String message) {
    super(message);
  }

  public ExcelException(String message, Throwable cause) {
    super(message, cause);
  }

  public ExcelException(Throwable cause) {
    super(cause);
  }
}
