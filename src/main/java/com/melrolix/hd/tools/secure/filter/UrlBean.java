/*
 * Counts calls for one URI-and-client key in a window that starts at construction. noOverLimit
 * restarts the window once it has elapsed, and MapBean's sweeper uses isOverTime to drop stale
 * keys.
 */
package com.melrolix.hd.tools.secure.filter;

class UrlBean {
	private long maxNum;
	private long startTime = System.currentTimeMillis();
	private long callNum = 0;
	
	public UrlBean(long maxNum) {
		this.maxNum = maxNum;
	}
	public long getCallNum() {
		return callNum;
	}
	/**
	 * 检查是否过期
	 * @param interval	时间间隔(毫秒)
	 * @return true:过期, false: 未过期
	 */
	public boolean isOverTime(long interval) {
		long now = System.currentTimeMillis();
		boolean flag = false;
		if ((now - startTime) > interval) {
			flag = true;
		}
		return flag;
	}
	/**
	 * 检查是否超过最大访问个数
	 * @param interval	时间间隔(毫秒)
	 * @return true:未超过, false: 超过
	 */
	public boolean noOverLimit(long interval) {
		long now = System.currentTimeMillis();
		boolean flag = true;
		// With maxNum 3, calls one to three pass and the fourth fails; after the window elapses
		// the count restarts at 1.
		if ((now - startTime) > interval) {
			callNum = 0;
			startTime = now;
		} 
		callNum ++;
		if (callNum <= maxNum) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
}
