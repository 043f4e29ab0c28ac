/*
 * Contract for per-class file storage: converting objects to and from delimited text, appending
 * them to a file, rotating it through reload, and supplying a database source.
 */
package com.melrolix.hd.tools.io.business;

import java.util.List;

import javax.sql.DataSource;

public interface IBusinessFile<T> {
	public abstract T str2Object(String str) throws BusinessException;
	public abstract String object2Str(T t) throws BusinessException;
	public abstract void saveObject(T t) throws BusinessException;
	public abstract void saveObject(List<T> list) throws BusinessException;
	public abstract void reload() throws BusinessException;
	public void setDataSource(DataSource dataSource);
}
