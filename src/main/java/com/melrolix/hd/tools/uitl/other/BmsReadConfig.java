/*
 * Supplies JdbcDec's hooks for connection settings: URL, user name and driver class name come back
 * unchanged, and only the password is DES-decoded through SecureBaseUtil.
 */
package com.melrolix.hd.tools.uitl.other;

import com.melrolix.hd.tools.secure.SecureBaseUtil;
import com.melrolix.hd.tools.uitl.db.DBRuntimeException;
import com.melrolix.readconfig.dao.JdbcDec;

public class BmsReadConfig implements JdbcDec {
	
	//对jdbc:xxx 进行解密处理
	public String decryptJdbcUrl(String jdbcUrl){
		return jdbcUrl;
	}
	
	//对jdbc数据库用户名进行解密处理
	public String decryptJdbcUserName(String userName){
		return userName;
	}
	
	//对jdbc数据库用户密码进行解密处理
	public String decryptJdbcPassword(String password){
		try{
			return SecureBaseUtil.decoderByDES(password,"<DES_KEY>");
		}catch(Exception e){
			// Any decoding failure becomes an unchecked DBRuntimeException that keeps the original
			// cause.
			throw new DBRuntimeException("change passwd error!", e);
		}
	}
	
	//对jdbcDriverClassName进行解密处理
	public String decryptDriverClassName(String jdbcdriverClassName) {
		return jdbcdriverClassName;
	}
}
