/*
 * Checked exception that carries only a message, with no cause.
 */
package com.melrolix.hd.tools.uitl;

public class UtilException extends Exception {

  private static final long serialVersionUID = 1L;

  public UtilException(String message) {
    super(message);
  }
}
