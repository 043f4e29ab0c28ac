// Stand-in for the readconfig library's JdbcDec hook, which no registry serves: the interface
// through which that library asks the application to decrypt the JDBC settings it reads.
package com.melrolix.readconfig.dao;

public interface JdbcDec {

  public String decryptJdbcUrl(String jdbcUrl);

  public String decryptJdbcUserName(String userName);

  public String decryptJdbcPassword(String password);

  public String decryptDriverClassName(String jdbcdriverClassName);
}
