/*
 * Persistence sink that LogTimeTask hands each drained batch of logs to.
 */
package com.melrolix.hd.tools.io.asynlog;

import java.util.List;

public interface ILogFacade<T> {
	public abstract void saveLog(T log) throws Exception;
	public abstract void saveLog(List<T> logs) throws Exception;
}
