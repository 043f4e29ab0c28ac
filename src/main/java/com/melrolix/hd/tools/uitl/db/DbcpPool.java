/*
 * A DBCP data source whose setPassword expects a DES-encoded value and decodes it with
 * SecureBaseUtil before the pool keeps it.
 */
package com.melrolix.hd.tools.uitl.db;

import com.melrolix.hd.tools.secure.SecureBaseUtil;

import org.apache.commons.dbcp.BasicDataSource;

public class DbcpPool extends BasicDataSource {
    @Override
    public synchronized void setPassword(String password) {
        try {
            // Assigns the inherited password field directly rather than going through
            // super.setPassword; on a decode exception nothing is assigned and a
            // DBRuntimeException carries the cause.
            this.password = SecureBaseUtil.decoderByDES(password, "DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            throw new DBRuntimeException("change passwd error!", e);
        } 
    }
}
