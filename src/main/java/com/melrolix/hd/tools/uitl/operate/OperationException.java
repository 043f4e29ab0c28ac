/*
 * Checked exception with a message, a cause or both. The cause-only form takes the cause's
 * toString as its message.
 */
package com.melrolix.hd.tools.uitl.operate;

public class OperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationException(String message) {
        super(message);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationException(Throwable cause) {
        super(cause);
    }
}
