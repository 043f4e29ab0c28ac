/*
 * Gives callers the one shared BaseFlushVersion instance as an IFlushVersion.
 */
package com.melrolix.hd.tools.flush;

public class FlushVersionFactory {
	
	private FlushVersionFactory() {
		
	}
	
	/**
	 * 获取IFlushVersion 此对象为全局单例对象
	 * @return
	 */
	public static IFlushVersion newFlushVersion() {
		return BaseFlushVersion.newInstance();
	}
}
