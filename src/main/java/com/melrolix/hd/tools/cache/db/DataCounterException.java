/*
 * Checked exception raised by deleteKey when its DELETE matches no row; its four constructors pass
 * their arguments straight to Exception.
 */
package com.melrolix.hd.tools.cache.db;

public class DataCounterException extends Exception {
    private static final long serialVersionUID = 5843469977808007954L;

    public DataCounterException() {
        super();
    }


    /**
     * @param message
     * @param cause
     */
    public DataCounterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public DataCounterException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public DataCounterException(Throwable cause) {
        super(cause);
    }

}
