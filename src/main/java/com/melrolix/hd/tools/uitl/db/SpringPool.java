/*
 * A Spring DriverManagerDataSource whose setPassword expects a DES-encoded value and passes the
 * decoded text to the inherited setter.
 */
package com.melrolix.hd.tools.uitl.db;

import com.melrolix.hd.tools.secure.SecureBaseUtil;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class SpringPool extends DriverManagerDataSource {
    @Override
    public void setPassword(String password) {
        try {
            // Any exception from decoding is wrapped in DBRuntimeException with the original cause
            // attached, and the stored password stays as it was.
            super.setPassword(SecureBaseUtil.decoderByDES(password, "DES_KEY_PLACEHOLDER"));
        } catch (Exception e) {
            throw new DBRuntimeException("change passwd error!", e);
        } 
    }
}
