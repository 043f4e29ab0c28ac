/*
 * Checked exception built from either a message or a cause, never both at once.
 */
package com.melrolix.hd.tools.net.mail;

public class EmailException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmailException(String message) {
        super(message);
    }

    public EmailException(Throwable cause) {
        super(cause);
    }
}
