/*
 * A Druid data source that decodes the configured password with SecureBaseUtil.decoderByDES before
 * handing it to the inherited setter.
 */
package com.melrolix.hd.tools.uitl.db;

import com.alibaba.druid.pool.DruidDataSource;
import com.melrolix.hd.tools.secure.SecureBaseUtil;

public class DruidPool extends DruidDataSource {
	private static final long serialVersionUID = 477953989721500410L;

	@Override
	public void setPassword(String password) {
		try {
			// A decode failure is rethrown as DBRuntimeException, and super.setPassword is not
			// called.
			super.setPassword(SecureBaseUtil.decoderByDES(password, "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			throw new DBRuntimeException("change passwd error!", e);
		}
	}
}
