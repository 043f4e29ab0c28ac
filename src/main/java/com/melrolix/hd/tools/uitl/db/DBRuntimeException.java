/*
 * Unchecked exception used by the pool classes in this package to wrap a password-decoding
 * failure; each of its four constructors passes the message and/or cause straight to
 * RuntimeException.
 */
package com.melrolix.hd.tools.uitl.db;

public class DBRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -1645044539466393404L;

    public DBRuntimeException() {
        super();
    }

    public DBRuntimeException(String message) {
        super(message);
    }

    public DBRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBRuntimeException(Throwable cause) {
        super(cause);
    }

}
